/*
 * Checks the format proxies against Translator's current locale. A DateFormatProxy made without a
 * locale follows the current locale and reports each change as a property change, while one made
 * with a locale keeps it. A DateFormatSymbolsProxy's month names follow the locale, and a cloned
 * DecimalFormatProxy works on a NumberFormat of its own.
 */
package so.swing.i18n.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;

import so.i18n.CurrentLocaleRule;
import so.i18n.Translator;

public class FormatProxyTest {

	/** 15 January 1970, noon UTC: the same day in every time zone */
	private static final Date JAN_15 = new Date(14 * 86400000L + 12 * 3600000L);

	@Rule
	public final CurrentLocaleRule currentLocale = new CurrentLocaleRule();

	@Test
	public void followingProxyTellsItsListenersAndFixedOneStays() {
		Translator.getTranslator().setCurrentLocale(Locale.ENGLISH);
		DateFormatProxy following = new DateFormatProxy("MMMM");
		DateFormatProxy fixed = new DateFormatProxy("MMMM", Locale.ENGLISH);
		final List events = new ArrayList();
		PropertyChangeListener l = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				events.add(e.getPropertyName() + ":" + e.getNewValue());
			}
		};
		following.addPropertyChangeListener(l);
		fixed.addPropertyChangeListener(l);
		DateFormatProxy copy = (DateFormatProxy)following.clone();

		Translator.getTranslator().setCurrentLocale(Locale.GERMAN);
		// Exactly one event, named loc with the new locale de: neither the fixed proxy nor the
		// clone sends anything to l.
		assertEquals("[loc:de]", events.toString());
		assertEquals("Januar", following.format(JAN_15));
		// The clone follows the current locale as well.
		assertEquals("Januar", copy.format(JAN_15));
		assertEquals("Januar", following.formatI18N(JAN_15));
		assertEquals("January", fixed.format(JAN_15));
		assertEquals("January", fixed.formatI18N(JAN_15));
	}

	@Test
	public void symbolsProxyMonthsFollowTheLanguage() {
		Translator.getTranslator().setCurrentLocale(Locale.ENGLISH);
		DateFormatSymbolsProxy symbols = new DateFormatSymbolsProxy();
		assertEquals("January", symbols.getMonths()[0]);
		Translator.getTranslator().setCurrentLocale(Locale.GERMAN);
		assertEquals("Januar", symbols.getMonths()[0]);
	}

	@Test
	public void decimalProxyFormatsAndClones() {
		DecimalFormatProxy proxy = new DecimalFormatProxy("#,##0.00", Locale.US);
		assertEquals("1,234.50", proxy.format(1234.5));
		DecimalFormatProxy copy = (DecimalFormatProxy)proxy.clone();
		// The clone has its own NumberFormat, so setting three fraction digits on it leaves the
		// original at two.
		assertNotSame(proxy.getNumberFormat(), copy.getNumberFormat());
		copy.setMinimumFractionDigits(3);
		assertEquals("1,234.500", copy.format(1234.5));
		assertEquals("1,234.50", proxy.format(1234.5));
	}

	@Test
	public void styledProxyFollowsTheLanguage() {
		Translator.getTranslator().setCurrentLocale(Locale.ENGLISH);
		DateFormatProxy proxy = DateFormatProxy.getDateInstance(1 /* DateFormat.LONG */);
		assertTrue(proxy.format(JAN_15).contains("January"));
		Translator.getTranslator().setCurrentLocale(Locale.GERMAN);
		// The trailing space separates the German Januar from the English January, which also
		// contains it.
		assertTrue(proxy.format(JAN_15).contains("Januar "));
	}
}
