/*
 * Builds ChartComposition charts offscreen from vectors of ChartPoint values and checks the
 * rectangle each point is given and the colour painted there. A chart is made at 600 by 400 with
 * option bits, then build() and processData run, and build(frame) returns the Composition for one
 * frame, which paint draws into an image of its reported size. As the expected numbers below work
 * out, bar heights scale so that the largest value in the data maps to 250 pixels. The paint
 * helper is shared with the other chart tests in the package.
 */
package so.swing.graphchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Vector;

import org.junit.Test;

public class ChartCompositionTest {

    /**
     * Bit flags combined with | and passed as the option argument of the constructor.
     */
    private static final int SORT = 1, LEFT_SIDE = 2, RIGHT_SIDE = 4;

    /**
     * The image is ARGB, so pixels that nothing paints stay 0, which the bar and layer tests
     * compare against.
     */
    static BufferedImage paint(Composition cmp) {
        Dimension d = cmp.getSize();
        BufferedImage img = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        cmp.paint(g);
        g.dispose();
        return img;
    }

    /**
     * Calls build() before processData and leaves the per-frame build to the caller, the order
     * every test here uses.
     */
    private static ChartComposition chart(int option, Vector data) {
        ChartComposition c = new ChartComposition(new Dimension(600, 400), option);
        c.build();
        c.processData(data);
        return c;
    }

    private static void assertColorAt(BufferedImage img, int x, int y, ChartPoint p) {
        // Compares the full ARGB value, alpha included; the message names the point and the pixel.
        assertEquals(p.getName() + " at " + x + "," + y, p.getColor().getRGB(), img.getRGB(x, y));
    }

    @Test
    public void offscreenChartDrawsEachBarOnItsRectangleOverSkyAndSea() {
        Vector data = new Vector();
        int[] values = {40, 100, 70, 20};
        for (int i = 0; i < values.length; i++) {
            ChartPoint p = new ChartPointBasic("p" + i);
            p.add(values[i]);
            data.add(p);
        }
        // RIGHT_SIDE alone puts every bar in the right half of the chart, past x 300.
        BufferedImage img = paint(chart(SORT | RIGHT_SIDE, data).build(1));

        for (int i = 0; i < values.length; i++) {
            ChartPoint p = (ChartPoint) data.get(i);
            Rectangle r = p.getRectangle();
            assertTrue(r.x > 300);
            assertColorAt(img, (int) r.getCenterX(), (int) r.getCenterY(), p);
            // Each strictly larger value must give a strictly taller bar; equal values are not
            // compared.
            for (int j = 0; j < values.length; j++) {
                if (values[i] > values[j])
                    assertTrue(r.height > ((ChartPoint) data.get(j)).getRectangle().height);
            }
        }
        // Sorted, the tallest bar stands outermost on the right.
        assertEquals(600 - 25 - 30, ((ChartPoint) data.get(1)).getRectangle().x);

        // White sky at the top, dark blue sea at the bottom.
        Color sky = new Color(img.getRGB(5, 2), true);
        assertTrue(sky.getRed() > 240 && sky.getGreen() > 240 && sky.getBlue() > 240);
        // Over 200 pixels of row 395, blue must exceed red by more than 20 per pixel on average
        // (4000 in all) and average under 150 (30000 in all), which reads as a dark blue.
        long red = 0, blue = 0;
        for (int x = 0; x < 200; x++) {
            Color sea = new Color(img.getRGB(x, 395));
            red += sea.getRed();
            blue += sea.getBlue();
        }
        assertTrue(blue > red + 200 * 20 && blue < 200 * 150);
    }

    /** Paired values: the left half of the rectangle is yy, the right half y, on both sides. */
    @Test
    public void bothSidesDrawPairedValuesOnTheirRectangles() {
        Vector data = new Vector();
        int[][] values = {{40, 100}, {90, 30}, {60, 60}, {20, 50}, {80, 10}};
        for (int i = 0; i < values.length; i++) {
            ChartPoint p = new ChartPointBasicYY("p" + i);
            p.add(values[i][0], values[i][1]);
            data.add(p);
        }
        ChartComposition c = chart(SORT | LEFT_SIDE | RIGHT_SIDE, data);
        BufferedImage img = paint(c.build(1));

        int left = 0;
        for (int i = 0; i < values.length; i++) {
            ChartPoint p = (ChartPoint) data.get(i);
            Rectangle r = p.getRectangle();
            int base = r.y + r.height;
            // Heights scale the largest value, 100, to 250 pixels: for {90, 30}, y gives 225 and
            // yy gives 75, and the rectangle takes the taller, 225.
            int yh = values[i][0] * 250 / 100, yyh = values[i][1] * 250 / 100;
            assertEquals(Math.max(yh, yyh), r.height);
            // Sampled halfway up each half: x+7 lies in the yy half on the left, x+22 in the y
            // half on the right.
            assertColorAt(img, r.x + 7, base - yyh / 2, p);
            assertColorAt(img, r.x + 22, base - yh / 2, p);
            // The chart is 600 wide, so rectangles starting left of 300 count as left side.
            if (r.x < 300)
                left++;
        }
        // Five points: two on the left, the extra one on the right.
        assertEquals(2, left);

        // New data on the same chart: a single value of 10 is its largest, and not paired.
        ChartPoint p = new ChartPointBasic("p");
        p.add(10);
        data.clear();
        data.add(p);
        // Reusing the chart rescales it to the new data: 10 is now the largest value and maps to
        // 250.
        c.processData(data);
        img = paint(c.build(1));
        Rectangle r = p.getRectangle();
        assertEquals(250, r.height);
        // Both halves show the point's colour, since an unpaired point fills the whole rectangle.
        assertColorAt(img, r.x + 5, r.y + 100, p);
        assertColorAt(img, r.x + 25, r.y + 100, p);
    }

    /** More points than max_bars are all laid out, and so are points whose values are all 0. */
    @Test
    public void manyPointsAndAllZeroPointsAreLaidOut() {
        Vector data = new Vector();
        for (int i = 0; i < 15; i++) {
            ChartPoint p = new ChartPointBasic("p" + i);
            p.add(i + 1);
            data.add(p);
        }
        chart(SORT | LEFT_SIDE | RIGHT_SIDE, data).build(1);
        // Values run from 1 to 15, so the last point holds the largest and gets the full 250
        // pixels.
        assertEquals(250, ((ChartPoint) data.get(14)).getRectangle().height);

        data.clear();
        for (int i = 0; i < 3; i++) {
            ChartPoint p = new ChartPointBasic("z" + i);
            p.add(0);
            data.add(p);
        }
        chart(SORT | RIGHT_SIDE, data).build(1);
        // With every value 0, the largest is 0 too, and the test expects bars of height 0.
        assertEquals(0, ((ChartPoint) data.get(0)).getRectangle().height);
    }

    @Test
    public void growingBarsReachTheirValueOnTheLastFrame() {
        // Grows over 3 slides; build(x) for x from 1 to 3 picks the slide.
        ChartPoint grow = new ChartPointGrowing("grow", 3);
        grow.add(10);
        ChartPoint growYY = new ChartPointGrowingYY("growYY", 3);
        growYY.add(2, 10);
        ChartPoint fixed = new ChartPointBasic("fixed");
        fixed.add(10);
        Vector data = new Vector();
        data.add(grow);
        data.add(fixed);
        ChartComposition c = chart(LEFT_SIDE, data);

        int last = 0;
        for (int x = 1; x <= 3; x++) {
            BufferedImage img = paint(c.build(x));
            Rectangle r = grow.getRectangle();
            // Each frame must be strictly taller than the one before, ending at the full-value
            // height of the fixed point.
            assertTrue(r.height > last);
            last = r.height;
            assertColorAt(img, (int) r.getCenterX(), (int) r.getCenterY(), grow);
        }
        assertEquals(fixed.getRectangle().height, last);

        // A value smaller than the number of slides still grows, to its full value.
        assertEquals(0, growYY.getY(1));
        // Worked from the assertions: a y of 2 over 3 slides gives 0, 1 and 2, and a yy of 10
        // reaches 6 on slide 2 and 10 on slide 3.
        assertEquals(1, growYY.getY(2));
        assertEquals(2, growYY.getY(3));
        assertEquals(6, growYY.getYY(2));
        assertEquals(10, growYY.getYY(3));
    }

    @Test
    public void multipleValuesInfoReadsTheStep() {
        ChartPoint xy = new ChartPointMultipleXY("xy");
        xy.add(3, 4);
        xy.add(5, 6);
        // getInfo takes the 1-based step and lists the name with that step's x and y.
        assertEquals("xy, 3, 4", xy.getInfo(1));
        assertEquals("xy, 5, 6", xy.getInfo(2));
    }
}
