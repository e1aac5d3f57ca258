package so.swing.graphchart;

/**
 * The corner of a parent that a Position measures from.
 */
public enum Anchor {
    /**
     * Both anchors measure from the bottom edge and differ only in side.
     */
    BOTTOM_LEFT,
    BOTTOM_RIGHT
}
