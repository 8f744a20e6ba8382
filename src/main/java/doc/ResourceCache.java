/*
 * Keeps one ResourceCacheEntry per language code in memory and hands out its text or image data.
 * On the first request for a language, the entry is filled from the on-disk cache, or from the
 * server through the IOHandler if that fails, and is then stored for reuse.
 */
package doc;

import comm.IOHandler;

import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import view.CharView;

public class ResourceCache {

    Hashtable groups;
    IOHandler io;
    Document document;

    public ResourceCache(IOHandler io, Document doc) {
        this.document = doc;
        this.io = io;
        groups = new Hashtable();
    }
    /**
     * Makes every held entry reload its data from the disk cache.
     */
    public void flushMemoryCache() {
        Enumeration e = groups.elements();
        while (e.hasMoreElements()) {
            ResourceCacheEntry rce = (ResourceCacheEntry) e.nextElement();
            if (rce != null) {
                rce.loadFromCache();
            }
        }
    }
    /**
     * loc has the form lang,resType,resName; fewer than three comma-separated parts throw
     * NoSuchElementException, and extra parts are ignored.
     */
    public Image getImageResource(CharView view, String loc,float swScaleX, float swScaleY, char module) {
        StringTokenizer st = new StringTokenizer(loc,",");
        return getImageResource(view, (String)st.nextElement(),(String)st.nextElement(),(String)st.nextElement(),swScaleX,swScaleY,module);
    }
    public Image getImageResource(CharView view, String lang, String resType, String resName, float swScaleX, float swScaleY, char module) {
        ResourceCacheEntry rce = null;
        // Entries are keyed by lang alone, so a later call with the same lang reuses the first
        // entry whatever resType and resName it passes; the entry is stored even when the server
        // load reports failure.
        if (!groups.containsKey(lang)) {
            rce = new ResourceCacheEntry(lang,resType,resName,this);
            if (!rce.loadFromCache()) {
                rce.loadFromServer(io);
            }
            groups.put(lang,rce);
        } else {
            rce = (ResourceCacheEntry) groups.get(lang);
        }
        return rce.getImageData(view, swScaleX, swScaleY, module);
    }
    public String getResource(String loc) {
        StringTokenizer st = new StringTokenizer(loc,",");
        return getResource((String)st.nextElement(),(String)st.nextElement(),(String)st.nextElement());
    }
    public String getResource(String lang, String resType, String resName) {
        ResourceCacheEntry rce = null;
        if (!groups.containsKey(lang)) {
            rce = new ResourceCacheEntry(lang,resType,resName,this);
            if (!rce.loadFromCache()) {
                rce.loadFromServer(io);
            }
            groups.put(lang,rce);
        } else {
            rce = (ResourceCacheEntry) groups.get(lang);
        }
        return rce.getData();
    }

}
