package so.swing.graphchart;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Places a rectangle at a corner of its parent, dx and dy pixels inwards from that corner.
 */
public class Position {

    public Position(Anchor anchor, int dx, int dy) {
        this.anchor = anchor;
        this.dx = dx;
        this.dy = dy;
    }

    /**
     * The translation that moves bounds to the anchored corner of parentBounds; negative offsets
     * push it outwards, past the parent's edge.
     */
    public AffineTransform getTransform(Rectangle2D bounds, Rectangle2D parentBounds) {
        double x;
        if(anchor==Anchor.BOTTOM_RIGHT) {
            x = parentBounds.getMaxX() - bounds.getWidth() - dx;
        } else {
            x = parentBounds.getX() + dx;
        }
        double y = parentBounds.getMaxY() - bounds.getHeight() - dy;
        // Subtracting the bounds' own origin moves the rectangle itself, not its origin point, to
        // (x, y). For example, bounds at (5,5) sized 10x10, parent 100x100, BOTTOM_RIGHT, dx=dy=2
        // give x=y=88 and a translation of (83,83).
        return AffineTransform.getTranslateInstance(x - bounds.getX(), y - bounds.getY());
    }

    private Anchor anchor;
    private int dx;
    private int dy;
}
