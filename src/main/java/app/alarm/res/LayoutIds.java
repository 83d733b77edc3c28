/*
 * Re-exports three layout resource ids from R as constants of this class.
 */
package app.alarm.res;

public final class LayoutIds {
    public static final int LAYOUT_MAIN = R.layout.activity_main;
    public static final int LAYOUT_ITEM = R.layout.alarm_item;
    public static final int alarmView = R.layout.alarm_view;

}
