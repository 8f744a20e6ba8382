package view;

import javax.swing.filechooser.FileSystemView;

/**
 * The file system view used by the file choosers of the file transfers.
 */
public class AppxFileSystemView {
    public static FileSystemView getFileSystemView() {
        return FileSystemView.getFileSystemView();
    }
}
