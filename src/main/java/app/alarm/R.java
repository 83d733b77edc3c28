package app.alarm;

/**
 * Integer aliases for the alarm SDK's drawable resource ids held in R.
 */
public final class R {
    public static final int ic_plus = app.alarm.res.R.drawable.ic_plus;
    public static final int ic_add = app.alarm.res.R.drawable.ic_add;
    public static final int ic_battery = app.alarm.res.R.drawable.ic_battery;
    public static final int ic_notifications = app.alarm.res.R.drawable.ic_notifications;
    public static final int ic_scheduling = app.alarm.res.R.drawable.ic_scheduling;
    public static final int ic_mute = app.alarm.res.R.drawable.ic_mute;
    public static final int ic_date = app.alarm.res.R.drawable.ic_date;
    public static final int ic_time = app.alarm.res.R.drawable.ic_time;
    public static final int ic_repeat = app.alarm.res.R.drawable.ic_repeat;
    public static final int ic_interval = app.alarm.res.R.drawable.ic_interval;
}
