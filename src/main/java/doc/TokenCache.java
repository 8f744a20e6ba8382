/*
 * Keeps one TokenCacheEntry per token group number and returns its values as an enumeration or an
 * array. The first request for a group loads the entry from the disk cache, falling back to the
 * server, and stores it whether or not either load worked.
 */
package doc;

import comm.IOHandler;

import java.util.Enumeration;
import java.util.Hashtable;

public class TokenCache {

    Hashtable groups;
    Document document;
    IOHandler io;

    public TokenCache(IOHandler io, Document doc) {
        this.document = doc;
        this.io = io;
        groups = new Hashtable();
    }
    private TokenCacheEntry getTokenCacheEntry(
        String ap, String ver, String cName, String cSig, int group
    ) {
        TokenCacheEntry tce = null;
        Integer i;
        i = new Integer(group);
        // Only the group number is the key; ap, ver, cName and cSig matter only when the entry is
        // first created.
        if (!groups.containsKey(i)) {
            tce = new TokenCacheEntry(group,ap,ver,cName,cSig,this);
            if (!tce.loadFromCache()) {
                tce.loadFromServer(io);
            }
            groups.put(i,tce);
        } else {
            tce = (TokenCacheEntry) groups.get(i);
        }
        return tce;
    }
    public Enumeration getTokenElements(
        String ap, String ver, String cName, String cSig, int group
    ) {
        TokenCacheEntry tce = getTokenCacheEntry(ap,ver,cName,cSig,group);
        if (tce == null) return null;
        return tce.getTokenElements();
    }
    public Object[] getTokenElementsArray(
        String ap, String ver, String cName, String cSig, int group
    ) {
        TokenCacheEntry tce = getTokenCacheEntry(ap,ver,cName,cSig,group);
        if (tce == null) return null;
        // The entry's own array is returned, so changes the caller makes alter the cached values.
        return tce.getElementDataArray();
    }
}
