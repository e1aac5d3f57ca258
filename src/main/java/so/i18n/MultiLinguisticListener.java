package so.i18n;

import java.util.Locale;

/**
 * Listener told by the Translator when the current language changes.
 */
public interface MultiLinguisticListener {

	/**
	 * Called after the Translator's current locale has been set.
	 * @param newLocale the new current locale
	 */
	void languageChanged(Locale newLocale);
}
