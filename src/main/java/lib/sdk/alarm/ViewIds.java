/*
 * Re-exports R view ids so code can look up the alarm form's views by these names. The first five
 * cover the label and the four buttons; the rest belong to the form entries.
 */
package lib.sdk.alarm;

import app.alarm.res.R;

/**
 * Integer aliases for AlarmView's view ids held in R.
 */
public final class ViewIds {
    public static final int label = R.id.label;
    public static final int pinButton = R.id.pin_button;
    public static final int cancelButton = R.id.cancel_button;
    public static final int deleteButton = R.id.delete_button;
    public static final int saveButton = R.id.save_button;
    /**
     * Form entries come in pairs of a Layout id and a Field id: title, description, start date,
     * start time, repeat, interval, end date and end time.
     */
    public static final int titleLayout = R.id.title_layout;
    public static final int titleField = R.id.title_field;
    public static final int descriptionLayout = R.id.description_layout;
    public static final int descriptionField = R.id.description_field;
    public static final int startDateLayout = R.id.start_date_layout;
    public static final int startDateField = R.id.start_date_field;
    public static final int startTimeLayout = R.id.start_time_layout;
    public static final int startTimeField = R.id.start_time_field;
    public static final int repeatLayout = R.id.repeat_layout;
    public static final int repeatField = R.id.repeat_field;
    public static final int intervalLayout = R.id.interval_layout;
    public static final int intervalField = R.id.interval_field;
    public static final int endDateLayout = R.id.end_date_layout;
    public static final int endDateField = R.id.end_date_field;
    public static final int endTimeLayout = R.id.end_time_layout;
    public static final int endTimeField = R.id.end_time_field;
    /**
     * Week days has only a layout id and no matching field id.
     */
    public static final int weekDaysLayout = R.id.week_days_layout;
}
