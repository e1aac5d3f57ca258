package so.swing.scale;

/**
 Marker interface for scale-aware nodes.
*/
public abstract interface ScaleNode {

}
