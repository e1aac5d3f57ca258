package so.swing.graphchart;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A composition made of layers stacked in array order, the first one at the bottom.
 */
public class LayerComposition implements Composition {

    public LayerComposition(Dimension size) {
        this.size = new Dimension(size);
    }

    /**
     * Sets the layers to draw; index 0 is painted first, under all the others.
     */
    public void setLayers(Layer[] layers) {
        // The array is cloned so later changes to the caller's array cannot reorder or replace
        // layers; the layers themselves are shared.
        this.layers = layers.clone();
    }

    /**
     * The hint is set on the graphics of every layer.
     */
    public void setRenderingHint(RenderingHints.Key key, Object value) {
        // Hints are gathered here and added to each layer's graphics in paint, on top of whatever
        // g already holds.
        hints.put(key, value);
    }

    public Rectangle2D getBounds() {
        return new Rectangle2D.Double(0, 0, size.width, size.height);
    }

    public Dimension getSize() {
        return new Dimension(size);
    }

    public void addPaintProgressListener(PaintProgressListener listener) {
        listeners.add(listener);
    }

    public void removePaintProgressListener(PaintProgressListener listener) {
        listeners.remove(listener);
    }

    /**
     * Paints each layer on its own copy of g, clipped by the layer's mask and moved by its
     * transform, telling the listeners the start, each layer and the end.
     */
    public void paint(Graphics2D g) {
        for(PaintProgressListener l : listeners) {
            // With no layers, listeners still get a start with zero steps, followed by the finish.
            l.paintStarted(this, layers.length);
        }
        for(int i = 0; i < layers.length; i++) {
            Layer layer = layers[i];
            for(PaintProgressListener l : listeners) {
                l.paintStepStarted(this, layer.getClass().getSimpleName() + " " + (i+1) + "/" + layers.length);
            }
            // Each layer gets its own copy of g, so its clip, transform, hints and paint settings
            // never leak into the next layer or into g.
            Graphics2D lg = (Graphics2D)g.create();
            try {
                lg.addRenderingHints(hints);
                // The mask is in this composition's coordinates, so it clips before the transform.
                Shape mask = layer.getLayerMask();
                if(mask!=null) {
                    lg.clip(mask);
                }
                lg.transform(layer.getTransform());
                layer.paint(lg);
            } finally {
                // Disposed in finally so a layer that throws still releases its copy; the
                // exception then ends the whole paint without paintFinished.
                lg.dispose();
            }
        }
        for(PaintProgressListener l : listeners) {
            l.paintFinished(this);
        }
    }

    private Dimension size;
    private Layer[] layers = new Layer[0];
    private RenderingHints hints = new RenderingHints(null);
    private List<PaintProgressListener> listeners = new ArrayList<PaintProgressListener>();
}
