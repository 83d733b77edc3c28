package app.alarm.res;

/**
 * Integer aliases for the string resource ids held in R.
 */
public final class StringIds {
    public static final int ALARM = R.string.alarm;
    public static final int ALARMS = R.string.alarms;
    public static final int APP_NAME = R.string.app_name;
}
