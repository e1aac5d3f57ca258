/*
 * Receives painting progress of a Composition: a start with an object count, step starts with a
 * description, and the finish.
 */
package so.swing.graphchart;

public interface PaintProgressListener {
    void paintStarted(Composition cmp, int obj_count);

    void paintStepStarted(Composition cmp, String obj_desc);

    void paintFinished(Composition cmp);
}
