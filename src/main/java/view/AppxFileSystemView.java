package view;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileSystemView;

/**
 * The file system view used by the file choosers of the file transfers.
 */
public class AppxFileSystemView {
    public static FileSystemView getFileSystemView() {
        return FileSystemView.getFileSystemView();
    }

    /**
     * Whether a path that the server names lies inside the working folder (where relative names
     * resolve); links and ".." are followed first.
     */
    public static boolean inWorkingFolder(String name) {
        try {
            File dir = new File(System.getProperty("user.dir")).getCanonicalFile();
            return new File(name).getCanonicalFile().toPath().startsWith(dir.toPath());
        } catch (IOException e) {
            return false;
        }
    }
}
