package so.i18n;

import java.util.Locale;

import org.junit.rules.ExternalResource;

/**
 * Gives the Translator its current locale back after each test.
 */
public class CurrentLocaleRule extends ExternalResource {

	private Locale saved;

	protected void before() {
		// The tests change the Translator's current locale. Restoring it after each test keeps
		// that change from reaching the next one.
		saved = Translator.getTranslator().getCurrentLocale();
	}

	protected void after() {
		Translator.getTranslator().setCurrentLocale(saved);
	}
}
