package so.swing.graphchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class BarCompositionTest {

    /**
     * Black at alpha 80, as the shadow is expected to read back from an ARGB image.
     */
    private static final Color SHADOW = new Color(0, 0, 0, 80);

    @Test
    public void eachBuildIsASnapshotWithTheFaceAtTheMargins() {
        BarComposition factory = new BarComposition();
        factory.setMargins(new Dimension(50, 40));
        factory.setBarWidth(20);
        factory.setBarHeight(60);
        factory.setShadowShearX(0);
        // Changing the factory after build must leave this composition as it was.
        Composition bar = factory.build(0, "label", Color.red);
        factory.setBarHeight(10);
        factory.setBarWidth(5);
        factory.setShearAngle(-factory.getShearAngle());

        Dimension size = bar.getSize();
        // Two side margins plus the bar width: 2 × 50 + 20 = 120.
        assertEquals(2 * 50 + 20, size.width);
        // Painted 20 pixels in from the corner of a larger image, to see what falls outside.
        BufferedImage img = new BufferedImage(size.width + 40, size.height + 40, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.translate(20, 20);
        bar.paint(g);
        g.dispose();
        // left is the 20 pixel offset plus the 50 pixel margin, 70. base is the bar's foot, 40
        // pixels of bottom margin above the composition's lower edge.
        int left = 20 + 50, base = 20 + size.height - 40;
        // The front face, and nothing else on its row right of it.
        for (int x = left; x < left + 20; x++) {
            assertEquals(Color.red.getRGB(), img.getRGB(x, base - 1));
            assertEquals(Color.red.getRGB(), img.getRGB(x, base - 60));
        }
        assertEquals(0, img.getRGB(left + 20, base - 30));
        // Top face, side face and label only within the 30 pixels above the face.
        int drawnAbove = 0;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                if (img.getRGB(x, y) != 0) {
                    // Every painted pixel lies inside the composition, at most 90 pixels above the
                    // foot.
                    assertTrue(x + "," + y, y >= base - 90 && y < 20 + size.height && x >= 20 && x < 20 + size.width);
                    if (y < base - 60)
                        drawnAbove++;
                }
            }
        }
        // More than 20 × 10 pixels are drawn above the face.
        assertTrue(drawnAbove > 20 * 10);
        // The shadow in the bottom margin, straight down without shear.
        assertEquals(SHADOW.getRGB(), img.getRGB(left + 10, base + 5));
        // Nothing is drawn 5 pixels left of the face in the shadow's rows.
        assertEquals(0, img.getRGB(left - 5, base + 5));
    }

    @Test
    public void negativeHeightDrawsNoFaceAndTheShadowFollowsItsShear() {
        BarComposition factory = new BarComposition();
        factory.setMargins(new Dimension(30, 20));
        factory.setBarWidth(10);
        factory.setBarHeight(-5);
        Composition flat = factory.build(1, null, Color.red);
        // Width 2 × 30 + 10 = 70, as with a positive height.
        assertEquals(new Dimension(70, 20 + 30), flat.getSize());
        BufferedImage img = ChartCompositionTest.paint(flat);
        // The bottom row of the image stays empty.
        for (int x = 0; x < 70; x++)
            assertEquals(0, img.getRGB(x, 49));

        factory.setBarHeight(40);
        factory.setShadowShearX(1);
        img = ChartCompositionTest.paint(factory.build(2, null, Color.red));
        int base = 40 + 30;
        // Sheared by 1, the shadow moves one pixel right for each pixel down.
        assertEquals(SHADOW.getRGB(), img.getRGB(30 + 15 + 2, base + 15));
        assertEquals(0, img.getRGB(30 + 13, base + 15));
    }
}
