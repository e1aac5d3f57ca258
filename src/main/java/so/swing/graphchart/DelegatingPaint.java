/*
 * Forwards both Paint methods to a wrapped paint set in the constructor, so a subclass can pick
 * the real paint in a static helper called in its super call.
 */
package so.swing.graphchart;

import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

/**
 * A paint that hands all its work to another paint, made once by the subclass.
 */
abstract class DelegatingPaint implements Paint {

    protected DelegatingPaint(Paint paint) {
        this.paint = paint;
    }

    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
                                      AffineTransform xform, RenderingHints hints) {
        // Arguments pass through unchanged, so the colours come wholly from the wrapped paint.
        return paint.createContext(cm, deviceBounds, userBounds, xform, hints);
    }

    public int getTransparency() {
        return paint.getTransparency();
    }

    /**
     * Only the constructor assigns this; if it is null, both methods throw NullPointerException.
     */
    private Paint paint;
}
