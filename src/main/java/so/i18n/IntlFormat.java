package so.i18n;

import java.text.MessageFormat;

/**
 * Translated message patterns filled in with java.text.MessageFormat.
 */
public class IntlFormat {

	private IntlFormat() {
	}

	/**
	 * Translates a pattern in the current locale and formats the arguments into it.
	 * @param base the base name of the resource bundle
	 * @param pattern the pattern, used as translation key; may be null
	 * @param args the argument array when it is an Object[], else the single argument
	 * @return the formatted message, null for a null pattern
	 */
	public static String createMessage(String base, String pattern, Object args) {
		String translated = IntlObj.createMessage(base, pattern);
		if (translated == null) {
			return null;
		}
		// A lone argument, null included, becomes a one-element array, so "{0}" shows it; an
		// Object[] is taken as the whole argument list.
		Object[] arguments = args instanceof Object[] ? (Object[])args : new Object[] {args};
		// The current locale is taken at each call, so numbers and dates in the arguments follow
		// the language too.
		MessageFormat format = new MessageFormat(translated, Translator.getTranslator().getCurrentLocale());
		return format.format(arguments);
	}
}
