package so.swing.graphchart;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Dimension2D;

/**
 * Draws a shape in some way (filled, stroked).
 */
public interface Renderer {
    /**
     * Room the drawing needs on each side outside the shape's bounds.
     */
    Dimension2D getMargins();

    /**
     * May change g's paint and stroke, as StrokeRenderer does.
     */
    void render(Graphics2D g, Shape shape);
}
