/*
 * Renderer that fills each shape with one Paint and reports zero margins.
 */
package so.swing.graphchart;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Dimension2D;

public class FillRenderer implements Renderer {

    public FillRenderer(Paint filling) {
        // Rejecting null here means render never sets a null paint.
        if(filling==null) throw new IllegalArgumentException();
        this.filling = filling;
    }

    public Dimension2D getMargins() {
        // Returns a copy so callers cannot change the stored zero margins.
        return (Dimension)margins.clone();
    }

    public void render(Graphics2D g, Shape shape) {
        g.setPaint(filling);
        g.fill(shape);
    }

    private Paint filling;
    private Dimension margins = new Dimension(0, 0);
}
