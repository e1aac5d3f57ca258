package so.swing.graphchart;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Rectangle;

/**
 * A two-colour radial gradient: c1 at the centre of bounds and c2 on the rim of the ellipse that
 * fills bounds, and beyond it.
 */
public class RadialGradientPaint extends DelegatingPaint {

    public RadialGradientPaint(Rectangle bounds, Color c1, Color c2) {
        super(gradient(bounds, c1, c2));
    }

    private static Paint gradient(Rectangle bounds, Color c1, Color c2) {
        // The JDK gradient refuses empty bounds, which leave no room for a gradient anyway.
        if(bounds.isEmpty()) {
            return c1;
        }
        // Built from bounds rather than a centre and radius, the gradient is stretched into an
        // ellipse when bounds is not square.
        return new java.awt.RadialGradientPaint(bounds, new float[] {0f, 1f}, new Color[] {c1, c2},
                                                java.awt.MultipleGradientPaint.CycleMethod.NO_CYCLE);
    }
}
