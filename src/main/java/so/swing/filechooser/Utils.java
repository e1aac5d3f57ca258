/*
 * Holds file-type constants for image choosers and a helper that reads a file's extension in lower
 * case. SUPPORTED_IMG_FORMAT and its description list GIF, PNG and JPEG only.
 */
package so.swing.filechooser;

import java.io.File;

import javax.swing.Icon;

/**
 * A Utility Class to help to define or choose a specific type of File
 */
public abstract class Utils {

    public final static String JPEG                = "jpeg";
    public final static String JPG                 = "jpg";
    public final static String GIF                 = "gif";
    public final static String PNG                 = "png";
    public final static String TIFF                = "tiff";
    public final static String TIF                 = "tif";
    public final static String[] SUPPORTED_IMG_FORMAT = { GIF, PNG, JPG, JPEG };
    public final static String DESC_OF_SUP_IMG_FOR = "GIF, PNG and Jpeg Images";
    private final static String[] ICON_NAME         = new String[] {
            
    };
    
    /**
     * The private constructor keeps the class from being instantiated.
     */
    private Utils() {
    }

    /**
     * Returns the text after the last dot, in lower case: "Photo.JPG" gives "jpg". It returns null
     * for a null file, for a name with no dot, for a name starting with its only dot such as
     * ".profile", and for a name ending in a dot such as "a.".
     */
    public static String getExtension(File file) {
        String ext = null;

        if (file != null) {
            String fname = file.getName();
            int i = fname.lastIndexOf('.');

            if ((i > 0) && (i < (fname.length() - 1))) {
                ext = fname.substring(i + 1).toLowerCase();
            }
        }

        return ext;
    }

    public static Icon getIcon(File file) {
        return null;
    }

    private static Icon getIcon(int index) {
        return null;
    }

}
