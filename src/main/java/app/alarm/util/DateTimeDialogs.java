/*
 * Shows platform date and time picker dialogs that write the user's choice into a Calendar and
 * pass that same Calendar to a DateSelectedListener. The On variants build a Calendar from a Date,
 * or from the current time when the Date is null, and then delegate. When the Context or Calendar
 * is null, no dialog is shown.
 */
package app.alarm.util;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public final class DateTimeDialogs {

    /**
     * style is the theme resource passed to the DatePickerDialog constructor; minDate and maxDate,
     * when given, bound the selectable days by their epoch milliseconds.
     */
    public static void showDatePicker(
            Context c,
            int style,
            final Calendar calendar,
            final Date minDate,
            final Date maxDate,
            final DateSelectedListener listener
    ) {
        if (calendar != null && c != null) {
            DatePickerDialog dialog = new DatePickerDialog(c,
                    style,
                    new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // Mutates the caller's Calendar in place with a zero-based month, as
                        // Calendar expects, so picking March sets month 2; the time fields keep
                        // their values.
                        calendar.set(year, month, day);
                        if (listener != null) {
                            listener.onDateSelected(calendar);
                        }
                    }
                },
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );
            if (minDate != null) {
                dialog.getDatePicker().setMinDate(minDate.getTime());
            }
            if (maxDate != null) {
                dialog.getDatePicker().setMaxDate(maxDate.getTime());
            }
            // Asks the picker not to show its calendar view.
            dialog.getDatePicker().setCalendarViewShown(false);
            dialog.show();
        }
    }

    public static void showDatePickerOn(Context c, int style, Date date, Date minDate, Date maxDate, DateSelectedListener listener) {
        // Starts at the current time, so a null date opens the picker on today.
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        showDatePicker(c, style, calendar, minDate, maxDate, listener);
    }

    /**
     * Zeroes seconds and milliseconds, so 07:30:42.500 becomes 07:30:00.000; a null Calendar is
     * ignored.
     */
    public static void clearSeconds(Calendar calendar) {
        if (calendar != null) {
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }
    }

    public static void showTimePicker(
            Context c,
            int style,
            final Calendar calendar,
            final DateSelectedListener listener
    ) {
        if (calendar != null && c != null) {
            // Follows the device's 12- or 24-hour setting.
            boolean is24hour = DateFormat.is24HourFormat(c);
            TimePickerDialog dialog = new TimePickerDialog(c, style, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hour, int minute) {
                    // Only hour and minute change; the date, seconds and milliseconds keep their
                    // earlier values unless clearSeconds zeroes them.
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                    if (listener != null) {
                        listener.onDateSelected(calendar);
                    }
                }
            },
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                is24hour
            );
            dialog.show();
        }
    }

    public static void showTimePickerOn(Context c, int style, Date date, DateSelectedListener listener) {
        // A null date opens the picker on the current time.
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        showTimePicker(c, style, calendar, listener);
    }

    /**
     * Called with the same Calendar instance that was passed in or built, after the picked values
     * are applied.
     */
    public interface DateSelectedListener {

        void onDateSelected(Calendar calendar);
    }
}
