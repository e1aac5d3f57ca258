package so.swing.filechooser;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileView;

/**
 * File view for the JFileChooser that names the supported image types; other files are left to
 * the look and feel.
 */
public class ImageFileView extends FileView {

    /** Creates a new instance of ImageFileView */
    public ImageFileView() {
    }

    /**
     * Returns null for files that are not of a type listed in Utils.SUPPORTED_IMG_FORMAT.
     */
    public String getTypeDescription(File f) {
        String extension = Utils.getExtension(f);
        String type = null;

        if (extension != null) {
            // Both extension names give one description.
            if (extension.equals(Utils.JPEG) || extension.equals(Utils.JPG)) {
                type = "JPEG Image";
            } else if (extension.equals(Utils.GIF)) {
                type = "GIF Image";
            } else if (extension.equals(Utils.PNG)) {
                type = "PNG Image";
            }
        }

        // null leaves the description to the look and feel.
        return type;
    }

    public Icon getIcon(File f) {
        return Utils.getIcon(f);
    }
}
