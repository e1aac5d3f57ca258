package so.swing.filechooser;

/** This class is a generic Simple filter for the JFileChooser class. */
public class ImageFilter extends FileFilterImpl {
    
    /** 
     * Creates a new instance of ImageFilter, using the 
     * Image extensions, and Description from the class <code>Utils</code>
     */
    public ImageFilter() {
        // Accepts only the extensions listed in SUPPORTED_IMG_FORMAT.
        super(Utils.SUPPORTED_IMG_FORMAT, Utils.DESC_OF_SUP_IMG_FOR);
    }
    
}
