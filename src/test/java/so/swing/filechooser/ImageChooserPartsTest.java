/*
 * Tests three parts of the image file chooser: the filter that decides which files appear, the
 * file view that names image types, and the preview that draws the selected file. Files live in a
 * JUnit temporary folder. The preview is painted straight into a 100 x 50 offscreen image, and
 * single pixels are checked for the expected colours.
 */
package so.swing.filechooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageChooserPartsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * TYPE_INT_RGB has no alpha, so getRGB values match Color.getRGB exactly.
     */
    private File png(String name, int w, int h, Color c) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.dispose();
        File f = tmp.newFile(name);
        ImageIO.write(img, "png", f);
        return f;
    }

    @Test
    public void filterAcceptsSupportedImagesAndDirectories() throws Exception {
        ImageFilter filter = new ImageFilter();
        // Extensions match without regard to case, and a folder passes whatever its name. A .tif
        // file and a file named only "png" with no dot are rejected.
        assertTrue(filter.accept(tmp.newFile("x.png")));
        assertTrue(filter.accept(tmp.newFile("y.JPG")));
        assertTrue(filter.accept(tmp.newFolder("dir.tif")));
        assertFalse(filter.accept(tmp.newFile("x.tif")));
        assertFalse(filter.accept(tmp.newFile("png")));
        assertEquals(Utils.DESC_OF_SUP_IMG_FOR, filter.getDescription());
    }

    @Test
    public void fileViewNamesImageTypes() {
        ImageFileView view = new ImageFileView();
        assertEquals("JPEG Image", view.getTypeDescription(new File("a.jpeg")));
        assertEquals("JPEG Image", view.getTypeDescription(new File("a.jpg")));
        assertEquals("GIF Image", view.getTypeDescription(new File("a.gif")));
        assertEquals("PNG Image", view.getTypeDescription(new File("a.PNG")));
        // A type without a description, or a name with no extension, gives null rather than a
        // label.
        assertNull(view.getTypeDescription(new File("a.tif")));
        assertNull(view.getTypeDescription(new File("noext")));
    }

    private BufferedImage paint(ImagePreview preview) {
        // The size must match the 100 x 50 target because the centering and scaling below are
        // worked out from it. paintComponent is called directly, with no window.
        preview.setSize(100, 50);
        BufferedImage out = new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        preview.paintComponent(g);
        g.dispose();
        return out;
    }

    @Test(timeout = 20000)
    public void previewPaintsTheSelectedImage() throws Exception {
        JFileChooser chooser = new JFileChooser(tmp.getRoot());
        ImagePreview preview = new ImagePreview(chooser);

        // A small image is drawn unscaled in the middle.
        chooser.setSelectedFile(png("small.png", 20, 10, Color.red));
        BufferedImage out = paint(preview);
        // The 20 x 10 image spans x 40 to 59 and y 20 to 29, so (50, 25) is inside it. (35, 25)
        // shows black, the starting fill of a new TYPE_INT_RGB image.
        assertEquals(Color.red.getRGB(), out.getRGB(50, 25));
        assertEquals(Color.black.getRGB(), out.getRGB(35, 25));

        // A 180 x 120 image is scaled to 75 x 50, so it reaches from x 13 to 87.
        chooser.setSelectedFile(png("big.png", 180, 120, Color.blue));
        out = paint(preview);
        // Scale factors are 100/180 ≈ 0.56 and 50/120 ≈ 0.42. The smaller one gives 75 x 50, so
        // points just inside the edges are blue and points just outside are black.
        assertEquals(Color.blue.getRGB(), out.getRGB(14, 2));
        assertEquals(Color.blue.getRGB(), out.getRGB(86, 48));
        assertEquals(Color.black.getRGB(), out.getRGB(10, 25));
        assertEquals(Color.black.getRGB(), out.getRGB(90, 25));
    }
}
