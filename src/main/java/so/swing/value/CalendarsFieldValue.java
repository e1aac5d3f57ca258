package so.swing.value;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import so.swing.i18n.format.DateFormatProxy;
import so.util.nshaper.NumericalShape;

/**
 * The value class for the formatted calendar attribute such as
 * java.util.Date, java.util.Calendar etc.
 *
 */

public class CalendarsFieldValue extends AbstractValue {

    /**
     * Each character's position here is the index into PATTERN_INDEX_TO_CALENDAR_FIELD, so both
     * must keep the same order and length.
     */
    static final String patternChars = "GyMdkHmsSEDFwWahKz";

    /**
     * 'k' and 'H' both map to HOUR_OF_DAY, and 'h' and 'K' both map to HOUR, because they differ
     * only in the range shown.
     */
    static final int[] PATTERN_INDEX_TO_CALENDAR_FIELD =
        {
            Calendar.ERA,
            Calendar.YEAR,
            Calendar.MONTH,
            Calendar.DATE,
            Calendar.HOUR_OF_DAY,
            Calendar.HOUR_OF_DAY,
            Calendar.MINUTE,
            Calendar.SECOND,
            Calendar.MILLISECOND,
            Calendar.DAY_OF_WEEK,
            Calendar.DAY_OF_YEAR,
            Calendar.DAY_OF_WEEK_IN_MONTH,
            Calendar.WEEK_OF_YEAR,
            Calendar.WEEK_OF_MONTH,
            Calendar.AM_PM,
            Calendar.HOUR,
            Calendar.HOUR,
            Calendar.ZONE_OFFSET
        };



    /**
    * DateFormat used to format the field.
    */
    private DateFormatProxy formatter;

    /**
     * Field of the calendar (one of the constants defined in
     * <code>java.util.Calendar</code> class)
     */
    private int field;

    /**
     * count of the pattern symbols where occurs
     * symbols appropriated to that value
     */
    private int count;

    private String pattern;

    public CalendarsFieldValue(DateFormatProxy formatProxy, char patternChar, int count) {
        this.count = count;
        StringBuffer buf = new StringBuffer();
        // A character not in patternChars gives -1 and the next line throws
        // ArrayIndexOutOfBoundsException.
        int index = patternChars.indexOf(patternChar);
        field = PATTERN_INDEX_TO_CALENDAR_FIELD[index];
        // The symbol is repeated count times, so 'y' with count 4 gives "yyyy"; a count of 0 gives
        // an empty pattern.
        for (int i = 0; i < count; i++) buf.append(patternChar);
        pattern = buf.toString();
        formatter = createFormatter(formatProxy.getLocale(), pattern, formatProxy.getNumericalShape());
    }

    public void updateFormatter(DateFormatProxy formatProxy) {
        // Built from the field's own pattern, so a numerical-shape prefix added earlier is dropped.
        formatter = createFormatter(formatProxy.getLocale(), pattern, formatProxy.getNumericalShape());
    }

    private DateFormatProxy createFormatter(Locale formatLocale, String pattern, NumericalShape shape) {
        // A null shape uses the pattern unchanged; otherwise the shape's pattern is put in front.
        String effectivePattern = shape == null ? pattern : shape.toPattern() + pattern;
        return formatLocale == null ?
                new DateFormatProxy(effectivePattern) :
                new DateFormatProxy(effectivePattern, formatLocale);
    }

    /**
     * gets the calendar's field equal to this value
     */
    public int getField(){
        return field;
    }

    /**
     * gets the <code>java.util.Date</code> marked by this
     * value if the current value is <code>java.util.Date</code> or
     * the value is <code>java.util.Calendar</code>. Otherwise returns <code>null</code>.
     */
    public Date getDate() {
        Object value = getValue();
        Date date = null;
        if(value instanceof Date) {
            date = (Date) value;
        }
        else if(value instanceof Calendar) {
            date = ((Calendar)value).getTime();
        }
        return date;
    }

    @Override
    public Class getValueClass() {
        return Date.class;
    }

    @Override
    public String toString() {
            // Values other than Date or Calendar, including null, format as an empty string.
            Object value = getValue();
            Date date = null;
            if(value instanceof Date) {
                date = (Date) value;
            }
            else if(value instanceof Calendar) {
                date = ((Calendar)value).getTime();
            }
            if(date == null) {
                return "";
            }
            return formatter.format(date);
        }
}
