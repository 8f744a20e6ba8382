/*
 * Holds the string values of one token group and keeps them in a text file named after ap, ver and
 * cacheId. loadFromCache accepts the file only when its stored signature matches cacheSig.
 * Otherwise loadFromServer fetches the values through the IOHandler, and saveToCache rewrites the
 * file. The file's first line is ap,ver,cacheId,signature,count in lower case, followed by one
 * trimmed value per line.
 */
package doc;

import comm.IOHandler;
import comm.msg.MToken;
import comm.msg.MTokenItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class TokenCacheEntry {
    private String cacheId;
    private String cacheSig;
    private String ap;
    private String ver;
    private int[] ids;
    private String[] elements;
    private int elementCount;
    private int elementMax;
    private int group;
    private TokenCache tokCache;
    private String cacheName;

    public TokenCacheEntry(int group, String ap, String ver, String cacheId, String cacheSig, TokenCache tokCache) {
        this.tokCache = tokCache;
        this.ap = ap;
        this.ver = ver;
        this.cacheId = cacheId;
        this.cacheSig = cacheSig;
        this.group = group;
    }
    public TokenCacheEntry(TokenCache tokCache) {
        this.tokCache = tokCache;
    }
    /**
     * Built once and kept, so ap, ver and cacheId at first use fix the name; for example, ap "ab",
     * ver "2" and cacheId "Menu" give "ab2menu". With the one-argument constructor these are null,
     * and the name is "nullnullnull".
     */
    private String getCacheName() {

        if (cacheName == null) {
            StringBuffer sb = new StringBuffer();
            sb.append(ap);
            sb.append(ver);
            sb.append(cacheId);
            cacheName = sb.toString().toLowerCase();
            sb = null;
        }
        return cacheName;
    }
    public int getElementCount() {
        return this.elementCount;
    }
    public Object getElementData(int iIdx) {
        return elements[iIdx];
    }
    public Object[] getElementDataArray() {
        return elements;
    }
    public int getGroup() {
        return this.group;
    }
    public Enumeration getTokenElements() {
        return new TokenCacheEntryEnumerator(this);
    }
    /**
     * Any read or parse error, including a missing file, returns false so that the caller falls
     * back to the server.
     */
    public boolean loadFromCache() {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(
                tokCache.document.globals.tokenCachePath+getCacheName()
            ));
            String ln = null;
            ln = br.readLine(); // first line = signature info
            // A comma inside ap, ver or cacheId would shift these fields; only the signature is
            // compared, in lower case.
            StringTokenizer st = new StringTokenizer(ln,",");
            String ap_ = (String)st.nextElement();
            String ver_ = (String)st.nextElement();
            String cid_ = (String)st.nextElement();
            String csig_ = (String)st.nextElement();
            int iCount_ = Integer.parseInt((String)st.nextElement());
            if (!csig_.equals(cacheSig.toLowerCase())) {
                br.close();
                return false;
            }
            // elements and elementCount are replaced before the values are read, so a file with
            // fewer lines than its count ends in the catch with them already changed.
            elements = new String[iCount_];
            int i=0;
            elementCount = iCount_;
            while (
                i<iCount_ && ( elements[i++]=(br.readLine()).trim()  )!=null
            )
            {
                // do nothing
            }
            br.close();
            br = null;
            return true;
        } catch(Exception ex1) {
            try {
                if (br != null) br.close();
            } catch(Exception ex2) {
            }
        }
        return false;
    }
    public boolean loadFromServer(IOHandler io) {
        // Group 0 is never filled from the server and returns false, even if a token came back.
        MToken tok = io.getToken(group,0,0);
        if (tok != null && group != 0) {
            Vector v = tok.getTokenBlock();
            int tCount = tok.getTokenCount();
            elements = new String[tCount];
            elementCount = 0;
            // The token block must hold at least tCount items, or elementAt throws.
            for (int i=0; i<tCount; i++) {
                MTokenItem mti = (MTokenItem) v.elementAt(i);
                elements[i] = mti.getVal();
                elementCount++;
            }
            saveToCache();
            return true;
        }
        return false;
    }
    /**
     * Values are trimmed on write and again on read, so leading or trailing spaces do not survive
     * the round trip, and a value containing a line break would split across two lines.
     */
    public void saveToCache() {
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(
                new FileWriter(
                    tokCache.document.globals.tokenCachePath+getCacheName()
                )
            );
            StringBuffer sb = new StringBuffer();
            sb.append(ap);
            sb.append(",");
            sb.append(ver);
            sb.append(",");
            sb.append(cacheId);
            sb.append(",");
            sb.append(cacheSig);
            sb.append(",");
            sb.append(elementCount);
            bw.write(sb.toString().toLowerCase());
            sb = null;
            bw.newLine();
            Enumeration e = getTokenElements();
            while (e.hasMoreElements()) {
                Object o = e.nextElement();
                bw.write(o.toString().trim());
                bw.newLine();
            }
            bw.close();
            bw = null;
        } catch(Exception ex1) {
            // A file that is not whole is not left for loadFromCache().
            try {
                if (bw != null) bw.close();
            } catch(Exception ex2) {
            }
            new File(tokCache.document.globals.tokenCachePath+getCacheName()).delete();
        }
    }
    /**
     * Changes which group loadFromServer asks for; the cache file name does not include the group.
     */
    public void setGroup(int group) {
        this.group = group;
    }
}
