package so.swing.graphchart;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

/**
 * A two-colour radial gradient: c1 at the centre of bounds and c2 on the rim of the ellipse that
 * fills bounds, and beyond it.
 */
public class RadialGradientPaint implements Paint {

    public RadialGradientPaint(Rectangle bounds, Color c1, Color c2) {
        // The JDK gradient refuses empty bounds, which leave no room for a gradient anyway.
        if(bounds.isEmpty()) {
            paint = c1;
        } else {
            paint = new java.awt.RadialGradientPaint(bounds, new float[] {0f, 1f},
                                                     new Color[] {c1, c2},
                                                     java.awt.MultipleGradientPaint.CycleMethod.NO_CYCLE);
        }
    }

    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
                                      AffineTransform xform, RenderingHints hints) {
        return paint.createContext(cm, deviceBounds, userBounds, xform, hints);
    }

    public int getTransparency() {
        return paint.getTransparency();
    }

    private Paint paint;
}
