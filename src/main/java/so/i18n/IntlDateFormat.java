package so.i18n;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A date format that always formats in the Translator's current locale.
 */
public class IntlDateFormat {

	/**
	 * Either the pattern is set or the styles are; -1 marks a style that takes no part.
	 */
	private String pattern;
	private int dateStyle = -1;
	private int timeStyle = -1;

	/**
	 * @param pattern the pattern, may start with a NumericalShape prefix
	 */
	public IntlDateFormat(String pattern) {
		this.pattern = pattern;
	}

	private IntlDateFormat(int dateStyle, int timeStyle) {
		this.dateStyle = dateStyle;
		this.timeStyle = timeStyle;
	}

	/**
	 * @param dateStyle a java.text.DateFormat style
	 * @param timeStyle a java.text.DateFormat style
	 * @return a format of the date and the time
	 */
	public static IntlDateFormat getDateTimeInstance(int dateStyle, int timeStyle) {
		return new IntlDateFormat(dateStyle, timeStyle);
	}

	/**
	 * @param style a java.text.DateFormat style
	 * @return a format of the date
	 */
	public static IntlDateFormat getDateInstance(int style) {
		return new IntlDateFormat(style, -1);
	}

	/**
	 * @param style a java.text.DateFormat style
	 * @return a format of the time
	 */
	public static IntlDateFormat getTimeInstance(int style) {
		return new IntlDateFormat(-1, style);
	}

	/**
	 * @param date the date
	 * @return the date formatted in the current locale
	 */
	public String intlFormat(Date date) {
		// The locale is read on every call, so a language change shows on the next format without
		// making this object anew. A fresh format per call also means no SimpleDateFormat is
		// shared between calls.
		Locale locale = Translator.getTranslator().getCurrentLocale();
		SimpleDateFormat format;
		if (pattern != null) {
			format = DateFormatFactory.getPatternInstance(pattern, locale);
		} else if (timeStyle == -1) {
			// No pattern and no time style: a date-only format.
			format = DateFormatFactory.getDateInstance(dateStyle, locale);
		} else if (dateStyle == -1) {
			format = DateFormatFactory.getTimeInstance(timeStyle, locale);
		} else {
			// Both styles set: date and time together.
			format = DateFormatFactory.getDateTimeInstance(dateStyle, timeStyle, locale);
		}
		return format.format(date);
	}
}
