/*
 * Wraps a DateFormatSymbols and keeps it in step with the application language. The no-argument
 * constructor builds symbols for Translator's current locale and then clears the stored locale. A
 * null stored locale marks the proxy as following later language changes, while an explicit locale
 * pins it. On an adopted change, fresh symbols are built and every cached array is dropped.
 * Getters fill their cache lazily from the wrapped symbols, and setters write to both the cache
 * and the wrapped symbols. Values set through setters are therefore replaced at the next language
 * change.
 */
package so.swing.i18n.format;

import java.text.DateFormatSymbols;
import java.util.Locale;

import so.i18n.Translator;

/**
 * The Class DateFormatSymbolsProxy.
 */
public class DateFormatSymbolsProxy extends AbstractProxyFormatObject implements Cloneable
{
	private DateFormatSymbols dateFormat;
	/**
	 * Null means the proxy follows language changes; non-null pins it to that locale.
	 */
	private Locale locale;
	/**
	 * Instantiates a new date format symbols proxy.
	 */
	public DateFormatSymbolsProxy(){
		this(Translator.getTranslator().getCurrentLocale());
		// The symbols are still built for the current locale; clearing the field only switches on
		// following.
		locale = null;
	}
	/**
	 * Instantiates a new date format symbols proxy.
	 *
	 * @param locale the locale
	 */
	public DateFormatSymbolsProxy(Locale locale){
		dateFormat = new DateFormatSymbols(locale);
		this.locale = locale;
	}
	/**
	 * Gets the date format symbols.
	 *
	 * @return the date format symbols
	 */
	public DateFormatSymbols getDateFormatSymbols(){
		return this.dateFormat;
	}
	protected boolean changedLocale(Locale newLocale){
		if( locale!=null ){
			return false;
		}
		DateFormatSymbols symbols = new DateFormatSymbols(newLocale);
		dateFormat = symbols;

		// The caches are cleared so that each getter reads the new symbols on its next call
		// instead of returning the previous language's arrays.
		eras = null;
		months = null;
		shortMonths = null;
		weekdays = null;
		shortWeekdays = null;
		ampms = null;
		zoneStrings = null;
		return true;
	}

	private String[] eras = null;
	private String[] months = null;
	private String[] shortMonths = null;
	private String[] weekdays = null;
	private String[] shortWeekdays = null;
	private String[] ampms = null;
	private String[][] zoneStrings = null;
	public String[] getEras() {
		// After the first call, the same array instance is returned until a setter or a language
		// change replaces it.
		if( eras==null ){
			eras = dateFormat.getEras();
		}
		return eras;
	}
	public void setEras(String[] newEras) {
		// The cache and the wrapped symbols are both updated so that getters and the wrapped
		// object agree.
		eras = newEras;
		dateFormat.setEras(newEras);
	}
	public String[] getMonths() {
		if( months==null ){
			months = dateFormat.getMonths();
		}
		return months;
	}
	public void setMonths(String[] newMonths) {
		months = newMonths;
		dateFormat.setMonths(newMonths);
	}
	public String[] getShortMonths() {
		if( shortMonths==null ){
			shortMonths = dateFormat.getShortMonths();
		}
		return shortMonths;
	}
	public void setShortMonths(String[] newShortMonths) {
		shortMonths = newShortMonths;
		dateFormat.setShortMonths(newShortMonths);
	}
	public String[] getWeekdays() {
		if( weekdays==null ){
			weekdays = dateFormat.getWeekdays();
		}
		return weekdays;
	}
	public void setWeekdays(String[] newWeekdays) {
		weekdays = newWeekdays;
		dateFormat.setWeekdays(newWeekdays);
	}
	public String[] getShortWeekdays() {
		if( shortWeekdays==null ){
			shortWeekdays = dateFormat.getShortWeekdays();
		}
		return shortWeekdays;
	}
	public void setShortWeekdays(String[] newShortWeekdays) {
		shortWeekdays = newShortWeekdays;
		dateFormat.setShortWeekdays(newShortWeekdays);
	}
	public String[] getAmPmStrings() {
		if( ampms==null ){
			ampms = dateFormat.getAmPmStrings();
		}
		return ampms;
	}
	public void setAmPmStrings(String[] newAmpms) {
		ampms = newAmpms;
		dateFormat.setAmPmStrings(newAmpms);
	}
	public String[][] getZoneStrings() {
		if( zoneStrings==null ){
			zoneStrings = dateFormat.getZoneStrings();
		}
		return zoneStrings;
	}
	public void setZoneStrings(String[][] newZoneStrings) {
		zoneStrings = newZoneStrings;
		dateFormat.setZoneStrings(newZoneStrings);
	}
	public String getLocalPatternChars() {
		return dateFormat.getLocalPatternChars();
	}
	public void setLocalPatternChars(String newLocalPatternChars) {
		dateFormat.setLocalPatternChars(newLocalPatternChars);
	}
	public Object clone(){
		try{
			DateFormatSymbolsProxy other = (DateFormatSymbolsProxy) super.clone();
			// Only the wrapped symbols are cloned; the cached arrays are shared by reference with
			// the original until one side refills or resets them.
			other.dateFormat = (DateFormatSymbols) dateFormat.clone();
			return other;
		}catch( CloneNotSupportedException e ){
			// The class implements Cloneable, so this exception is not expected here and is turned
			// into an InternalError.
			throw new InternalError();
		}
	}
	public int hashCode(){
		return dateFormat.hashCode();
	}
	public boolean equals(Object obj){
		if( this==obj ){
			return true;
		}
		if( dateFormat==null ){
			return false;
		}
		if( obj instanceof DateFormatSymbolsProxy ){
			return dateFormat.equals(((DateFormatSymbolsProxy) obj).dateFormat);
		}
		// A proxy also compares equal to a plain DateFormatSymbols that equals its wrapped
		// symbols, matching hashCode, which uses the wrapped hash.
		return dateFormat.equals(obj);
	}

}
