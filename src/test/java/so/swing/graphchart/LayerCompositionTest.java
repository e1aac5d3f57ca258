/*
 * Paints LayerComposition stacks offscreen and checks several behaviours: layers draw in array
 * order, a mask clips in composition coordinates while the shape follows its transform, and a
 * nested composition lands at its anchored position. It also checks that progress listeners hear
 * one start, one step per layer and one finish, and that a stroked shape's bounds grow by half the
 * stroke width.
 */
package so.swing.graphchart;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LayerCompositionTest {

    private static final int BLUE = Color.blue.getRGB(), RED = Color.red.getRGB(), GREEN = Color.green.getRGB();

    @Test
    public void layersPaintInOrderWithMaskTransformAndPosition() {
        LayerComposition cmp = new LayerComposition(new Dimension(100, 80));
        Layer back = new ShapeLayer(cmp, new Rectangle(0, 0, 100, 80), new FillRenderer(Color.blue));
        // The mask is in the composition's coordinates, the shape in the layer's.
        Layer masked = new ShapeLayer(cmp, new Rectangle(0, 0, 100, 80), new FillRenderer(Color.red));
        // After the translation the red shape starts at x 30, and the mask spans x 10 to 49 and y
        // 10 to 29, so red shows only at x 30 to 49 within those rows; the blue samples at x 29, x
        // 50 and y 30 lie just outside.
        masked.setTransform(AffineTransform.getTranslateInstance(30, 0));
        masked.setLayerMask(new Rectangle(10, 10, 40, 20));
        LayerComposition inner = new LayerComposition(new Dimension(10, 10));
        inner.setLayers(new Layer[] {new ShapeLayer(inner, new Rectangle(0, 0, 10, 10), new FillRenderer(Color.green))});
        Layer proxy = new CompositionProxyLayer(cmp, inner, new Position(Anchor.BOTTOM_RIGHT, 5, 5));
        cmp.setLayers(new Layer[] {back, masked, proxy});

        final List<String> heard = new ArrayList<String>();
        PaintProgressListener listener = new PaintProgressListener() {
            public void paintStarted(Composition c, int count) {
                heard.add("start " + count);
            }

            public void paintStepStarted(Composition c, String desc) {
                heard.add("step");
            }

            public void paintFinished(Composition c) {
                heard.add("finish");
            }
        };
        // The listener hears the start with the layer count, 3, one step per layer and then the
        // finish.
        cmp.addPaintProgressListener(listener);
        BufferedImage img = ChartCompositionTest.paint(cmp);

        assertEquals("[start 3, step, step, step, finish]", heard.toString());
        assertEquals(BLUE, img.getRGB(5, 5));
        assertEquals(BLUE, img.getRGB(29, 20));
        assertEquals(RED, img.getRGB(30, 20));
        assertEquals(RED, img.getRGB(49, 29));
        assertEquals(BLUE, img.getRGB(50, 20));
        assertEquals(BLUE, img.getRGB(40, 30));
        // Bottom right corner, 5 pixels in from each edge: x 85..94, y 65..74.
        assertEquals(GREEN, img.getRGB(85, 65));
        assertEquals(GREEN, img.getRGB(94, 74));
        assertEquals(BLUE, img.getRGB(95, 75));
        assertEquals(BLUE, img.getRGB(84, 64));

        // The layers are drawn on copies: the caller's graphics keeps no clip or transform.
        cmp.removePaintProgressListener(listener);
        // The back layer is left out, so a blue pixel at 0,0 can only come from the caller's own
        // fill, which lands there neither clipped by the mask nor shifted by the translation.
        cmp.setLayers(new Layer[] {masked, proxy});
        BufferedImage again = new BufferedImage(100, 80, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = again.createGraphics();
        cmp.paint(g);
        g.setColor(Color.blue);
        g.fillRect(0, 0, 1, 1);
        assertEquals(BLUE, again.getRGB(0, 0));
        // Still five entries: the removed listener heard nothing of the second paint.
        assertEquals(5, heard.size());
    }

    @Test
    public void strokeLayerDrawsTheOutlineWithinItsGrownBounds() {
        LayerComposition cmp = new LayerComposition(new Dimension(40, 40));
        ShapeLayer layer = new ShapeLayer(cmp, new Rectangle(10, 10, 20, 20), new StrokeRenderer(Color.red, 4));
        cmp.setLayers(new Layer[] {layer});
        BufferedImage img = ChartCompositionTest.paint(cmp);

        // A 4-pixel stroke reaches 2 pixels to each side of the outline from 10 to 30, so the
        // bounds grow to run from 8 to 32, width 24.
        assertEquals(new Rectangle2D.Double(8, 8, 24, 24), layer.getBounds());
        // x 8 to 11 lies in the stroke band; x 7 lies outside it and x 20 is the unfilled inside.
        assertEquals(RED, img.getRGB(8, 20));
        assertEquals(RED, img.getRGB(11, 20));
        assertEquals(0, img.getRGB(7, 20));
        assertEquals(0, img.getRGB(20, 20));
    }
}
