/*
 * Contract for something with a size that paints onto a Graphics2D and reports painting progress
 * to registered listeners.
 */
package so.swing.graphchart;

import java.awt.Dimension;
import java.awt.Graphics2D;

public interface Composition {
    Dimension getSize();

    void addPaintProgressListener(PaintProgressListener listener);

    void removePaintProgressListener(PaintProgressListener listener);

    void paint(Graphics2D g);
}
