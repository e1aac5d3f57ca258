/*
 * Fills a 100 by 60 RGB image with radial gradient paints and samples pixels, allowing each
 * channel to differ by less than 30 from the expected colour.
 */
package so.swing.graphchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class RadialGradientPaintTest {

    private static BufferedImage fill(Paint paint) {
        BufferedImage img = new BufferedImage(100, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(paint);
        g.fillRect(0, 0, 100, 60);
        g.dispose();
        return img;
    }

    private static void assertNear(Color expected, int rgb) {
        Color c = new Color(rgb);
        assertTrue(c + " near " + expected, Math.abs(c.getRed() - expected.getRed()) < 30
                   && Math.abs(c.getGreen() - expected.getGreen()) < 30
                   && Math.abs(c.getBlue() - expected.getBlue()) < 30);
    }

    @Test
    public void twoColourGradientFillsTheEllipseOfItsBounds() {
        // The gradient's ellipse is inscribed in the bounds: the centre at 50,30 shows the first
        // colour, the rim at 99,30 and at 50,0 shows the second, and the corner outside the
        // ellipse keeps the second.
        BufferedImage img = fill(new RadialGradientPaint(new Rectangle(0, 0, 100, 60), Color.white, Color.blue));
        assertNear(Color.white, img.getRGB(50, 30));
        assertNear(Color.blue, img.getRGB(99, 30));
        assertNear(Color.blue, img.getRGB(50, 0));
        assertNear(Color.blue, img.getRGB(0, 0));

        // With bounds of size zero, the expected fill everywhere is the first colour.
        img = fill(new RadialGradientPaint(new Rectangle(10, 10, 0, 0), Color.red, Color.blue));
        assertEquals(Color.red.getRGB(), img.getRGB(99, 59));
    }

    @Test
    public void extendedGradientSplitsHalfTheWidthInRelativeBands() {
        // Bands of 1 to 2 over a radius of 50: green a third of the way out, blue on the rim.
        Paint paint = new RadialGradientPaintExt(new Rectangle(0, 0, 100, 60),
                                                 new Color[] {Color.red, Color.green, Color.blue},
                                                 new float[] {1, 2});
        BufferedImage img = fill(paint);
        assertNear(Color.red, img.getRGB(50, 30));
        assertNear(Color.green, img.getRGB(67, 30));
        // A point 17 pixels below the centre is expected green as well, the same as 17 pixels to
        // the right.
        assertNear(Color.green, img.getRGB(50, 47));
        assertNear(Color.blue, img.getRGB(99, 30));
        // The corner lies past the rim and stays the last colour.
        assertNear(Color.blue, img.getRGB(99, 59));
    }
}
