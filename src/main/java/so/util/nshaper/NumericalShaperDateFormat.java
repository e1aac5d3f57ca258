package so.util.nshaper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A SimpleDateFormat that formats and parses its numbers with the digits of a numerical shape.
 */
public class NumericalShaperDateFormat extends SimpleDateFormat implements NumericalShapeProvider {

	private static final long serialVersionUID = 1L;

	private final NumericalShape shape;

	/**
	 * @param pattern the pattern, without a shape prefix
	 * @param locale the locale of the names and symbols
	 * @param shape the digits to use
	 */
	public NumericalShaperDateFormat(String pattern, Locale locale, NumericalShape shape) {
		super(pattern, locale);
		this.shape = shape;
		// A copy is changed, so the new digits go only to this format's own number format. Another
		// kind of NumberFormat keeps its digits.
		NumberFormat nf = (NumberFormat)getNumberFormat().clone();
		if (nf instanceof DecimalFormat) {
			DecimalFormat df = (DecimalFormat)nf;
			// getDecimalFormatSymbols gives a copy, so the changed symbols must be set back.
			DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
			symbols.setZeroDigit(shape.getZeroDigit());
			df.setDecimalFormatSymbols(symbols);
		}
		setNumberFormat(nf);
	}

	public NumericalShape getNumericalShape() {
		return shape;
	}

	/**
	 * @return the pattern with the shape's prefix in front
	 */
	public String toPattern() {
		// The prefix lets fromPattern read the shape back from this pattern.
		return shape.toPattern() + super.toPattern();
	}
}
