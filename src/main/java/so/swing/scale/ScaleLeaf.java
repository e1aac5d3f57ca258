package so.swing.scale;

/** Receives "Scale change" events.
*/
public abstract interface ScaleLeaf {

	/**
	 * Receives the full scale now in effect.
	 */
	abstract void scaleChanged( int fullScale);

}
