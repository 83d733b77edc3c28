/*
 * Formats dates with the TimeFormat patterns and hands those patterns out through static getters.
 * Each call builds its own SimpleDateFormat; formatDate uses the locale it is given, while format
 * always uses the device default.
 */
package app.alarm.date;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public final class DateUtils {

    public static Locale defaultLocale() {
        return Locale.getDefault();
    }

    public static String formatDate(Date date, Locale locale) {
        // Joins the date and 24-hour patterns with a space, giving dd.MM.yyyy HH:mm.
        return new SimpleDateFormat(TimeFormat.DATE.getPattern() + " " + TimeFormat.TIME_24.getPattern(), locale).format(date);
    }

    public static String format(Date date, TimeFormat format) {
        return new SimpleDateFormat(format.getPattern(), defaultLocale()).format(date);
    }

    public static TimeFormat timeFormat24() {
        return TimeFormat.TIME_24;
    }

    public static TimeFormat timeFormat12() {
        return TimeFormat.TIME_12;
    }

    public static TimeFormat dateFormat() {
        return TimeFormat.DATE;
    }

    public static boolean isLeapYear(Calendar calendar) {
        // Only the YEAR field is read; the leap rule comes from a fresh GregorianCalendar,
        // whatever kind of calendar is passed in.
        return new GregorianCalendar().isLeapYear(calendar.get(Calendar.YEAR));
    }
}
