package so.swing.scale;

/**
 * Marks Icon that must not be scaled: doScaleIcon returns it unchanged.
 */
public interface ScaleRejectable 
{
}
