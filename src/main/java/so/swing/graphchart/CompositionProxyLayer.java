/*
 * Layer that wraps a Composition, taking its bounds from the composition's size at construction
 * and passing painting straight to it.
 */
package so.swing.graphchart;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

public class CompositionProxyLayer extends Layer {

    public CompositionProxyLayer(LayerComposition parent, Composition cmp,
                                 Position position) {
        super(parent);
        this.cmp = cmp;

        // The size is read only once here, so later size changes in the composition do not update
        // these bounds.
        Dimension size = cmp.getSize();
        bounds = new Rectangle(0, 0, size.width, size.height);
        // With a null position the transform is left unset; otherwise the position maps these
        // bounds into the parent's bounds.
        if(position!=null) {
            setTransform(position.getTransform(bounds, parent.getBounds()));
        }
    }

    public Rectangle2D getBounds() {
        return bounds;
    }

    public void paint(Graphics2D g) {
        cmp.paint(g);
    }

    private Rectangle2D bounds;
    private Composition cmp;
}
