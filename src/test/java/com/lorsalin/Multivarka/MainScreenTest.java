/*
 * Exercises the main screen's end-time and duration pickers, its countdown, and the check box that
 * turns the alarm on (state 1) or off (state 0). It checks scheduling through the shadow alarm
 * manager and the notification-permission flow. setUp allows exact alarms, waits for the alarm SDK
 * and clears the stored enabled flag, so every test starts with the box off; tearDown restores the
 * default time zone that setLocalTime replaces. Most tests fix the local wall time, build the
 * screen with startScreen, tap the box, then read the scheduled alarms, toasts and dialogs. The
 * last test calls the scheduler's millisUntil directly to check the start-moment arithmetic.
 */
package com.lorsalin.Multivarka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import app.alarm.model.AlarmWithChannel;
import app.alarm.util.ParcelHelper;

import com.fenlavo.alarm.core.SDKAlarmReceiver;
import com.fenlavo.view.widget.infinite.InfiniteCheckBox;
import com.lorsalin.Multivarka.alarm.AlarmScheduler;
import com.lorsalin.Multivarka.settings.RingtoneSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before any test changes it, so tearDown can put it
     * back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        AppStartTest.awaitAlarmSdk();
        // Clears the enabled flag in the shared store so an on state from an earlier test does not
        // carry into this one.
        AlarmServiceLocator.INSTANCE.getStore().setEnabled(false);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Sets the default time zone so that the local wall time is hour:minute:00 now.
     */
    static void setLocalTime(int hour, int minute) {
        long now = System.currentTimeMillis();
        // The offset is the target time of day minus the current UTC time of day. For example, at
        // 14:30 UTC with a target of 05:00 the offset is 5 h − 14.5 h = −9.5 h, and a UTC−9:30
        // zone shows 05:00. The remainder includes seconds and milliseconds, so local time lands
        // on exactly :00, and |offset| is under one day, which fits in the int cast.
        long offset = TimeUnit.HOURS.toMillis(hour) + TimeUnit.MINUTES.toMillis(minute) - now % TimeUnit.DAYS.toMillis(1);
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "local"));
    }

    private void startScreen(int endHour, int endMinute, int durationHour, int durationMinute) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        setPicker(R.id.end_time_picker, endHour, endMinute);
        setPicker(R.id.duration_time_picker, durationHour, durationMinute);
        // Runs posted main-looper work so the text fields reflect the new picker values before a
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setPicker(int id, int hour, int minute) {
        TimePicker picker = activity.findViewById(id);
        picker.setHour(hour);
        picker.setMinute(minute);
    }

    private String text(int id) {
        return activity.<TextView>findViewById(id).getText().toString();
    }

    private InfiniteCheckBox tapCheckBox() {
        InfiniteCheckBox box = activity.findViewById(R.id.infinite_checkbox);
        long t = SystemClock.uptimeMillis();
        // A down and then an up 50 ms later at the same point inside the box form a tap. The
        // looper is then idled so posted work such as toasts runs.
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return box;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    @Test
    public void timesAreSavedRestoredAndCountedDown() {
        setLocalTime(5, 0);
        // Now is 05:00, the end is 07:05 and the duration is 1:30, so the start moment is 05:35
        // and the countdown reads 35:00.
        startScreen(7, 5, 1, 30);

        RingtoneSettings reloaded = new RingtoneSettings().applyDefaults();
        assertEquals(7, reloaded.getEndHour());
        assertEquals(5, reloaded.getEndMinute());
        assertEquals(1, reloaded.getDurationHour());
        assertEquals(30, reloaded.getDurationMinute());
        assertEquals("35:00", text(R.id.time_text));
        // Advancing one second ticks the text from 35:00 to 34:59.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("34:59", text(R.id.time_text));

        controller.pause();
        // After pause, five more seconds leave the text at 34:59, so the countdown does not tick
        // while the screen is paused.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals("34:59", text(R.id.time_text));

        // A fresh activity must read the saved values back into both pickers.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        TimePicker end = restarted.findViewById(R.id.end_time_picker);
        TimePicker duration = restarted.findViewById(R.id.duration_time_picker);
        assertTrue(end.is24HourView() && duration.is24HourView());
        assertEquals(7, end.getHour());
        assertEquals(5, end.getMinute());
        assertEquals(1, duration.getHour());
        assertEquals(30, duration.getMinute());
    }

    @Test
    public void turningOnWithoutDurationShakesAndStaysOff() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // A 0:00 duration must leave the box at 0, with no toast, no alarm and no enabled flag.
        startScreen(8, 0, 0, 0);

        InfiniteCheckBox box = tapCheckBox();

        assertEquals(0, box.getCurrentState().getValue());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(alarms().peekNextScheduledAlarm());
        assertTrue(!AlarmServiceLocator.INSTANCE.getStore().isEnabled());
    }

    @Test
    public void turningOnSchedulesAlarm500AndOffCancelsIt() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        setLocalTime(6, 0);
        // Now is 06:00, the end is 08:00 and the duration is 1:00, so the start is 07:00, one hour
        // from now.
        startScreen(8, 0, 1, 0);

        long before = System.currentTimeMillis();
        assertEquals(1, tapCheckBox().getCurrentState().getValue());

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.allowWhileIdle);
        long expected = before + TimeUnit.HOURS.toMillis(1);
        // Allows up to 5 s of test running time between reading before and scheduling the alarm.
        assertTrue(alarm.triggerAtTime >= expected && alarm.triggerAtTime < expected + 5000);
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertTrue(shadowOf(alarm.operation).isBroadcast());
        assertEquals(SDKAlarmReceiver.class.getName(), broadcast.getComponent().getClassName());
        // The broadcast carries the alarm as marshalled bytes under this extra. Unparcelling them
        // with AlarmWithChannel's creator gives back the alarm whose id is checked.
        AlarmWithChannel carried = ParcelHelper.fromBytes(broadcast.getByteArrayExtra("SDKAlarmWrapper"), AlarmWithChannel.CREATOR);
        assertEquals(500, carried.getAlarm().getId());
        assertEquals("Finish at 08:00", ShadowToast.getTextOfLatestToast());
        assertTrue(AlarmServiceLocator.INSTANCE.getStore().isEnabled());

        // A second tap turns the box off, cancels the alarm, and leaves the reloaded enabled flag
        // false.
        assertEquals(0, tapCheckBox().getCurrentState().getValue());
        assertNull(alarms().peekNextScheduledAlarm());
        assertEquals("Alarm canceled", ShadowToast.getTextOfLatestToast());
        assertTrue(!new RingtoneSettings().applyDefaults().isEnabled());
    }

    @Test
    public void pickerChangeWhileOnReschedules() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        setLocalTime(6, 0);
        startScreen(8, 0, 1, 0);
        tapCheckBox();
        long first = alarms().peekNextScheduledAlarm().triggerAtTime;

        // Moving the end from 08:00 to 09:00 while the alarm is on must replace the single alarm
        // rather than add one, and shift it by about one hour.
        setPicker(R.id.end_time_picker, 9, 0);

        assertEquals(1, alarms().getScheduledAlarms().size());
        long moved = alarms().peekNextScheduledAlarm().triggerAtTime - first;
        assertTrue(Math.abs(moved - TimeUnit.HOURS.toMillis(1)) < 5000);
    }

    private AlertDialog turnOnWithoutPermission() {
        startScreen(8, 0, 1, 0);
        tapCheckBox();
        // Without POST_NOTIFICATIONS granted, the tap shows this rationale dialog before any
        // request is made.
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.pp_notification), shadowOf(rationale).getMessage().toString());
        return rationale;
    }

    private void answerPermission(AlertDialog rationale, int result) {
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button must start the system permission request, and the request must ask
        // for POST_NOTIFICATIONS first.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granted before the result is delivered, so a permission check made while handling it
            // agrees with the result array.
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        }
        // Delivers the user's answer directly, using the request code the activity itself used.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedPermissionTurnsAlarmOn() {
        answerPermission(turnOnWithoutPermission(), PackageManager.PERMISSION_GRANTED);

        assertEquals(1, activity.<InfiniteCheckBox>findViewById(R.id.infinite_checkbox).getCurrentState().getValue());
        assertEquals(500, ParcelHelper.fromBytes(shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent()
                .getByteArrayExtra("SDKAlarmWrapper"), AlarmWithChannel.CREATOR).getAlarm().getId());
    }

    @Test
    public void deniedPermissionShowsErrorWhoseShowOpensAppSettings() {
        answerPermission(turnOnWithoutPermission(), PackageManager.PERMISSION_DENIED);

        assertNull(alarms().peekNextScheduledAlarm());
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_error), shadowOf(error).getMessage().toString());
        // The neutral button of the error dialog must open this app's details page in system
        // settings.
        error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.lorsalin.Multivarka", settings.getDataString());
    }

    @Test
    public void cancelledRationaleLeavesBoxOff() {
        // The negative button must leave the box at 0, with no permission request and no alarm.
        turnOnWithoutPermission().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, activity.<InfiniteCheckBox>findViewById(R.id.infinite_checkbox).getCurrentState().getValue());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void millisUntilCountsToTheStartMomentAndWrapsAcrossMidnight() {
        AlarmScheduler scheduler = new AlarmScheduler();
        setLocalTime(22, 0);
        // At 22:00, end 01:30 with duration 3:00 gives a start of 22:30, 30 minutes away. End
        // 00:30 with duration 23:00 gives a start of 01:30 the next day, 210 minutes away.
        assertEquals(TimeUnit.MINUTES.toMillis(30), scheduler.millisUntil(1, 30, 3, 0));
        assertEquals(TimeUnit.MINUTES.toMillis(210), scheduler.millisUntil(0, 30, 23, 0));
        setLocalTime(10, 0);
        // At 10:00, a start of 09:00 has already passed and wraps to tomorrow: 1380 minutes. A
        // start of 07:00 wraps the same way to 1260 minutes, and end 10:30 with no duration is 30
        // minutes away.
        assertEquals(TimeUnit.MINUTES.toMillis(1380), scheduler.millisUntil(12, 0, 3, 0));
        assertEquals(TimeUnit.MINUTES.toMillis(1260), scheduler.millisUntil(8, 0, 1, 0));
        assertEquals(TimeUnit.MINUTES.toMillis(30), scheduler.millisUntil(10, 30, 0, 0));
    }
}
