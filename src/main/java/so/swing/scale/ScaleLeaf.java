package so.swing.scale;

/** Receives "Scale change" events.
*/
public abstract interface ScaleLeaf {

	/**
	 * Receives the full scale in effect before the change.
	 */
	abstract void scaleChanged( int oldFull_SCALE);

}
