/*
 * Checks the locale helpers behind the language chooser. The supported-language combo model is
 * built once and then re-read after the translator's current locale changes, so its names and
 * order follow the active language. The list of available locales must name both Armenian codes
 * "Armenian", without giving that name to Amharic. Items built from the same locale, including a
 * null one, must compare as equal.
 */
package so.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.DefaultComboBoxModel;

import org.junit.Rule;
import org.junit.Test;

import so.i18n.CurrentLocaleRule;
import so.i18n.Translator;

public class LocaleUtilTest {

	@Rule
	public final CurrentLocaleRule currentLocale = new CurrentLocaleRule();

	/**
	 * Casts entry i to LocaleItem, requires it to be a supported entry, and returns "locale=shown
	 * text" built from getLocale and toString, such as "fr=French".
	 */
	private static String item(DefaultComboBoxModel model, int i) {
		LocaleItem item = (LocaleItem)model.getElementAt(i);
		assertTrue(item.isSupport());
		return item.getLocale() + "=" + item;
	}

	@Test(timeout = 60000)
	public void supportedModelFollowsTheLanguage() {
		// English is set before the model is built. In English the expected order is fr then de,
		// and in German it is de then fr, so the position of each entry depends on the active
		// language.
		Translator.getTranslator().setCurrentLocale(Locale.ENGLISH);
		// setSupportedLng takes the matched codes out of the list it is given
		LocaleUtil.setSupportedLng(new ArrayList<String>(Arrays.asList("de", "fr")));
		DefaultComboBoxModel model = LocaleUtil.createSupportedModel();
		// Entry 0 is the default item with a null locale, so it is checked directly rather than
		// through item. Entry 3 is the first entry that is not marked as supported.
		assertNull(((LocaleItem)model.getElementAt(0)).getLocale());
		assertEquals("fr=French", item(model, 1));
		assertEquals("de=German", item(model, 2));
		assertFalse(((LocaleItem)model.getElementAt(3)).isSupport());

		// No new model is created here: the model built under English must now show German names
		// and the German order.
		Translator.getTranslator().setCurrentLocale(Locale.GERMAN);
		assertNull(((LocaleItem)model.getElementAt(0)).getLocale());
		assertEquals("de=Deutsch", item(model, 1));
		assertEquals("fr=Franz\u00f6sisch", item(model, 2));
	}

	@Test(timeout = 60000)
	public void armenianIsHyNotAmharic() {
		// the fixed entries are named the same in every language; the JDK names the others
		int armenian = 0;
		for (LocaleItem item : LocaleUtil.getAvailableLocaleItems()) {
			Locale l = item.getLocale();
			// Both the bare "hy" locale and "hy" with country ARM are counted, and exactly two
			// matches are expected.
			if (l.equals(new Locale("hy")) || l.equals(new Locale("hy", "ARM"))) {
				assertEquals("Armenian", item.getDisplayLanguage());
				armenian++;
			} else if (l.getLanguage().equals("am")) {
				assertFalse("Armenian".equals(item.getDisplayLanguage()));
			}
		}
		assertEquals(2, armenian);
	}

	@Test
	public void itemsOfTheSameLocaleCompareEqual() {
		// the default item, a language without country, and a country without variant
		for (Locale l : new Locale[] {null, Locale.FRENCH, Locale.FRANCE}) {
			// Each case compares an item with itself and with a separately built twin; a null
			// locale must also give 0 rather than fail.
			LocaleItem item = new LocaleItem(l, false, Locale.ENGLISH);
			assertEquals(0, item.compareTo(item));
			assertEquals(0, item.compareTo(new LocaleItem(l, false, Locale.ENGLISH)));
		}
	}
}
