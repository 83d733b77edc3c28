/*
 * Drives AlarmView on a real activity and checks what it reports through AlarmEvents: the order of
 * the callbacks, the validation errors, which fields each repeat choice shows, and how picked
 * dates and times end up in the saved Alarm. showView waits for the SDK and switches the clock to
 * 24-hour so times read like "07:05". It then attaches a callback that records each event into
 * events and received. The helpers type text, click and then run the main looper, choose a
 * dropdown item or confirm picker dialogs.
 */
package com.fenlavo.alarm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlavo.alarm.core.AlarmEvents;
import com.google.android.material.textfield.TextInputLayout;

import com.lorsalin.Multivarka.AppStartTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.alarm.model.Alarm;
import app.alarm.model.Frequency;
import app.alarm.model.IntervalItem;
import lib.sdk.alarm.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class AlarmViewTest {

    /**
     * Holds the callback names in the order they arrived, for example "save true". received holds
     * the last Alarm passed to onSave or onDelete.
     */
    private final List<String> events = new ArrayList<>();
    private Alarm received;
    private AlarmView view;

    @Before
    public void showView() throws InterruptedException {
        // The App configures AlarmHelper (Frequency labels, style) on a background thread.
        Context app = RuntimeEnvironment.getApplication();
        AppStartTest.awaitAlarmSdk();
        // The time fields follow this system setting, and the expected strings below are in
        // 24-hour form.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        view = new AlarmView(activity, null);
        activity.setContentView(view);
        view.setAlarmCallback(new AlarmEvents() {
            public void onDelete(Alarm alarm) { events.add("delete"); received = alarm; }
            public void onCancel() { events.add("cancel"); }
            public void onSave(Alarm alarm, boolean changed) { events.add("save " + changed); received = alarm; }
            public void onPinChanged(Alarm alarm, boolean pinned) { events.add("pin " + pinned); }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The return type is inferred from the caller, so a wrong view type fails only where the
     * result is used.
     */
    private <T extends View> T find(int id) {
        return view.findViewById(id);
    }

    private String text(int id) {
        return this.<TextView>find(id).getText().toString();
    }

    private void type(int id, String text) {
        this.<TextView>find(id).setText(text);
    }

    private void click(int id) {
        find(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls the dropdown's item listener directly with null parent and view and with the position
     * also used as the id. No popup is opened, so the listener has to work from the position
     * alone.
     */
    private void pick(int field, int position) {
        AutoCompleteTextView dropDown = find(field);
        dropDown.getOnItemClickListener().onItemClick(null, null, position, position);
    }

    private void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicking a time field opens a TimePickerDialog, which is then the latest dialog. The time is
     * set on it and confirmed.
     */
    private void pickTime(int field, int hour, int minute) {
        click(field);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        ok(time);
    }

    private void pickDate(int field, int year, int month, int day) {
        click(field);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        ok(date);
    }

    /** Visibility of the interval, end date, end time and week days. */
    private String shown() {
        // Builds four words in this fixed order: interval, end date, end time, week days. Anything
        // that is not VISIBLE counts as "gone", for example "shown gone gone gone".
        String shown = "";
        for (int id : new int[]{ViewIds.intervalLayout, ViewIds.endDateLayout, ViewIds.endTimeLayout, ViewIds.weekDaysLayout}) {
            shown += find(id).getVisibility() == View.VISIBLE ? " shown" : " gone";
        }
        return shown.trim();
    }

    @Test
    public void savePinCancelAndDeleteCallBack() {
        type(ViewIds.titleField, "Soup");
        type(ViewIds.descriptionField, "Switch the cooker on");
        click(ViewIds.saveButton);
        // The first save reports changed=true. The second save, with no edits in between, reports
        // false.
        click(ViewIds.saveButton);
        click(ViewIds.pinButton);
        click(ViewIds.cancelButton);
        click(ViewIds.deleteButton);
        // Pin, cancel and delete each report once. Delete then passes the same alarm that was
        // saved and pinned.
        assertEquals("[save true, save false, pin true, cancel, delete]", events.toString());
        assertEquals("Soup", received.getTitle());
        assertEquals("Switch the cooker on", received.getMessage());
        assertTrue(received.isPinned());
        // The repeat field is never touched, so the alarm keeps ONCE.
        assertEquals(Frequency.ONCE, received.getFrequency());
    }

    @Test
    public void saveNeedsTitleThenDescription() {
        TextInputLayout title = find(ViewIds.titleLayout);
        TextInputLayout description = find(ViewIds.descriptionLayout);
        // Validation stops at the first empty field: the title gets "Required" while the
        // description shows no error yet.
        click(ViewIds.saveButton);
        assertEquals("Required", title.getError().toString());
        assertNull(description.getError());
        type(ViewIds.titleField, "Soup");
        click(ViewIds.saveButton);
        // After the title is filled in, the description fails in turn. No callback fires, and the
        // view's alarm keeps a null title and date.
        assertEquals("Required", description.getError().toString());
        assertTrue(events.isEmpty());
        assertNull(view.getAlarm().getTitle());
        assertNull(view.getAlarm().getDate());
    }

    @Test
    public void repeatChoicesShowTheirIntervalsAndFields() {
        // The start fields show view.startDate in dd.MM.yyyy and HH:mm.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy HH:mm").format(view.startDate),
                text(ViewIds.startDateField) + " " + text(ViewIds.startTimeField));
        assertEquals("Once", text(ViewIds.repeatField));
        assertEquals("gone gone gone gone", shown());
        LabelAdapter repeats = (LabelAdapter) this.<AutoCompleteTextView>find(ViewIds.repeatField).getAdapter();
        // The repeat adapter has one item per Frequency, in ordinal order, and each label is that
        // value's string resource.
        assertEquals(Frequency.values().length, repeats.getCount());
        for (Frequency f : Frequency.values()) {
            assertEquals(view.getContext().getString(f.stringResId), repeats.getItem(f.ordinal()).getLabel());
        }
        // These arrays run in parallel. For example, ordinal 1 offers intervals from "1 minute" to
        // "59 minutes" and shows the interval and both end fields. Ordinal 3 shows only the
        // interval, ordinal 4 only the week days, and ordinal 7 nothing. A null interval means the
        // interval list is not checked.
        int[] ordinals = {1, 2, 3, 4, 7};
        String[] intervals = {"1 minute .. 59 minutes", "1 hour .. 23 hours", "1 day .. 31 days", null, null};
        String[] fields = {"shown shown shown gone", "shown shown shown gone", "shown gone gone gone",
                "gone gone gone shown", "gone gone gone gone"};
        for (int i = 0; i < ordinals.length; i++) {
            pick(ViewIds.repeatField, ordinals[i]);
            assertEquals(repeats.getItem(ordinals[i]).getLabel(), text(ViewIds.repeatField));
            assertEquals(fields[i], shown());
            if (intervals[i] == null) continue;
            List<IntervalItem> items = ((LabelAdapter) this.<AutoCompleteTextView>find(ViewIds.intervalField).getAdapter()).getItems();
            assertEquals(intervals[i], items.get(0).getLabel() + " .. " + items.get(items.size() - 1).getLabel());
            // Choosing a repeat also selects the first interval.
            assertEquals(items.get(0).getLabel(), text(ViewIds.intervalField));
        }
        pick(ViewIds.repeatField, 1);
        // The list starts with 1 minute at position 0, so position 44 is 45 minutes.
        pick(ViewIds.intervalField, 44);
        assertEquals("45 minutes", text(ViewIds.intervalField));
        type(ViewIds.titleField, "Soup");
        type(ViewIds.descriptionField, "On");
        click(ViewIds.saveButton);
        assertEquals(Frequency.MINUTELY, received.getFrequency());
        // As this assertion expects, the saved value is the count of the chosen interval, 45, not
        // 45 × 60000.
        assertEquals(45, received.getSnoozeMillis());
        pick(ViewIds.repeatField, 3); // DAILY hides the end fields, so it keeps no end
        click(ViewIds.saveButton);
        assertEquals(Frequency.DAILY, received.getFrequency());
        // Both end values are null after the switch, even though the earlier MINUTELY save had the
        // end fields shown.
        assertNull(received.getEndDate());
        assertNull(received.getPausedUntil());
    }

    @Test
    public void dateAndTimeFieldsShowThePickedValues() {
        pick(ViewIds.repeatField, 1); // shows the end fields
        pickDate(ViewIds.startDateField, 2031, Calendar.MAY, 6);
        pickTime(ViewIds.startTimeField, 7, 5);
        pickDate(ViewIds.endDateField, 2031, Calendar.JUNE, 20);
        pickTime(ViewIds.endTimeField, 21, 30);
        assertEquals("06.05.2031 07:05 20.06.2031 21:30", text(ViewIds.startDateField) + " " + text(ViewIds.startTimeField)
                + " " + text(ViewIds.endDateField) + " " + text(ViewIds.endTimeField));
        type(ViewIds.titleField, "Soup");
        type(ViewIds.descriptionField, "On");
        click(ViewIds.saveButton);
        // The saved start has seconds and milliseconds set to 0, so only the picked fields are
        // compared.
        Calendar expected = Calendar.getInstance();
        expected.set(2031, Calendar.MAY, 6, 7, 5, 0);
        expected.set(Calendar.MILLISECOND, 0);
        assertEquals(expected.getTime(), received.getDate());
        // The end date field goes into pausedUntil and the end time field into endDate.
        assertEquals("20.06.2031", new SimpleDateFormat("dd.MM.yyyy").format(received.getPausedUntil()));
        assertEquals("21:30", new SimpleDateFormat("HH:mm").format(received.getEndDate()));
    }
}
