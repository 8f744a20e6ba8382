/*
 * Walks a TokenCacheEntry's elements by index from 0, asking the entry for its current count on
 * each hasMoreElements call.
 */
package doc;

import java.util.Enumeration;

public class TokenCacheEntryEnumerator implements Enumeration<Object> {
    private TokenCacheEntry entry;
    private int index;

    public TokenCacheEntryEnumerator(TokenCacheEntry entry) {
        this.entry = entry;
    }
    public boolean hasMoreElements() {
        return index < entry.getElementCount();
    }
    public Object nextElement() {
        return entry.getElementData(index++);
    }
}
