package so.swing.graphchart;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

/**
 * A radial gradient of several colours over the radius of bounds (half their width): colors[0] at
 * the centre, then each interval is the relative size of the band that leads to the next colour,
 * and the last colour is on the rim and fills everything beyond.
 */
public class RadialGradientPaintExt extends DelegatingPaint {

    public RadialGradientPaintExt(Rectangle bounds, Color[] colors, float[] intervals) {
        super(gradient(bounds, colors, intervals));
    }

    private static Paint gradient(Rectangle bounds, Color[] colors, float[] intervals) {
        float total = 0;
        for(int i = 0; i < intervals.length; i++) {
            total += intervals[i];
        }
        float[] fractions = new float[colors.length];
        float distance = 0;
        for(int i = 1; i < colors.length; i++) {
            distance += intervals[i-1];
            // fractions[0] stays 0, so colors[0] sits at the centre, and the last entry is
            // total/total, which is 1. For example, intervals {1,3} give fractions {0, 0.25, 1}.
            fractions[i] = distance/total;
        }
        Point2D center = new Point2D.Double(bounds.getCenterX(), bounds.getCenterY());
        // The radius is half the width only; the height of bounds plays no part, so the gradient
        // is a circle.
        return new java.awt.RadialGradientPaint(center, bounds.width/2f, fractions, colors);
    }
}
