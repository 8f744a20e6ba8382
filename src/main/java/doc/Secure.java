/*
 * Static helpers that create a directory path if it is absent and read a JVM system property.
 */
package doc;

import java.io.File;

public abstract class Secure {
    /**
     * Missing parent directories are created too; a failure is only reported on standard error.
     */
    public static void createDirs(String dir) {
        try {
            File f = new File(dir);
            if (f.exists()) return;
            f.mkdirs();
        } catch(Exception ex1) {
            String name = "Secure.createDirs()";
            System.err.println(name+": Can't create "+dir+" exception="+ex1);
        }
    }
    /**
     * Returns null when the key is not set.
     */
    public static String getSystemProperty(String key) {
        return System.getProperties().getProperty(key);
    }
}
