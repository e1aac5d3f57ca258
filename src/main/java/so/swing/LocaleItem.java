package so.swing;

import java.io.Serializable;
import java.util.Locale;

import so.i18n.IntlObj;

/**
 * Contains and handle Locale object. It displays 1 string translated according to a given locale and comparable to other LocaleItem objects.
 * 
 */
public class LocaleItem implements Comparable, Serializable {

	/** Main locale */
	private Locale locale = null;

	/** Language display name */
	private String displayLanguage = null;

	/** Country display name */
	private String displayCountry = null;

	/** Variant display name */
	private String displayVariant = null;

	/** Accumulator of toString */
	private String toPrint = null;

	/** Flag representing Supported or not */
	private boolean supported = false;

	/**
	 * Creates the LocaleItem from a Locale object
	 * 
	 * @param locale
	 *            Locale from which LocaleItem is created. Could be null. In that case this LocaleItem represents the default Locale.
	 */
	public LocaleItem(Locale locale, boolean supported, Locale inLocale) {
		this.locale = locale;
		this.supported = supported;
		init(inLocale);
	}

	/**
	 * Returns string describing the locale's language localized to given Locale
	 * 
	 * @param inLocale
	 *            the Locale in which translation is done
	 * @return the display String for the language in the given Locale
	 */
	protected String getDisplayLanguage(Locale inLocale) {
		Locale locale = this.locale;
		if (locale == null) {
			// A null locale means the item stands for whatever default is in effect at the time of
			// the call.
			locale = Locale.getDefault();
		}
		return locale.getDisplayLanguage(inLocale);
	}

	/**
	 * Returns string describing the locale's country localized to given Locale
	 * 
	 * @param inLocale
	 *            the Locale in which translation is done
	 * @return the display String for the country in the given Locale
	 */
	protected String getDisplayCountry(Locale inLocale) {
		Locale locale = this.locale;
		if (locale == null) {
			locale = Locale.getDefault();
		}
		return locale.getDisplayCountry(inLocale);
	}

	/**
	 * Returns string describing the locale's variant localized to given Locale
	 * 
	 * @param inLocale
	 *            the Locale in which translation is done
	 * @return the display String for the variant in the given Locale
	 */
	protected String getDisplayVariant(Locale inLocale) {
		Locale locale = this.locale;
		if (locale == null) {
			locale = Locale.getDefault();
		}
		return locale.getDisplayVariant(inLocale);
	}

	/**
	 * Returns string describing the locale's language in which it has been translated
	 * 
	 * @return the display String for the language
	 */
	public String getDisplayLanguage() {
		return displayLanguage;
	}

	/**
	 * Returns string describing the locale's country in which it has been translated
	 * 
	 * @return the display String for the country
	 */
	public String getDisplayCountry() {
		return displayCountry;
	}

	/**
	 * Returns string describing the locale's variant in which it has been translated
	 * 
	 * @return the display String for the variant
	 */
	public String getDisplayVariant() {
		return displayVariant;
	}

	/**
	 * Initialization of object. Re-initialze all other display fields in a given Locale
	 * 
	 * @param inLocale
	 *            the Locale in which translation for all fields is done
	 */
	public void init(Locale inLocale) {
		Locale locale = this.locale;
		if (locale == null) {
			locale = Locale.getDefault();
		}
		displayLanguage = getDisplayLanguage(inLocale);
		displayCountry = getDisplayCountry(inLocale);
		displayVariant = getDisplayVariant(inLocale);

		StringBuffer sb = new StringBuffer();
		// The default item is wrapped as "Default language (...)" and translated through the
		// Desktop messages.
		if (this.locale == null) {
			sb.append(lng("Default language")).append(" (");
		}
		sb.append(displayLanguage);
		String s = locale.getCountry();
		// The country is shown only when the locale has one, and the variant only when a country
		// is present, for example "English | United States".
		if (s != null && s.length() > 0) {
			sb.append(" | ").append(displayCountry);
			s = locale.getVariant();
			if (s != null && s.length() > 0) {
				sb.append(" | ").append(displayVariant);
			}
		}
		if (this.locale == null) {
			sb.append(")");
		}
		// toString returns this cached text, so init must run again after the default locale or
		// the display locale changes.
		toPrint = sb.toString();

	}

	/**
	 * @return Returns the locale.
	 * @uml.property name="locale"
	 */
	public Locale getLocale() {
		return locale;
	}

	/**
	 * @return Returns the supported.
	 * @uml.property name="supported"
	 */
	public boolean isSupport() {
		return supported;
	}

	/**
	 * Gets the String representation of this object
	 * 
	 * @return String print of this object
	 */
	public String toString() {
		return toPrint;
	}

	/**
	 * Compares this object with the specified object for order. Returns a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object.
	 * 
	 * @param obj
	 *            object to be compared
	 * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object
	 */
	public int compareTo(Object obj) {
		if (obj instanceof LocaleItem) {
			LocaleItem other = (LocaleItem) obj;
			// Null-locale items sort first; two null items are equal.
			if (this.locale == null) { // First = null ---> -1
				return other.locale == null ? 0 : -1;
			}
			if (other.locale == null) { // Second = null ---> 1
				return 1;
			}
			// Supported locales sort before unsupported ones, and then by translated language,
			// country and variant.
			if (supported && !other.supported) { // Firsty supported
				return -1;
			}
			if (!supported && other.supported) { // Lastly supported
				return 1;
			}
			String s1 = displayLanguage;
			String s2 = other.displayLanguage;
			int retval = s1.compareTo(s2);
			if (retval == 0) {
				s1 = locale.getCountry();
				s2 = other.locale.getCountry();
				// When only one side has a country, the side that has one sorts after the other; when
				// neither has one, the locale codes decide, so only items of equal locales are equal.
				if (s1 != null && s2 != null && s1.length() > 0 && s2.length() > 0) {
					s1 = displayCountry;
					s2 = other.displayCountry;
					retval = s1.compareTo(s2);
					if (retval == 0) {
						s1 = locale.getVariant();
						s2 = other.locale.getVariant();
						if (s1 != null && s2 != null && s1.length() > 0 && s2.length() > 0) {
							s1 = displayVariant;
							s2 = other.displayVariant;
							retval = s1.compareTo(s2);
						} else if (s1 != null && s1.length() != 0) {
							retval = 1;
						} else if (s2 != null && s2.length() != 0) {
							retval = -1;
						} else {
							retval = locale.toString().compareTo(other.locale.toString());
						}
					}
				} else if (s1 != null && s1.length() != 0) {
					retval = 1;
				} else if (s2 != null && s2.length() != 0) {
					retval = -1;
				} else {
					retval = locale.toString().compareTo(other.locale.toString());
				}
			}
			return retval;
		}
		return -1;
	}

	/**
	 * Returns a hash code value for this object.
	 * @return A hash code value for this object.
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// The constant keeps equal null-locale items hashing alike, which matches equals treating
		// two null locales as equal.
		return locale == null ? 0x12345678 : locale.hashCode();
	}

	/**
	 * Indicates whether some other object is "equal to" this one.
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		// Equality looks only at the locale, while compareTo also weighs supported and display
		// names, so the two can disagree.
		if (obj instanceof LocaleItem) {
			LocaleItem other = (LocaleItem) obj;
			if (other.locale == null) {
				return locale == null;
			} else {
				return other.locale.equals(locale);
			}
		}
		return false;
	}

	/** Translator for this class messages */
	private static String lng(String property) {
		return IntlObj.createMessage("Desktop", property);
	}
}
