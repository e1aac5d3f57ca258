package so.swing.graphchart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Dimension2D;

/**
 * Draws the outline of a shape with a solid line of the given width.
 */
public class StrokeRenderer implements Renderer {

    public StrokeRenderer(Color color, float width) {
        // Rejecting null here keeps render from ever setting a null paint.
        if(color==null) throw new IllegalArgumentException();
        this.color = color;
        // Round joins and caps keep every part of the line within half its width of the outline,
        // so half the width lies outside the shape at most.
        this.stroke = new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        // The stroke is centred on the outline, so half the width falls on each side; a width of 4
        // gives margins of 2.
        margins = new Margins(width/2, width/2);
    }

    public Dimension2D getMargins() {
        // Returns a copy, so callers cannot alter these margins.
        return (Dimension2D)margins.clone();
    }

    public void render(Graphics2D g, Shape shape) {
        g.setPaint(color);
        g.setStroke(stroke);
        // Paint and stroke are left set on g afterwards; nothing here restores them.
        g.draw(shape);
    }

    /** A Dimension2D holding fractional sizes, which java.awt.Dimension cannot. */
    private static class Margins extends Dimension2D {
        Margins(double width, double height) {
            setSize(width, height);
        }

        public double getWidth() {
            return width;
        }

        public double getHeight() {
            return height;
        }

        public void setSize(double width, double height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Plain doubles, so the shallow copy made by Dimension2D.clone in getMargins is fully
         * independent.
         */
        private double width;
        private double height;
    }

    private Color color;
    private BasicStroke stroke;
    private Margins margins;
}
