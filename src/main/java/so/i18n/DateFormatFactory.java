package so.i18n;

import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

import so.util.nshaper.NumericalShape;
import so.util.nshaper.NumericalShaperDateFormat;

/**
 * Makes date formats that honour numerical shapes. Each call gives a fresh instance. A pattern that
 * starts with a NumericalShape prefix, or a locale whose zero digit is not '0', gives a
 * NumericalShaperDateFormat.
 */
public class DateFormatFactory {

	/**
	 * Only static factories; no instances.
	 */
	private DateFormatFactory() {
	}

	/**
	 * @param pattern the pattern, may start with NumericalShape prefixes (the leftmost counts)
	 * @param locale the locale
	 * @return a new format
	 */
	public static SimpleDateFormat getPatternInstance(String pattern, Locale locale) {
		// A prefix in the pattern wins over the locale; only a pattern without one falls back to
		// the locale's digits.
		NumericalShape shape = NumericalShape.fromPattern(pattern);
		if (shape == null) {
			shape = getLocaleShape(locale);
		}
		if (shape == null) {
			return new SimpleDateFormat(pattern, locale);
		}
		// The shape travels apart from the pattern, so the format gets the pattern with its prefix
		// taken off.
		return new NumericalShaperDateFormat(NumericalShape.stripPattern(pattern), locale, shape);
	}

	/**
	 * @param dateStyle a java.text.DateFormat style
	 * @param timeStyle a java.text.DateFormat style
	 * @param locale the locale
	 * @return a new format
	 */
	public static SimpleDateFormat getDateTimeInstance(int dateStyle, int timeStyle, Locale locale) {
		return shape((SimpleDateFormat)DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale), locale);
	}

	/**
	 * @param style a java.text.DateFormat style
	 * @param locale the locale
	 * @return a new format
	 */
	public static SimpleDateFormat getDateInstance(int style, Locale locale) {
		return shape((SimpleDateFormat)DateFormat.getDateInstance(style, locale), locale);
	}

	/**
	 * @param style a java.text.DateFormat style
	 * @param locale the locale
	 * @return a new format
	 */
	public static SimpleDateFormat getTimeInstance(int style, Locale locale) {
		return shape((SimpleDateFormat)DateFormat.getTimeInstance(style, locale), locale);
	}

	private static SimpleDateFormat shape(SimpleDateFormat format, Locale locale) {
		NumericalShape shape = getLocaleShape(locale);
		// The style's own pattern is reused, so the shaped format keeps the layout the locale
		// gives that style.
		return shape == null ? format : new NumericalShaperDateFormat(format.toPattern(), locale, shape);
	}

	/**
	 * @return the shape of the locale's digits, null when they are the plain '0' to '9'
	 */
	private static NumericalShape getLocaleShape(Locale locale) {
		// Only the zero digit is looked at, and the shape is built from it alone.
		char zero = DecimalFormatSymbols.getInstance(locale).getZeroDigit();
		return zero == '0' ? null : new NumericalShape(zero);
	}
}
