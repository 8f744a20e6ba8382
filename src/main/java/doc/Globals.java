/*
 * Holds cache directory prefixes, empty by default, which callers join directly to file names.
 */
package doc;

public class Globals {
    public String cachePath = "";
    public String resourceCachePath = "";
    public String tokenCachePath = "";
}
