package so.swing.filechooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows directories and the files with one of the given extensions.
 */
public class FileFilterImpl extends FileFilter {

    private final String[] extensions;
    private final String   description;

    /**
     * Extensions are given in lower case and without the dot, as Utils.getExtension returns them.
     */
    public FileFilterImpl(String[] extensions, String description) {
        // The array is kept as given, so changing it afterwards changes what the filter accepts.
        this.extensions = extensions;
        this.description = description;
    }

    public boolean accept(File f) {
        // Directories are always shown, so the user can browse into them.
        if (f.isDirectory()) {
            return true;
        }

        String extension = Utils.getExtension(f);

        // A file without an extension is never accepted.
        if (extension != null) {
            for (int i = 0; i < extensions.length; i++) {
                // Exact and case-sensitive: a match needs the same case as getExtension returns.
                if (extension.equals(extensions[i])) {
                    return true;
                }
            }
        }

        return false;
    }

    public String getDescription() {
        return description;
    }
}
