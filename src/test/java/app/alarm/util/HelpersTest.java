/*
 * Tests three helpers: the alarm file logger, the duration formatters and the date and time picker
 * dialogs. The logger test waits for the SDK first, because the log file is in the application's
 * cache directory. The dialog test confirms each picker the way a user would. It then checks that
 * the values are written into the Calendar that was passed in.
 */
package app.alarm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.lorsalin.Multivarka.AppStartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void alarmLoggerAppendsTimestampedEntriesToTheCacheFile() throws Exception {
        // The log directory comes from AlarmHelper, which the App configures in the background.
        Context app = RuntimeEnvironment.getApplication();
        AppStartTest.awaitAlarmSdk();
        File log = new File(app.getCacheDir(), "AlarmLog.txt");
        AlarmLogger.writeToFile("Old", "gone", false);
        AlarmLogger.writeToFile("Loader", "first", true);
        AlarmLogger.writeToFile("Loader", "second", false);
        // Two entries give four lines, with the entries at indexes 0 and 2, so each entry takes
        // two lines in the file.
        List<String> lines = Files.readAllLines(log.toPath());
        assertEquals(4, lines.size());
        // Each timestamp is in brackets: three two-digit groups joined by dots, a space, and three
        // more two-digit groups joined by dots.
        assertTrue(lines.get(0), lines.get(0).matches("\\[\\d\\d\\.\\d\\d\\.\\d\\d \\d\\d\\.\\d\\d\\.\\d\\d] Loader: first"));
        assertTrue(lines.get(2), lines.get(2).endsWith("] Loader: second"));
    }

    @Test
    public void timeUtilsFormatDurations() {
        // 3725000 ms is 1 h 2 min 5 s, which gives "1:02:05". 65000 ms has no hours, so only
        // "01:05" is shown.
        assertEquals("1:02:05", TimeUtils.formatClock(3725000));
        assertEquals("01:05", TimeUtils.formatClock(65000));
        // 90061000 ms is 1 d 1 h 1 min 1 s. formatElapsed always shows days, and 9999 ms is cut
        // down to 9 whole seconds rather than rounded.
        assertEquals("1:01:01:01", TimeUtils.formatElapsed(90061000));
        assertEquals("0:00:00:09", TimeUtils.formatElapsed(9999));
    }

    /**
     * Clicking the positive button is not enough on its own: the looper is then run so that
     * anything the dialog posted has happened before the test asserts.
     */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dateTimeDialogsWriteThePickIntoTheCalendar() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Calendar calendar = new GregorianCalendar(2030, Calendar.JANUARY, 2, 13, 14, 15);
        // A one-element array lets the lambda store the Calendar it was given.
        Calendar[] picked = new Calendar[1];
        DateTimeDialogs.showDatePicker(activity, 0, calendar, null, null, c -> picked[0] = c);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2031, Calendar.MAY, 6);
        ok(date);
        // assertSame shows that the callback receives the caller's own Calendar, changed in place,
        // and not a copy.
        assertSame(calendar, picked[0]);
        // Picking a date keeps the time of day, 13:14:15.
        assertEquals(new GregorianCalendar(2031, Calendar.MAY, 6, 13, 14, 15), calendar);
        DateTimeDialogs.showTimePicker(activity, 0, calendar, null);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 8);
        ok(time);
        // Picking a time keeps the seconds (15). Only clearSeconds sets them to 0.
        assertEquals(new GregorianCalendar(2031, Calendar.MAY, 6, 7, 8, 15), calendar);
        DateTimeDialogs.clearSeconds(calendar);
        assertEquals(new GregorianCalendar(2031, Calendar.MAY, 6, 7, 8, 0), calendar);
    }
}
