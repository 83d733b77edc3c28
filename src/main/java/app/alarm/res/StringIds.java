package app.alarm.res;

/**
 * Integer aliases for the string and plural resource ids held in R.
 */
public final class StringIds {
    public static final int ALARM = R.string.alarm;
    public static final int ALARMS = R.string.alarms;
    public static final int APP_NAME = R.string.app_name;
    public static final int minutes = R.plurals.minutes;
    public static final int hours = R.plurals.hours;
    public static final int days = R.plurals.days;
}
