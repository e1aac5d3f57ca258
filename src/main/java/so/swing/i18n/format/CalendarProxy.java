package so.swing.i18n.format;

/**
 * Placeholder type of the calendar that DateFormatProxy caches; no calendar is cached yet.
 */
public class CalendarProxy
{
}
