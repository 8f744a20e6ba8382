/*
 * Stands for one resource in a ResourceCache and finds where its data lives. loadFromCache looks
 * under the globals' resource cache path for a file named from the cache signature and, if it is
 * there, makes data that path; loadFromServer instead keeps whatever the IOHandler's getResource
 * returns. getImageData then turns data into an Image through CharView.loadImage once and keeps
 * it.
 */
package doc;

import comm.IOHandler;

import java.awt.Image;
import java.io.File;
import java.util.StringTokenizer;

import view.CharView;

public class ResourceCacheEntry {
    private String lang;
    private String resType;
    private String resName;
    private ResourceCache cache;
    private String data;
    private Image image;

    /**
     * lang is the cache signature "ap.ver.cacheId.state", resType the resource id "ctx.id.type".
     */
    public ResourceCacheEntry(String lang, String resType, String resName, ResourceCache cache) {
        this.lang = lang;
        this.resType = resType;
        this.resName = resName;
        this.cache = cache;
    }
    /**
     * The name TResource gives the file: ap, ver and cacheId blank-padded to 3, 2 and 8,
     * lowercased, plus ".dat".
     */
    private String getCacheName() {
        StringTokenizer st = new StringTokenizer(lang, ".");
        // Only the first three tokens are used: lang "ab.1.xyz.s" gives "ab 1 xyz     .dat". With
        // fewer than three tokens nextElement throws NoSuchElementException.
        String name = pad((String)st.nextElement(), 3) + pad((String)st.nextElement(), 2)
            + pad((String)st.nextElement(), 8);
        return name.toLowerCase() + ".dat";
    }
    private static String pad(String s, int len) {
        // Longer strings are cut and shorter ones blank-filled: pad("abcd", 3) is "abc" and
        // pad("7", 2) is "7 ".
        StringBuffer sb = new StringBuffer(s.length() > len ? s.substring(0, len) : s);
        while (sb.length() < len) {
            sb.append(' ');
        }
        return sb.toString();
    }
    public String getData() {
        return data;
    }
    /**
     * The image is loaded and scaled on the first call and kept; null when there is none.
     */
    public Image getImageData(CharView view, float sx, float sy, char module) {
        // Once an image is kept, later calls return it unchanged, whatever sx and sy they pass.
        if (image == null && data != null) {
            image = view.loadImage(data);
            if (image != null && (sx != 1f || sy != 1f)) {
                // Sizes are truncated by the int cast, so 101 pixels at sx 0.5 give 50.
                image = image.getScaledInstance(
                    (int)(image.getWidth(null) * sx), (int)(image.getHeight(null) * sy),
                    view.scaleQuality == 2 ? Image.SCALE_SMOOTH : Image.SCALE_DEFAULT
                );
            }
        }
        return image;
    }
    public boolean loadFromCache() {
        String path = cache.document.globals.resourceCachePath + getCacheName();
        if (!new File(path).exists()) {
            return false;
        }
        data = path;
        // Cleared so that the next getImageData reads the image again from this path.
        image = null;
        return true;
    }
    public boolean loadFromServer(IOHandler io) {
        // A null result from the handler means the load failed.
        data = io.getResource(lang, resType, cache.document.globals.resourceCachePath);
        return data != null;
    }
}
