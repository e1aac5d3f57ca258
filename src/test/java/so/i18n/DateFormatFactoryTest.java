/*
 * Checks that DateFormatFactory turns a shape prefix or a locale's own digits into a
 * NumericalShaperDateFormat, and that IntlDateFormat formats in the Translator's locale at call
 * time. JAN_15 is noon UTC, so its day is the same in every zone. The rule restores the locale
 * these tests change.
 */
package so.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;

import so.util.nshaper.NumericalShape;
import so.util.nshaper.NumericalShapeProvider;
import so.util.nshaper.NumericalShaperDateFormat;

public class DateFormatFactoryTest {

	private static final NumericalShape THAI = new NumericalShape('\u0e50');
	private static final NumericalShape LATIN = new NumericalShape('0');
	/** 15 January 1970, noon UTC: the same day in every time zone */
	private static final Date JAN_15 = new Date(14 * 86400000L + 12 * 3600000L);

	@Rule
	public final CurrentLocaleRule currentLocale = new CurrentLocaleRule();

	@Test
	public void shapedPatternFormatsAndParsesWithTheLeftmostShape() throws Exception {
		// Two prefixes are stacked here. The leftmost one, THAI, picks the digits, and both are
		// stripped, so toPattern gives back only THAI's prefix.
		SimpleDateFormat format = DateFormatFactory.getPatternInstance(
				THAI.toPattern() + LATIN.toPattern() + "yyyy-MM-dd", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Each digit of 1970-01-15 is counted up from the shape's zero digit. Parsing the same
		// text in UTC gives midnight, which is 14 days of 86400000 ms.
		assertEquals("\u0e51\u0e59\u0e57\u0e50-\u0e50\u0e51-\u0e51\u0e55", format.format(JAN_15));
		assertEquals(14 * 86400000L, format.parse("\u0e51\u0e59\u0e57\u0e50-\u0e50\u0e51-\u0e51\u0e55").getTime());
		assertEquals(THAI.toPattern() + "yyyy-MM-dd", format.toPattern());
		assertNotSame(format, DateFormatFactory.getPatternInstance("yyyy", Locale.US));
	}

	@Test
	public void localeDigitsGiveAShapedFormat() {
		Locale arabic = Locale.forLanguageTag("ar-EG");
		SimpleDateFormat styled = DateFormatFactory.getDateInstance(DateFormat.SHORT, arabic);
		// This locale's short style is shaped without any prefix, while a US format stays plain.
		assertEquals('\u0660', ((NumericalShaperDateFormat)styled).getNumericalShape().getZeroDigit());
		assertTrue(DateFormatFactory.getPatternInstance("yyyy", arabic) instanceof NumericalShapeProvider);
		assertFalse(DateFormatFactory.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.US) instanceof NumericalShapeProvider);
	}

	@Test
	public void intlDateFormatUsesTheCurrentLocale() {
		// The format is made before the locale is set, yet it follows each later change of the
		// Translator's locale.
		IntlDateFormat format = IntlDateFormat.getDateInstance(DateFormat.LONG);
		Translator.getTranslator().setCurrentLocale(Locale.GERMAN);
		assertTrue(format.intlFormat(JAN_15).contains("Januar"));
		Translator.getTranslator().setCurrentLocale(Locale.ENGLISH);
		assertTrue(format.intlFormat(JAN_15).contains("January"));
		assertEquals("January", new IntlDateFormat("MMMM").intlFormat(JAN_15));
	}
}
