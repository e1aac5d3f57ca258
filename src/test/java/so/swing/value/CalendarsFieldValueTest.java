package so.swing.value;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.Locale;

import org.junit.Test;

import so.swing.i18n.format.DateFormatProxy;
import so.util.nshaper.NumericalShape;

public class CalendarsFieldValueTest {

	/** 1 July 1970: in 1970 in every time zone */
	private static final Date JULY_1970 = new Date(181 * 86400000L);

	@Test
	public void fieldKeepsTheDigitsOfItsParent() {
		NumericalShape thai = new NumericalShape('\u0e50');
		CalendarsFieldValue value = new CalendarsFieldValue(
				new DateFormatProxy(thai.toPattern() + "yyyy-MM-dd", Locale.US), 'y', 4);
		value.setValue(JULY_1970);
		// Only the year is shown, in the digits of the parent's shape.
		assertEquals("\u0e51\u0e59\u0e57\u0e50", value.toString());
		// a parent without a shape drops the old one
		value.updateFormatter(new DateFormatProxy("yyyy", Locale.US));
		assertEquals("1970", value.toString());
		// the newer parent's shape is taken
		value.updateFormatter(new DateFormatProxy(new NumericalShape('0').toPattern() + "yyyy", Locale.US));
		// A shape built on '0' gives the plain digits.
		assertEquals("1970", value.toString());
	}
}
