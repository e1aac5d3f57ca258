package so.swing.i18n.format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;

import so.i18n.Translator;

/**
 * <p>A proxy class for DecimalFormat.</p>
 *
 */
public class DecimalFormatProxy extends AbstractProxyFormatObject implements Cloneable
{
    private static final int NUMBERSTYLE = 0;
    private static final int CURRENCYSTYLE = 1;
    private static final int PERCENTSTYLE = 2;
    private static final int SCIENTIFICSTYLE = 3;

    private DecimalFormat numberFormatter;

    private Locale locale;
    private String pattern;

    private DecimalFormatSymbols symbols;

    private int style = NUMBERSTYLE;

    /**
     * Creates the DecimalFormatProxy for the current default locale.
     */
    public DecimalFormatProxy() {
        // The delegated constructor records the locale, and clearing it afterwards marks this
        // instance as using the translator's current locale rather than an explicit one.
        this(Translator.getTranslator().getCurrentLocale());
        this.locale = null;
    }

    /**
     * Creates a DecimalFormatProxy for the given locale.
     *
     * @param locale the locale
     */
    public DecimalFormatProxy(Locale locale) {
        // The cast holds only while the locale's NumberFormat is a DecimalFormat; for any other
        // subclass it throws ClassCastException.
        numberFormatter = (DecimalFormat) NumberFormat.getInstance(locale);
        this.locale = locale;
    }

    /**
     * Creates a DecimalFormatProxy for the given pattern and the current default locale.
     *
     * @param pattern A non-localized pattern string.
     */
    public DecimalFormatProxy(String pattern) {
        this(pattern, Translator.getTranslator().getCurrentLocale());
        this.locale = null;
    }

    /**
     * Creates a DecimalFormatProxy for the given pattern and locale.
     *
     * @param pattern A non-localized pattern string.
     * @param locale the locale
     */
    public DecimalFormatProxy(String pattern, Locale locale) {
        // The symbols are built from the locale here and then cleared below, so that a null
        // symbols field means they came from the locale rather than from the caller.
        this(pattern, new DecimalFormatSymbols(locale), locale);
        this.symbols = null;
    }

    /**
     * Creates a DecimalFormatProxy for the given pattern and the current default locale.
     *
     * @param pattern A non-localized pattern string.
     * @param symbols the DecimalFormatSymbols to be used
     */
    public DecimalFormatProxy(String pattern, DecimalFormatSymbols symbols) {
        // The locale is needed only to fill the field; the formatter itself uses just the pattern
        // and the given symbols.
        this(pattern, symbols, Translator.getTranslator().getCurrentLocale());
        this.locale = null;
    }

    /**
     * Creates a DecimalFormatProxy for the given pattern, symbols and locale.
     *
     * @param pattern A non-localized pattern string.
     * @param symbols the DecimalFormatSymbols to be used
     * @param locale the locale
     */
    public DecimalFormatProxy(String pattern, DecimalFormatSymbols symbols, Locale locale)    {
        // DecimalFormat rejects an invalid pattern with IllegalArgumentException, so construction
        // fails before any field is set.
        numberFormatter = new DecimalFormat(pattern, symbols);
        this.pattern = pattern;
        this.locale = locale;
        this.symbols = symbols;
    }

    /**
     * Creates a DecimalFormatProxy for the given style based on the current default locale.
     *
     * @param style the style to be used
     */
    public DecimalFormatProxy(int style) {
        // As with the other default-locale constructors, the locale field is cleared after
        // delegation to mark it as taken from the translator.
        this(Translator.getTranslator().getCurrentLocale(),style);
        this.locale = null;
    }

    /**
     * Creates a DecimalFormatProxy for the given style.
     *
     * @param locale the locale
     * @param style the style to be used
     */
    public DecimalFormatProxy(Locale locale, int style) {
        this.locale = locale;
        this.style = style;
        // SCIENTIFICSTYLE and any other unknown value fall to the default branch, which leaves
        // numberFormatter null, so every delegating method then throws NullPointerException.
        switch(style) {
        case (NUMBERSTYLE):
            numberFormatter = (DecimalFormat)NumberFormat.getNumberInstance(locale);
            break;
        case (CURRENCYSTYLE):
            numberFormatter = (DecimalFormat)NumberFormat.getCurrencyInstance(locale);
            break;
        case (PERCENTSTYLE):
            numberFormatter = (DecimalFormat)NumberFormat.getPercentInstance(locale);
            break;
        default:
            break;
        }
    }

    /**
     * @return return a general DecimalFormatProxy
     */
    public static DecimalFormatProxy getInstance() {
        return new DecimalFormatProxy();
    }

    /**
     * @param inLocale the locale
     * @return a general DecimalFormatProxy for the given locale
     */
    public DecimalFormatProxy getInstance(Locale inLocale)  {
        return new DecimalFormatProxy(inLocale);
    }

    /**
     * @return return a DecimalFormatProxy for number formatting
     */
    public static DecimalFormatProxy getNumberInstance() {
        // This builds the same formatter as getInstance(): NumberFormat.getInstance and
        // getNumberInstance give the same result for a locale.
        return new DecimalFormatProxy();
    }

    /**
     * @param inLocale the locale
     * @return a DecimalFormatProxy for number formatting of the given locale
     */
    public DecimalFormatProxy getNumberInstance(Locale inLocale)    {
        return new DecimalFormatProxy(inLocale);
    }

    /**
     * @return return a DecimalFormatProxy for currency formatting
     */
    public static DecimalFormatProxy getCurrencyInstance() {
        return new DecimalFormatProxy(CURRENCYSTYLE);
    }

    /**
     * @param inLocale the locale
     * @return a DecimalFormatProxy for currency formatting of the given locale
     */
    public static DecimalFormatProxy getCurrencyInstance(Locale inLocale)   {
        return new DecimalFormatProxy(inLocale,CURRENCYSTYLE);
    }

    /**
     * @return return a DecimalFormatProxy for percentage formatting
     */
    public static DecimalFormatProxy getPercentInstance()   {
        return new DecimalFormatProxy(PERCENTSTYLE);
    }

    /**
     * @param inLocale the locale
     * @return return a DecimalFormatProxy for percentage formatting of the given locale
     */
    public static DecimalFormatProxy getPercentInstance(Locale inLocale) {
        return new DecimalFormatProxy(inLocale,PERCENTSTYLE);
    }

    /** {@inheritDoc} */
    protected boolean changedLocale(Locale newLocale)   {
        // Do not change default behaviour of formatter
        return false;
    }

    /**
     * @return the current formatter that is used.
     */
    public DecimalFormat getNumberFormat()  {
        // The live formatter is returned rather than a copy, so changes through it also change
        // this proxy.
        return numberFormatter;
    }


    ///////////////////////////////////////////////////////////////////////////////////
    // General overriden methods.
    ///////////////////////////////////////////////////////////////////////////////////

    /**
     * @param number the object to format
     * @param toAppendTo where the text is to be appended
     * @param pos On input: an alignment field, if desired. On output: the
     *      offsets of the alignment field
     * @return the formatted StringBuffer
     */
    public StringBuffer format(Object number,
                               StringBuffer toAppendTo,
                               FieldPosition pos) {
        return numberFormatter.format(number, toAppendTo, pos);
    }

    /**
     * @param source the string to parse
     * @param parsePosition the parsing position
     * @return the parsed Object
     */
    public Object parseObject(String source, ParsePosition parsePosition) {
        return numberFormatter.parseObject(source, parsePosition);
    }

    /**
     * @param number the double to format
     * @return the formatted String
     */
    public String format(double number) {
        return numberFormatter.format(number);
    }

    /**
     * @param number the long to format
     * @return the formatted String
     */
    public String format(long number) {
        return numberFormatter.format(number);
    }

    /**
     * @param number the double to format
     * @param toAppendTo the resulting String will be appended here
     * @param pos On input: an alignment field, if desired. On output: the
     *      offsets of the alignment field
     * @return the formatted StringBuffer
     */
    public StringBuffer format(double number,
                               StringBuffer toAppendTo,
                               FieldPosition pos) {
        return numberFormatter.format(number, toAppendTo, pos);
    }

    /**
     * @param number the long to format
     * @param toAppendTo the resulting String will be appended here
     * @param pos On input: an alignment field, if desired. On output: the
     *      offsets of the alignment field
     * @return the formatted StringBuffer
     */
    public StringBuffer format(long number,
                               StringBuffer toAppendTo,
                               FieldPosition pos) {
        return numberFormatter.format(number, toAppendTo, pos);
    }

    /**
     * @param text the String to parse
     * @param parsePosition the parsing position
     * @return the parsed object
     */
    public Number parse(String text, ParsePosition parsePosition) {
        return numberFormatter.parse(text, parsePosition);
    }

    /**
     * @param text the String to parse
     * @return the parsed object
     * @throws java.text.ParseException if an parsing error occur
     */
    public Number parse(String text) throws ParseException {
        return numberFormatter.parse(text);
    }

    /**
     * @return true if only Integer will be used when parsing
     */
    public boolean isParseIntegerOnly() {
        return numberFormatter.isParseIntegerOnly();
    }

    /**
     * @param value if true only Integers will be used when parsing
     */
    public void setParseIntegerOnly(boolean value) {
        numberFormatter.setParseIntegerOnly(value);
    }

    /**
     * @return the hascode of the formatter
     */
    public int hashCode() {
        // The hash comes from the wrapped formatter so that it stays consistent with equals, which
        // compares formatters.
        return numberFormatter.hashCode();
    }

    /**
     * @param obj the object to be compared
     * @return true if it is an instance of DecimalFormat with the same
     *      result as the internal one
     */
    public boolean equals(Object obj) {

        if (obj == this) {
            return true;
        }

        // A proxy whose style left the formatter null equals only itself.
        if (numberFormatter == null) {
            return false;
        }

        // Two proxies are equal when their formatters are equal, whatever their locale, pattern or
        // style fields hold.
        if (obj instanceof DecimalFormatProxy) {
            return numberFormatter.equals(((DecimalFormatProxy)obj).numberFormatter);
        }
        else {
            // A bare DecimalFormat can equal this proxy, but the comparison is not symmetric,
            // because DecimalFormat.equals rejects a proxy.
            return numberFormatter.equals(obj);
        }
    }

    /**
     *
     * @return a copy of the DecimalFormatProxy
     */
    public Object clone() {
        try {
            DecimalFormatProxy other = (DecimalFormatProxy) super.clone();
            // The formatter is mutable, so without a deep copy the clone's setters would change
            // this proxy. The symbols field is still shared by both.
            other.numberFormatter = (DecimalFormat) numberFormatter.clone();
            return other;
        }
        catch (CloneNotSupportedException e) {
            // This cannot be reached because this class is Cloneable; the checked exception
            // only has to be declared away.
            throw new InternalError();
        }
    }

    /**
     *
     * @return true if grouping is used
     */
    public boolean isGroupingUsed() {
        return numberFormatter.isGroupingUsed();
    }

    /**
     * Sets if grouping is used
     * @param newValue if true grouping is used
     */
    public void setGroupingUsed(boolean newValue) {
        numberFormatter.setGroupingUsed(newValue);
    }

    /**
     *
     * @return the maximum integer digits shown
     */
    public int getMaximumIntegerDigits() {
        return numberFormatter.getMaximumIntegerDigits();
    }

    /**
     * Sets the maximum number of integer digits shown
     * @param newValue the new maximum
     */
    public void setMaximumIntegerDigits(int newValue) {
        numberFormatter.setMaximumIntegerDigits(newValue);
    }

    /**
     *
     * @return the minimum integer digits shown
     */
    public int getMinimumIntegerDigits() {
        return numberFormatter.getMinimumIntegerDigits();
    }

    /**
     * Sets the minimum number of integer digits shown
     * @param newValue the new minimum
     */
    public void setMinimumIntegerDigits(int newValue) {
        numberFormatter.setMinimumIntegerDigits(newValue);
    }

    /**
     *
     * @return the maximum fraction digits shown
     */
    public int getMaximumFractionDigits() {
        return numberFormatter.getMaximumFractionDigits();
    }

    /**
     * Sets the maximum number of fraction digits shown
     * @param newValue the new maximum
     */
    public void setMaximumFractionDigits(int newValue) {
        numberFormatter.setMaximumFractionDigits(newValue);
    }

    /**
     *
     * @return the minimum fraction digits shown
     */
    public int getMinimumFractionDigits() {
        return numberFormatter.getMinimumFractionDigits();
    }

    /**
     * Sets the minimum number of fraction digits shown
     * @param newValue the new minimum
     */
    public void setMinimumFractionDigits(int newValue) {
        numberFormatter.setMinimumFractionDigits(newValue);
    }

    /**
     *
     * @return the DecimalFormatSymbols used
     */
    public DecimalFormatSymbols getDecimalFormatSymbols() {
        return numberFormatter.getDecimalFormatSymbols();
    }

    /**
     * Set the DecimalFormatSymbols to be used
     * @param newSymbols the DecimalFormatSymbols to be used
     */
    public void setDecimalFormatSymbols(DecimalFormatSymbols newSymbols) {
        numberFormatter.setDecimalFormatSymbols(newSymbols);
    }

    /**
     *
     * @return the positive prefix
     */
    public String getPositivePrefix () {
        return numberFormatter.getPositivePrefix();
    }

    /**
     * Sets the positive prefix
     * @param newValue the prefix
     */
    public void setPositivePrefix (String newValue) {
        numberFormatter.setPositivePrefix(newValue);
    }

    /**
     *
     * @return the negative prefix
     */
    public String getNegativePrefix () {
        return numberFormatter.getNegativePrefix();
    }

    /**
     * Sets the negative prefix
     * @param newValue the prefix
     */
    public void setNegativePrefix (String newValue) {
        numberFormatter.setNegativePrefix(newValue);
    }

    /**
     *
     * @return the positive suffix
     */
    public String getPositiveSuffix () {
        return numberFormatter.getPositiveSuffix();
    }

    /**
     * Sets the positive suffix
     * @param newValue the suffix
     */
    public void setPositiveSuffix (String newValue) {
        numberFormatter.setPositiveSuffix(newValue);
    }

    /**
     *
     * @return the negative suffix
     */
    public String getNegativeSuffix () {
        return numberFormatter.getNegativeSuffix();
    }

    /**
     * Sets the negative suffix
     * @param newValue the negative suffix
     */
    public void setNegativeSuffix (String newValue) {
        numberFormatter.setNegativeSuffix(newValue);
    }

    /**
     *
     * @return the multiplier
     */
    public int getMultiplier () {
        return numberFormatter.getMultiplier();
    }

    /**
     * Sets the multiplier
     * @param newValue the multiplier
     */
    public void setMultiplier (int newValue) {
        // Percent formatting depends on this value: the percent instance multiplies by 100, so
        // 0.25 is shown as 25%.
        numberFormatter.setMultiplier(newValue);
    }

    /**
     *
     * @return the grouping size
     */
    public int getGroupingSize () {
        return numberFormatter.getGroupingSize();
    }

    /**
     * Sets the grouping size
     * @param newValue the grouping size
     */
    public void setGroupingSize (int newValue) {
        numberFormatter.setGroupingSize(newValue);
    }

    /**
     *
     * @return true if the decimal separator is always shown
     */
    public boolean isDecimalSeparatorAlwaysShown() {
        return numberFormatter.isDecimalSeparatorAlwaysShown();
    }

    /**
     * Set if the decimal separator is always shown
     * @param newValue if true the decimal separator will always be shown
     */
    public void setDecimalSeparatorAlwaysShown(boolean newValue) {
        numberFormatter.setDecimalSeparatorAlwaysShown(newValue);
    }

    /**
     * toPattern() returns a non-localized pattern string.
     * @return A non-localized pattern string.
     */
    public String toPattern() {
        return numberFormatter.toPattern();
    }

    /**
     * toLocalizedPattern() returns a localized pattern string.
     * @return A localized pattern string.
     */
    public String toLocalizedPattern() {
        return numberFormatter.toLocalizedPattern();
    }

    /**
     * applyPattern() applies the given non-localized pattern string
     * to this Format object.
     * @param pattern The given non-localized pattern string.
     */
    public void applyPattern(String pattern) {
        numberFormatter.applyPattern(pattern);
    }

    /**
     * applyLocalizedPattern() applies the given localized pattern
     * string to this Format object.
     * @param pattern The given localized pattern string.
     */
    public void applyLocalizedPattern(String pattern) {
        numberFormatter.applyLocalizedPattern(pattern);
    }
}
