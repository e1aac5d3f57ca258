package so.swing.actions;

import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

import so.i18n.MultiLinguisticListener;
import so.i18n.Translator;

/**
 * Abstract action for multilinguisticity support.
 * 
 * LngAction registers to Translator as MultiLinguisticListener automatically.
 * 
 * 
 */

public abstract class LngAction extends AbstractAction implements
		MultiLinguisticListener {
	private static final long serialVersionUID = -7701036142902989102L;

	/**
	 * Every constructor registers this action with the shared Translator so that languageChanged
	 * reaches it.
	 */
	public LngAction() {
		registerMLL();
	}

	public LngAction(String name) {
		super(name);
		registerMLL();
	}

	public LngAction(String name, Icon icon) {
		super(name, icon);
		registerMLL();
	}

	private void registerMLL() {
		Translator.getTranslator().addMultiLinguisticListener(this);
	}

	/**
	 * Internal method to translate property value contained under "key".
	 * 
	 * It works only for String values.
	 * 
	 * @param key
	 *            key of property to be translated
	 */
	protected void translate(String key) {
		Object val = getValue(key);
		// Non-String values, and null for an unset key, are left alone.
		if (val instanceof String) {
			String nval = Translator.getTranslator().translateOld((String) val);
			// Reference comparison: putValue, which fires a property change, runs only when
			// translateOld returns a different object.
			if (val != nval)
				putValue(key, nval);
		}
	}

	/**
	 * Internal method to translate property values under several keys.
	 * 
	 * @param keys
	 *            array of keys to be translated.
	 */
	protected void translate(String[] keys) {
		// A null array is ignored.
		if (keys == null)
			return;
		for (int i = 0; i < keys.length; i++)
			translate(keys[i]);
	}

	/**
	 * Translates the name and the descriptions of this action.<br>
	 * 
	 * Override as needed.
	 */
	@Override
	public void languageChanged(Locale newLocale) {
		translate(new String[] { Action.NAME, Action.SHORT_DESCRIPTION,
				Action.LONG_DESCRIPTION });
	}
}
