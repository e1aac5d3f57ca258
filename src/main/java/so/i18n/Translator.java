package so.i18n;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import so.util.WeakCollection;

/**
 * The process-wide translator. It holds the current language, translates keys through resource
 * bundles, remembers which base and key every text it handed out came from, and tells its
 * listeners when the language changes.
 */
public class Translator {

	private static final Translator translator = new Translator();

	/**
	 * volatile, so a locale set on one thread is seen by translate and getCurrentLocale on others
	 * without a lock.
	 */
	private volatile Locale currentLocale = Locale.getDefault();

	/** Listeners, held weakly: their owners keep them alive. */
	private final WeakCollection listeners = new WeakCollection();

	/** Every text handed out, mapped to the base and key it was translated from. */
	private final Map texts = new HashMap();

	private Translator() {
	}

	/**
	 * @return the translator
	 */
	public static Translator getTranslator() {
		return translator;
	}

	/**
	 * @return the current locale, never null
	 */
	public Locale getCurrentLocale() {
		return currentLocale;
	}

	/**
	 * Sets the current locale, then calls languageChanged on every live listener in this thread.
	 * @param newLocale the new locale; null stands for Locale.getDefault()
	 */
	public void setCurrentLocale(Locale newLocale) {
		if (newLocale == null) {
			newLocale = Locale.getDefault();
		}
		// Set before any listener is told, so a listener that calls translate or translateOld gets
		// the new language.
		currentLocale = newLocale;
		// A snapshot, so listeners that register or are dropped while being told do not upset the
		// loop.
		List live = new ArrayList();
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				Object l = listeners.get(i);
				if (l != null) {
					live.add(l);
				}
			}
		}
		// Listeners run outside the lock, so other threads adding listeners do not wait on these
		// callbacks.
		for (int i = 0; i < live.size(); i++) {
			((MultiLinguisticListener)live.get(i)).languageChanged(newLocale);
		}
	}

	/**
	 * Adds a listener, held weakly; a listener already added is not added again.
	 * @param l the listener
	 */
	public void addMultiLinguisticListener(MultiLinguisticListener l) {
		synchronized (listeners) {
			// Slots of collected listeners read null; drop them so the list does not grow.
			while (listeners.contains(null)) {
				listeners.remove(null);
			}
			if (!listeners.contains(l)) {
				listeners.add(l);
			}
		}
	}

	/**
	 * @param text a text handed out by this translator
	 * @return the base and key it came from, null for unknown text or null
	 */
	public IntlObj getIntlObj(String text) {
		if (text == null) {
			return null;
		}
		synchronized (texts) {
			return (IntlObj)texts.get(text);
		}
	}

	/**
	 * @param text a text handed out by this translator
	 * @return the base name of its bundle, null for unknown text
	 */
	public String getBase(String text) {
		IntlObj obj = getIntlObj(text);
		return obj == null ? null : obj.getBase();
	}

	/**
	 * @param text a text handed out by this translator
	 * @return its key, null for unknown text
	 */
	public String getKey(String text) {
		IntlObj obj = getIntlObj(text);
		return obj == null ? null : obj.getKey();
	}

	/**
	 * Translates a base and key in the current locale and remembers the result.
	 * @param obj the base and key
	 * @return the translation, the key itself when the bundle or the key is missing
	 */
	public String translate(IntlObj obj) {
		String key = obj.getKey();
		if (key == null) {
			return null;
		}
		// Without a base the key itself is the text and no bundle is looked up.
		String text = key;
		if (obj.getBase() != null) {
			try {
				text = ResourceBundle.getBundle(obj.getBase(), currentLocale).getString(key);
			} catch (MissingResourceException e) {
				// no bundle or no such key: the key is the default translation
			}
		}
		synchronized (texts) {
			// Keyed by the translated text: two keys that give the same text share one entry, and
			// the one translated last is what getIntlObj and translateOld see.
			texts.put(text, obj);
		}
		return text;
	}

	/**
	 * Translates a text this translator handed out earlier again, in the current locale.
	 * @param text the text
	 * @return the new translation, or the same reference for unknown text
	 */
	public String translateOld(String text) {
		IntlObj obj = getIntlObj(text);
		// Any string may be passed; one this translator did not hand out comes back unchanged.
		return obj == null ? text : translate(obj);
	}
}
