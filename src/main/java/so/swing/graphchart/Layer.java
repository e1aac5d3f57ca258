package so.swing.graphchart;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * One drawing of a LayerComposition. A layer draws in its own coordinates; the composition clips
 * it by its mask and maps it into the composition's coordinates by its transform.
 */
public abstract class Layer {

    /**
     * The layer is drawn once it is put in the parent's setLayers array.
     */
    protected Layer(LayerComposition parent) {
    }

    /**
     * Sets the transform from this layer's coordinates to its parent's; identity by default.
     */
    public void setTransform(AffineTransform transform) {
        // The transform is copied here and in getTransform, so neither the caller's object nor a
        // returned one can change this layer afterwards.
        this.transform = new AffineTransform(transform);
    }

    public AffineTransform getTransform() {
        return new AffineTransform(transform);
    }

    /**
     * Sets a clip in the parent's coordinates, or null to draw the whole layer.
     */
    public void setLayerMask(Shape mask) {
        // The shape is kept by reference, so a mutable shape altered later clips the next paint
        // differently.
        this.mask = mask;
    }

    public Shape getLayerMask() {
        return mask;
    }

    /** The area this layer draws on, in its own coordinates. */
    public abstract Rectangle2D getBounds();

    /** Draws the layer in its own coordinates; mask and transform are already applied to g. */
    public abstract void paint(Graphics2D g);

    private AffineTransform transform = new AffineTransform();
    private Shape mask = null;
}
