package so.swing.graphchart;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * A layer that draws one shape with a renderer.
 */
public class ShapeLayer extends Layer {

    public ShapeLayer(LayerComposition parent, Shape shape, Renderer renderer) {
        super(parent);
        this.shape = shape;
        this.renderer = renderer;
    }

    /**
     * The shape's bounds grown on each side by the renderer's margins.
     */
    public Rectangle2D getBounds() {
        Rectangle2D b = shape.getBounds2D();
        Dimension2D m = renderer.getMargins();
        // Margins are added on both sides, so width and height grow by twice the margins. For
        // example, a 10x10 shape at (0,0) with margins 2 gives (-2,-2) sized 14x14.
        return new Rectangle2D.Double(b.getX() - m.getWidth(), b.getY() - m.getHeight(),
                                      b.getWidth() + 2*m.getWidth(), b.getHeight() + 2*m.getHeight());
    }

    public void paint(Graphics2D g) {
        renderer.render(g, shape);
    }

    private Shape shape;
    private Renderer renderer;
}
