package so.swing.graphchart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * Makes the composition of one 3D bar: a front face, a top and a side face that recede towards
 * the horizon, a shadow on the ground and a label above the bar. The front face stands margins
 * away from the left and bottom edges; the same margin is left on the right, and the top faces
 * and label take the topRoom pixels above the bar. Everything else is transparent, so bars can
 * overlap.
 */
public class BarComposition {

    public BarComposition() {
    }

    /** Empty room left and right of the bar (width) and under it (height). */
    public void setMargins(Dimension margins) {
        // Copied, so changing the caller's Dimension later has no effect here.
        this.margins = new Dimension(margins);
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
    }

    /**
     * Angle in degrees between the receding edges and the vertical: a positive angle makes the
     * bar recede to the left, a negative one to the right.
     */
    public float getShearAngle() {
        return shearAngle;
    }

    public void setShearAngle(float shearAngle) {
        this.shearAngle = shearAngle;
    }

    /** Horizontal shift of the shadow for each pixel it falls downwards. */
    public void setShadowShearX(float shadowShearX) {
        this.shadowShearX = shadowShearX;
    }

    /** Height of the front face; negative heights count as 0. */
    public void setBarHeight(int barHeight) {
        // Clamped so the front rectangle never gets a negative height.
        this.barHeight = Math.max(0, barHeight);
    }

    /**
     * Builds a bar with the current settings; later changes of the settings do not reach it.
     * index is the bar's place in its row and does not change the drawing; label may be null.
     */
    public Composition build(int index, String label, Color color) {
        // Example: margins 10 x 5, bar width 20, bar height 100 give 40 x 135 (5 + 100 + 30).
        Dimension size = new Dimension(2*margins.width + barWidth, margins.height + barHeight + topRoom);
        LayerComposition cmp = new LayerComposition(size);

        // The foot of the bar, at the top of the bottom margin.
        float base = size.height - margins.height;
        Rectangle front = new Rectangle(margins.width, size.height - margins.height - barHeight, barWidth, barHeight);

        // The receding edges rise depth pixels and move shift pixels sideways.
        float shift = (float)(depth*Math.tan(Math.toRadians(shearAngle)));
        // The side face shows on the edge that the bar recedes towards.
        float sideX = (shift > 0) ? front.x : front.x + front.width;
        // The top face is the front's upper edge pushed by (-shift, -depth); at 45 degrees tan is
        // 1, so with depth 10 that is 10 left and 10 up.
        Shape top = parallelogram(front.x, front.y, front.x + front.width, front.y, -shift, -depth);
        // The side face runs from the front's top to its foot on the side the bar recedes to.
        Shape side = parallelogram(sideX, front.y, sideX, base, -shift, -depth);

        // The shadow falls from the base into the bottom margin, slanted by the shadow shear, and
        // is cut at the margin's edges.
        float length = barHeight/2f;
        // The shadow is half the bar's height long: a bar 100 high casts 50 down and 50 *
        // shadowShearX sideways, but the mask below shows only the bottom margin.
        Shape shadow = parallelogram(front.x, base, front.x + front.width, base, shadowShearX*length, length);
        ShapeLayer shadowLayer = new ShapeLayer(cmp, shadow, new FillRenderer(shadowColor));
        // The mask spans the full width from the foot to the bottom of the image.
        shadowLayer.setLayerMask(new Rectangle(0, (int)base, size.width, margins.height));

        // A fifth slot only when there is a label.
        Layer[] layers = new Layer[label == null ? 4 : 5];
        layers[0] = shadowLayer;
        // Side darker and top brighter than the front, so the faces read as lit from above.
        layers[1] = new ShapeLayer(cmp, side, new FillRenderer(color.darker()));
        layers[2] = new ShapeLayer(cmp, top, new FillRenderer(color.brighter()));
        layers[3] = new ShapeLayer(cmp, front, new FillRenderer(color));
        if(label != null) {
            // The label is centred over the bar, just above its top face.
            Shape text = labelFont.createGlyphVector(new FontRenderContext(null, true, true), label).getOutline();
            Rectangle2D b = text.getBounds2D();
            // Centres the outline's bounds on the front face and puts the baseline 3 px above the
            // highest point of the top face.
            AffineTransform place = AffineTransform.getTranslateInstance(front.x + front.width/2f - b.getCenterX(),
                                                                         front.y - depth - 3);
            layers[4] = new ShapeLayer(cmp, text, new FillRenderer(labelColor));
            layers[4].setTransform(place);
        }
        cmp.setLayers(layers);
        return cmp;
    }

    /** The quadrangle a, b, b + (dx, dy), a + (dx, dy). */
    private static Shape parallelogram(float ax, float ay, float bx, float by, float dx, float dy) {
        GeneralPath p = new GeneralPath();
        p.moveTo(ax, ay);
        p.lineTo(bx, by);
        p.lineTo(bx + dx, by + dy);
        p.lineTo(ax + dx, ay + dy);
        p.closePath();
        return p;
    }

    private Dimension margins = new Dimension(0, 0);
    private int barWidth = 20;
    private float shearAngle = 45f;
    private float shadowShearX = 0f;
    private int barHeight = 0;

    /** Room above the front face for the top faces and the label */
    private final int topRoom = 30;
    /** Height the receding edges rise above the front face */
    private final float depth = 10f;
    private final Font labelFont = new Font("SansSerif", Font.BOLD, 11);
    private final Color labelColor = new Color(0x3C3C65);
    /**
     * Black at an alpha of 80 of 255, so the ground shows through.
     */
    private final Color shadowColor = new Color(0, 0, 0, 80);
}
