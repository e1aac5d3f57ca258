package so.swing.i18n.format;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import so.i18n.DateFormatFactory;
import so.i18n.IntlDateFormat;
import so.i18n.Translator;
import so.util.nshaper.NumericalShape;
import so.util.nshaper.NumericalShapeProvider;
import so.util.nshaper.NumericalShaperDateFormat;

/**
 * The Class DateFormatProxy offer internationalized DateFormat class. <br>
 * Information about the default(null) Locale is Translator <br>
 */
public class DateFormatProxy extends AbstractProxyFormatObject implements Cloneable, NumericalShapeProvider
{
	private SimpleDateFormat formatter;
	private int dateStyle = -1;
	private int timeStyle = -1;
	private Locale locale;
	private String pattern = null;
	private CalendarProxy calendar = null;
	/**
	 * Instantiates a new DateFormatProxy. <br>
	 * Translator's Default Locale is set.
	 */
	public DateFormatProxy(){
		this( DateFormat.SHORT,
			  DateFormat.SHORT,
			  Translator.getTranslator().getCurrentLocale() );
		// Cleared after delegation so the proxy counts as following the translator; a fixed locale
		// makes changedLocale ignore language changes.
		locale = null;
	}
	/**
	 * Instantiates a new DateFormatproxy.<br>
	 * Translator's Default Locale is set.
	 *
	 * @param pattern string of defined format pattern
	 * @see SimpleDateFormat
	 */
	public DateFormatProxy(String pattern){
		this( pattern,
			  Translator.getTranslator().getCurrentLocale() );
		this.pattern = pattern;
		// Same reset as above: the pattern instance follows the translator's locale.
		locale = null;
	}
	/**
	 * Instantiates a new DateFormatProxy.
	 *
	 * @param pattern string of defined format pattern
	 * @param loc the loc
	 * @see SimpleDateFormat
	 */
	public DateFormatProxy(String pattern,Locale loc){
		this.pattern = pattern;
		locale = loc;
		formatter = DateFormatFactory.getPatternInstance(pattern,loc);
	}
	/**
	 * Instantiates a new DateFormatproxy. <br>
	 * Translator's Default Locale is set.
	 *
	 * @param dateStyle the date style
	 * @param timeStyle the time style
	 */
	public DateFormatProxy(int timeStyle, int dateStyle){
		this( timeStyle,
			  dateStyle,
			  Translator.getTranslator().getCurrentLocale() );
		locale = null;
	}
	/**
	 * Instantiates a new DateFormatproxy.<br>
	 *
	 * @param dateStyle the date style
	 * @param timeStyle the time style
	 * @param loc the loc
	 */
	public DateFormatProxy(int timeStyle, int dateStyle, Locale loc)
	{
		this.dateStyle = dateStyle;
		this.timeStyle = timeStyle;
		locale = loc;
		// A negative style means that part is omitted; both negative is rejected.
		if( dateStyle>=0 && timeStyle>=0 ){
			// Both a date and time part.
			formatter = DateFormatFactory.getDateTimeInstance(dateStyle,timeStyle,loc);
		}else if( dateStyle>=0 ){
			// Date only.
			formatter = DateFormatFactory.getDateInstance(dateStyle,loc);
		}else if( timeStyle>=0 ){
			// Time only
			formatter = DateFormatFactory.getTimeInstance(timeStyle,loc);
		}else{
			throw new IllegalArgumentException("Illegal date style "+dateStyle+" and time style "+timeStyle);
		}
	}
	public static DateFormatProxy getTimeInstance(){
		// Arguments are (timeStyle, dateStyle), so -1 here drops the date part.
		return new DateFormatProxy(DateFormat.MEDIUM,-1);
	}
	public static DateFormatProxy getTimeInstance(int style){
		return new DateFormatProxy(style,-1);
	}
	public static DateFormatProxy getTimeInstance(int style,Locale aLocale){
		// A null locale falls back to the translator-following instance instead of a fixed one.
		if( aLocale==null ){
			return getTimeInstance(style);
		}
		return new DateFormatProxy(style,-1,aLocale);
	}
	public static DateFormatProxy getDateInstance(){
		return new DateFormatProxy(-1,DateFormat.MEDIUM);
	}
	public static DateFormatProxy getDateInstance(int style){
		return new DateFormatProxy(-1,style);
	}
	public static DateFormatProxy getDateInstance(int style,Locale aLocale){
		if( aLocale==null ){
			return getDateInstance(style);
		}
		return new DateFormatProxy(-1,style,aLocale);
	}
	public static DateFormatProxy getDateTimeInstance(){
		return new DateFormatProxy(DateFormat.MEDIUM,DateFormat.MEDIUM);
	}
	public static DateFormatProxy getDateTimeInstance(int dateStyle,int timeStyle){
		// Parameter order is swapped to match the (timeStyle, dateStyle) constructor.
		return new DateFormatProxy(timeStyle,dateStyle);
	}
	public static DateFormatProxy getDateTimeInstance(int dateStyle,int timeStyle,Locale aLocale){
		if( aLocale==null ){
			return getDateTimeInstance(dateStyle,timeStyle);
		}
		return new DateFormatProxy(timeStyle,dateStyle,aLocale);
	}
	public static DateFormatProxy getInstance(){
		return getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT);
	}
	public SimpleDateFormat getDateFormat(){
		return formatter;
	}
	protected boolean changedLocale(Locale newLocale){
		// Instances built with an explicit locale keep it; returning false also skips setLoc and
		// its events.
		if( locale!=null ){
			return false;
		}
		SimpleDateFormat sdf = null;
		// Pattern takes precedence over styles, mirroring formatI18N.
		if( pattern!=null ){
			sdf = DateFormatFactory.getPatternInstance(pattern,newLocale);
		}else if( dateStyle!=-1 && timeStyle!=-1 ){
			sdf = DateFormatFactory.getDateTimeInstance(dateStyle,timeStyle,newLocale);
		}else if( dateStyle!=-1 ){
			sdf = DateFormatFactory.getDateInstance(dateStyle,newLocale);
		}else if( timeStyle!=-1 ){
			sdf = DateFormatFactory.getTimeInstance(timeStyle,newLocale);
		}
		// Cached calendar is dropped since it belonged to the old formatter.
		calendar = null;
		formatter = sdf;
		formatter.getDateFormatSymbols();
		return true;
	}
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition fieldPosition){
		return formatter.format(obj,toAppendTo,fieldPosition);
	}
	public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition){
		return formatter.format(date,toAppendTo,fieldPosition);
	}
	public String formatI18N(Date date){
		IntlDateFormat format = null;
		// Only translator-following instances use IntlDateFormat; fixed-locale ones format with
		// their own formatter.
		if( locale==null ){
			if( pattern!=null ){
				format = new IntlDateFormat(pattern);
			}else if( dateStyle!=-1 && timeStyle!=-1 ){
				format = IntlDateFormat.getDateTimeInstance(dateStyle,timeStyle);
			}else if( dateStyle!=-1 ){
				format = IntlDateFormat.getDateInstance(dateStyle);
			}else if( timeStyle!=-1 ){
				format = IntlDateFormat.getTimeInstance(timeStyle);
			}
		}
		// If no IntlDateFormat was chosen, plain format(date) is used.
		return format!=null ? format.intlFormat(date) : this.format(date);
	}
	public String format(Date date){
		return formatter.format(date);
	}
	public Date parse(String text) throws ParseException{
		return formatter.parse(text);
	}
	public Date parse(String text, ParsePosition pos){
		return formatter.parse(text,pos);
	}
	public Object parseObject(String source, ParsePosition pos){
		return formatter.parseObject(source,pos);
	}
	public void setCalendar(Calendar newCalendar){
		calendar = null;
		formatter.setCalendar(newCalendar);
	}
	public Calendar getCalendar(){
		return formatter.getCalendar();
	}
	public void setNumberFormat(NumberFormat newNumberFormat){
		formatter.setNumberFormat(newNumberFormat);
	}
	public NumberFormat getNumberFormat(){
		return formatter.getNumberFormat();
	}
	public void setTimeZone(TimeZone zone){
		formatter.setTimeZone(zone);
	}
	public TimeZone getTimeZone(){
		return formatter.getTimeZone();
	}
	public void setLenient(boolean lenient){
		formatter.setLenient(lenient);
	}
	public boolean isLenient(){
		return formatter.isLenient();
	}
	public int hashCode(){
		return formatter.hashCode();
	}
	public boolean equals(Object obj){
		if( this==obj ){
			return true;
		}
		if( formatter==null ){
			return false;
		}
		if( obj instanceof DateFormatProxy ){
			return formatter.equals(((DateFormatProxy)obj).formatter);
		}
		return formatter.equals(obj);
	}
	public Object clone(){
		try{
			DateFormatProxy other = (DateFormatProxy)super.clone();
			// The formatter is deep-copied so the clone's settings change independently; styles,
			// pattern and locale stay shared.
			other.formatter = (SimpleDateFormat) formatter.clone();
			return other;
		}catch( CloneNotSupportedException e ){
			e.printStackTrace();
			throw new InternalError();
		}
	}
	public void set2DigitYearStart(Date startDate){
		formatter.set2DigitYearStart(startDate);
	}
	public Date get2DigitYearStart(){
		return formatter.get2DigitYearStart();
	}
	/**
	 * Returns a pattern string describing this date format.
	 * @return a pattern string describing this date format.
	 */
	public String toPattern() {
		return formatter.toPattern();
	}
	/**
	 * Returns a localized pattern string describing this date format.
	 * In most cases, this method returns the same thing as the toPattern
	 * method.
	 * However, some Japanese and Korean locales may use alternate characters
	 * to represent year, month, day, hour, or second.
	 *
	 * @return a pattern string describing this date format, translated into
	 * the desired locale
	 */
	public String toLocalizedPattern() {
		return formatter.toLocalizedPattern();
	}
	/**
	 * Apply the given pattern to this date format.
	 * @param pattern the new date and time pattern for this date format
	 * @exception IllegalArgumentException if the information
	 * in the new pattern string cannot be applied.
	 */
	public void applyPattern(String pattern) {
		formatter.applyPattern(pattern);
	}
	/**
	 * Apply the given localized pattern to this date format. For most
	 * locales, this is the same thing as applyPattern. However, some
	 * Japanese and Korean locales may need to map Roman characters
	 * to other characters describing date and time information.
	 *
	 * @param pattern the new localized date and time pattern for this date format
	 * @exception IllegalArgumentException if the information
	 * in the new pattern string cannot be applied.
	 */
	public void applyLocalizedPattern(String pattern) {
		formatter.applyLocalizedPattern(pattern);
	}
	/**
	 * Gets a copy of the date and time format symbols of this date format.
	 *
	 * @return the date and time format symbols of this date format
	 */
	public DateFormatSymbols getDateFormatSymbols() {
		return formatter.getDateFormatSymbols();
	}
	/**
	 * Sets the date and time format symbols of this date format.
	 *
	 * @param newFormatSymbols new date and time format symbols
	 */
	public void setDateFormatSymbols(DateFormatSymbols newFormatSymbols) {
		formatter.setDateFormatSymbols(newFormatSymbols);
	}
	public Locale getLocale(){
		return locale;
	}
	// Implementation of NumericalShapeProvider
	public NumericalShape getNumericalShape(){
		// Null when the formatter does not supply numerical shaping.
		return formatter!=null && formatter instanceof NumericalShaperDateFormat ?
			   ((NumericalShaperDateFormat)formatter).getNumericalShape() :
			   null;
	}
}
