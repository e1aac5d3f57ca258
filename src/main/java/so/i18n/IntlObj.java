package so.i18n;

/**
 * A translatable text: the key and the base name of the resource bundle that translates it.
 */
public class IntlObj {

	private final String base;
	private final String key;

	/**
	 * @param base the base name of the resource bundle
	 * @param key the key, which is also the default translation
	 */
	public IntlObj(String base, String key) {
		this.base = base;
		this.key = key;
	}

	/**
	 * Translates a key in the Translator's current locale.
	 * @param base the base name of the resource bundle
	 * @param key the key, may be null
	 * @return the translation, the key itself when the bundle or the key is missing, null for a
	 *         null key
	 */
	public static String createMessage(String base, String key) {
		// Returns before the translator is asked, so a null key is never recorded as handed-out
		// text.
		if (key == null) {
			return null;
		}
		return Translator.getTranslator().translate(new IntlObj(base, key));
	}

	/**
	 * @return the base name of the resource bundle
	 */
	public String getBase() {
		return base;
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @return the translation in the current locale
	 */
	public String toString() {
		// Translates anew on each call, so the text follows the language current at that moment
		// and is recorded in the translator like any other.
		return Translator.getTranslator().translate(this);
	}
}
