package so.util.nshaper;

/**
 * Something that formats numbers with a numerical shape.
 */
public interface NumericalShapeProvider {

	/**
	 * @return the shape, null when the plain digits of the locale are used
	 */
	NumericalShape getNumericalShape();
}
