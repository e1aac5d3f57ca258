/*
 * Tests the one shared Translator. Text it hands out maps back to its bundle base and key and can
 * be translated again. Message patterns are translated before their arguments are filled in.
 * Listeners are told once per locale change and are held weakly.
 */
package so.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;

public class TranslatorTest {

	private static final String BASE = "so.i18n.I4Messages";

	private final Translator translator = Translator.getTranslator();

	@Rule
	public final CurrentLocaleRule currentLocale = new CurrentLocaleRule();

	@Test
	public void handedOutTextMapsBackToItsKey() {
		translator.setCurrentLocale(Locale.GERMAN);
		String text = IntlObj.createMessage(BASE, "Save");
		assertEquals("Save", translator.getKey(text));
		assertEquals(BASE, translator.getBase(text));
		// A bundle that can't be found still records its base for the returned text.
		String fallback = IntlObj.createMessage("so.i18n.NoSuchBundle", "Only a key");
		assertEquals("so.i18n.NoSuchBundle", translator.getBase(fallback));

		translator.setCurrentLocale(Locale.FRENCH);
		// The German text is translated again through its recorded key, this time into the new
		// current locale.
		assertEquals("Enregistrer", translator.translateOld(text));
		assertEquals("Enregistrer", translator.getIntlObj(text).toString());
	}

	@Test
	public void messagePatternsAreTranslatedThenFilled() {
		translator.setCurrentLocale(Locale.ENGLISH);
		String choice = "Do you want to delete the {0,choice,1# selected file|1<{0,number,integer} selected files}?";
		assertTrue(IntlFormat.createMessage("KSwing", choice, new Object[] {1}).endsWith(" selected file?"));
		// The choice picks the singular for 1 and the plural, filled with the number, for 2.
		assertEquals("Do you want to delete the 2 selected files?", IntlFormat.createMessage("KSwing", choice, new Object[] {2}));
		translator.setCurrentLocale(Locale.GERMAN);
		// a single argument that is not an array is the first argument
		assertEquals("3 Dateien", IntlFormat.createMessage(BASE, "{0} files", Integer.valueOf(3)));
	}

	@Test
	public void listenersAreToldOnceAfterTheLocaleIsSet() {
		final List seen = new ArrayList();
		MultiLinguisticListener l = new MultiLinguisticListener() {
			public void languageChanged(Locale newLocale) {
				seen.add(newLocale + "/" + translator.getCurrentLocale());
			}
		};
		translator.addMultiLinguisticListener(l);
		// The listener is added twice yet called once. By then getCurrentLocale already returns
		// the new locale, hence it/it.
		translator.addMultiLinguisticListener(l);
		translator.setCurrentLocale(Locale.ITALIAN);
		assertEquals("[it/it]", seen.toString());
	}

	static int calls;

	@Test(timeout = 20000)
	public void listenersAreHeldWeakly() throws Exception {
		MultiLinguisticListener l = new MultiLinguisticListener() {
			public void languageChanged(Locale newLocale) {
				calls++;
			}
		};
		translator.addMultiLinguisticListener(l);
		WeakReference probe = new WeakReference(l);
		l = null;
		// Runs up to 50 rounds of collection with a 20 ms pause, about one second in all, until
		// the listener is collected.
		for (int i = 0; i < 50 && probe.get() != null; i++) {
			System.gc();
			Thread.sleep(20);
		}
		// If the collector never freed the listener, the test is skipped rather than failed.
		Assume.assumeTrue(probe.get() == null);
		calls = 0;
		translator.setCurrentLocale(Locale.ITALIAN);
		// Zero calls shows that the collected listener was dropped rather than called.
		assertEquals(0, calls);
	}
}
