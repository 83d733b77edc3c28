/*
 * Follows an alarm from scheduling to delivery: the posted notification and its intents, the
 * message screen that rings and vibrates, and dismissal by OK, a key press or an outside touch. It
 * also covers new scheduling after boot or a clock change, and errors that are logged instead of
 * thrown. setUp and tearDown clear the static JobIntentService queue so that each test behaves
 * like a new process. fire() schedules alarm 500 and fires it at once, and ring() gets the shadows
 * ready before MessageActivity rings. Heard replaces the app's listener for a test, and tearDown
 * puts the old one back.
 */
package com.lorsalin.Multivarka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.app.JobIntentService;

import com.fenlavo.alarm.core.AbstractAlarmLoader;
import com.fenlavo.alarm.core.AlarmHelper;
import com.fenlavo.alarm.core.AlarmNotificationBuilder;
import com.fenlavo.alarm.core.SDKAlarmDismissedReceiver;
import com.fenlavo.alarm.core.SDKAlarmLoaderService;
import com.fenlavo.alarm.core.SDKAlarmLoaderServiceOreo;
import com.fenlavo.alarm.core.SDKAlarmReceiver;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.alarm.model.Alarm;
import app.alarm.model.AlarmChannel;

/** The alarm fires, rings on the message screen, survives a reboot and is dismissed. */
@RunWith(RobolectricTestRunner.class)
public class AlarmDeliveryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the same settings the app's loader reads, so changes made here affect what gets
     * scheduled.
     */
    private final RingtoneSettings store = AlarmServiceLocator.INSTANCE.getStore();
    private final AlarmManager alarms = app.getSystemService(AlarmManager.class);
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    /**
     * Set only by tests that replace the listener. tearDown uses it to put the app's listener
     * back.
     */
    private Heard heard;

    @Before
    public void setUp() throws Exception {
        AppStartTest.awaitAlarmSdk();
        newProcess();
        // Lets AlarmManager report that exact alarms are allowed.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    @After
    public void tearDown() throws Exception {
        // Puts the app's listener back before the next test, and clears the queue again so that no
        // work is left over.
        if (heard != null) AlarmHelper.getInstance().setListener(heard.app);
        newProcess();
    }

    /** JobIntentService caches its job queue statically; in a new process (test) it starts empty. */
    private static void newProcess() throws Exception {
        // sClassWorkEnqueuer is a private static map and can only be reached by reflection.
        Field queues = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        queues.setAccessible(true);
        ((Map<?, ?>) queues.get(null)).clear();
    }

    /** Schedules alarm 500 through the app and lets AlarmManager deliver it; returns what was posted. */
    private Notification fire() throws Exception {
        Field created = AlarmNotificationBuilder.class.getDeclaredField("channelsCreated");
        created.setAccessible(true);
        // When the flag is false, the channels are created again with this notification, so
        // getNotificationChannel finds them.
        created.set(null, false); // a new process: channels are created on its first notification
        AlarmServiceLocator.INSTANCE.getAlarmLoader().scheduleAlarm(60_000);
        // The next scheduled alarm is fired at once instead of waiting the 60 s. Running the
        // looper then lets the receiver post notification 500.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(notifications).getNotification(500);
    }

    @Test
    public void firedAlarmPostsTheAlarmNotification() throws Exception {
        Notification n = fire();
        assertEquals(app.getString(R.string.done_alarm), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.alarm), n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getColor(R.color.primary), n.color);
        assertEquals(R.drawable.ic_alarm_24, n.getSmallIcon().getResId());
        assertEquals(AlarmChannel.REMINDER.getChannelId(), n.getChannelId());
        assertNotNull(notifications.getNotificationChannel(n.getChannelId()));
        assertEquals(Notification.CATEGORY_ALARM, n.category);
        ComponentName message = new ComponentName(app, MessageActivity.class);
        // Both tapping the notification and the full-screen intent open MessageActivity, and
        // swiping it away goes to SDKAlarmDismissedReceiver.
        assertEquals(message, shadowOf(n.contentIntent).getSavedIntent().getComponent());
        assertEquals(message, shadowOf(n.fullScreenIntent).getSavedIntent().getComponent());
        assertEquals(new ComponentName(app, SDKAlarmDismissedReceiver.class),
                shadowOf(n.deleteIntent).getSavedIntent().getComponent());
    }

    @Test
    public void dismissingTheNotificationHandsTheAlarmToTheListener() throws Exception {
        fire();
        // Shown again on another channel: the delete intent carries the new alarm data.
        AlarmHelper.getInstance().notifyPinned(app, AlarmServiceLocator.INSTANCE.getAlarmLoader().createAlarm(0));
        Notification n = shadowOf(notifications).getNotification(500);
        heard = new Heard();
        n.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("dismissed", heard.event);
        assertEquals(500, heard.alarm.getId());
        // The channel is PIN, not REMINDER, which shows that the delete intent came from the
        // reposted notification.
        assertEquals(AlarmChannel.PIN, heard.channel);
    }

    /**
     * A one-element holder the create listener can write to. It always refers to the newest
     * MediaPlayer.
     */
    private final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];

    /** The device's part: the phone is locked and knows the bundled ringtone's length. */
    private ActivityController<MessageActivity> ring(Intent intent) {
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        Uri bundled = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.old_ring);
        // ShadowMediaPlayer can only prepare a source whose info is registered. Here it is 3000 ms
        // long, and the vibration length is checked against that.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, bundled), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        // setup() takes the activity through resume, so ringing has started by the time this
        // returns.
        return Robolectric.buildActivity(MessageActivity.class, intent).setup();
    }

    @Test
    public void messageScreenRingsAndOkStopsTheAlarm() throws Exception {
        store.setRingtonePath(store.getDefaultRingtonePath());
        store.setVolume(60);
        store.setEnabled(true);
        store.save();
        MessageActivity activity = ring(shadowOf(fire().fullScreenIntent).getSavedIntent()).get();
        AudioManager audio = app.getSystemService(AudioManager.class);
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        // A volume of 60 becomes a player volume of 0.6f. The music stream is set to max × 60 /
        // 100 using integer division, for example 15 → 9.
        assertEquals(0.6f, player[0].getLeftVolume(), 0.001f);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 60 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(3000, shadowOf(vibrator).getMilliseconds());
        assertFalse(new RingtoneSettings().applyDefaults().isEnabled());

        View ok = activity.findViewById(R.id.ok_button);
        // A real down and up pair is sent instead of performClick, so touch handling runs just as
        // it does on a device.
        ok.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ok.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
        assertTrue(shadowOf(vibrator).isCancelled());
        // OK stops the sound and the vibration, cancels every scheduled alarm, removes
        // notification 500 and finishes the screen.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertNull(shadowOf(notifications).getNotification(500));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keyPressOrOutsideTouchDismissesTheMessageScreen() {
        store.setRingtonePath(store.getDefaultRingtonePath());
        // With a null intent the screen still rings. A volume key alone is enough to stop it.
        MessageActivity activity = ring(null).get();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
        assertTrue(activity.isFinishing());

        // ring() replaces player[0], so the checks below look at the second screen's player.
        activity = ring(null).get();
        activity.getWindow().getDecorView().dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyedScreenAndRestartedPlayerLeaveNoSoundBehind() {
        store.setRingtonePath(store.getDefaultRingtonePath());
        ring(null).pause().stop().destroy(); // e.g. rotation, without OK or a key
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isCancelled());

        // Calling startPlayer a second time on the same instance has to end the first player
        // before the new one starts.
        AlarmPlayer alarmPlayer = new AlarmPlayer();
        alarmPlayer.startPlayer(app, store.getDefaultRingtonePath(), 50);
        ShadowMediaPlayer first = player[0];
        alarmPlayer.startPlayer(app, store.getDefaultRingtonePath(), 50);
        assertEquals(ShadowMediaPlayer.State.END, first.getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
    }

    @Test
    public void bootAndClockChangesScheduleTheStoredAlarmAgain() throws Exception {
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIME_CHANGED,
                Intent.ACTION_TIMEZONE_CHANGED, "com.sdk.alarm.start",
                AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED}) {
            // Every action has to enqueue job 100500 again after cancelAll, or the assertion names
            // the action that failed.
            jobs.cancelAll();
            app.sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(action, jobs.getPendingJob(100500));
        }
        PackageManager pm = app.getPackageManager();
        assertTrue(Arrays.asList(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions).contains(Manifest.permission.RECEIVE_BOOT_COMPLETED));
        assertEquals(Manifest.permission.BIND_JOB_SERVICE, pm.getServiceInfo(
                new ComponentName(app, SDKAlarmLoaderServiceOreo.class), 0).permission);
        pm.getServiceInfo(new ComponentName(app, SDKAlarmLoaderService.class), 0); // throws if undeclared

        // Enabled, ready at now + 2 h after cooking 1 h: the start is 60 minutes away.
        Calendar now = Calendar.getInstance();
        // An end time of now + 2 h, taken mod 24, with a duration of 1 h puts the start at about
        // now + 1 h. The end has no seconds, so the gap is just under 60 minutes and integer
        // division gives 59. The assertion also accepts 58.
        store.setEndHour((now.get(Calendar.HOUR_OF_DAY) + 2) % 24);
        store.setEndMinute(now.get(Calendar.MINUTE));
        store.setDurationHour(1);
        store.setDurationMinute(0);
        store.setEnabled(true);
        AbstractAlarmLoader.setLoaded(true);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // onHandleWork is called directly on a created service, so the load runs synchronously
        // here.
        Robolectric.buildService(SDKAlarmLoaderServiceOreo.class).create().get().onHandleWork(new Intent());
        long inMinutes = (shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis()) / 60_000;
        assertTrue("" + inMinutes, inMinutes == 59 || inMinutes == 58);

        // Below O the plain service loads the same way.
        alarms.cancel(shadowOf(alarms).peekNextScheduledAlarm().operation);
        // The loaded flag is set back to false before the next load, so that the service loads
        // again.
        AbstractAlarmLoader.setLoaded(false);
        // startCommand(0, 1) runs the plain service's start path, which has to schedule exactly
        // one alarm.
        Robolectric.buildService(SDKAlarmLoaderService.class).create().startCommand(0, 1);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // Disabled: nothing is scheduled.
        alarms.cancel(shadowOf(alarms).peekNextScheduledAlarm().operation);
        AbstractAlarmLoader.setLoaded(false);
        store.setEnabled(false);
        Robolectric.buildService(SDKAlarmLoaderServiceOreo.class).create().get().onHandleWork(new Intent());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void brokenDeliveriesAreLoggedNotThrown() throws Exception {
        // Only error-level entries under the tag "AlarmLogger " (with the trailing space) are
        // counted. A baseline is taken because earlier entries can already be there.
        long logged = errors();
        Intent missing = new Intent(app, SDKAlarmReceiver.class);
        // Three arbitrary bytes are placed where the receivers look for the alarm data.
        Intent corrupt = new Intent(app, SDKAlarmReceiver.class).putExtra("SDKAlarmWrapper", new byte[]{1, 2, 3});
        new SDKAlarmReceiver().onReceive(app, missing);
        new SDKAlarmReceiver().onReceive(app, corrupt);
        new SDKAlarmDismissedReceiver().onReceive(app, missing);
        new SDKAlarmDismissedReceiver().onReceive(app, corrupt);
        // Each of the four broken intents logs one error and posts nothing.
        assertEquals(logged + 4, errors());
        assertEquals(0, shadowOf(notifications).size());

        Field loader = AlarmHelper.class.getDeclaredField("loader");
        loader.setAccessible(true);
        Object configured = loader.get(AlarmHelper.getInstance());
        loader.set(AlarmHelper.getInstance(), null); // the loader service ran before App configured the SDK
        try {
            Robolectric.buildService(SDKAlarmLoaderServiceOreo.class).create().get().onHandleWork(new Intent());
            Robolectric.buildService(SDKAlarmLoaderService.class).create().startCommand(0, 1);
        } finally {
            // The configured loader is put back even if a service throws, so later tests still see
            // it.
            loader.set(AlarmHelper.getInstance(), configured);
        }
        // Each service logs one error when the loader is missing, so the total rises by six.
        assertEquals(logged + 6, errors());
    }

    @Test
    public void pastTriggerIsNotScheduledAndTheListenerHearsDismissed() throws Exception {
        heard = new Heard();
        // A negative delay puts the trigger one minute in the past. The latch waits up to 5 s for
        // the report, and the fields it sets are volatile because the report may come from another
        // thread.
        AlarmServiceLocator.INSTANCE.getAlarmLoader().scheduleAlarm(-60_000);
        assertTrue(heard.latch.await(5, TimeUnit.SECONDS));
        assertEquals("dismissed", heard.event);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    private static long errors() {
        return ShadowLog.getLogsForTag("AlarmLogger ").stream().filter(l -> l.type == Log.ERROR).count();
    }

    /** Stands in for App's listener (keeping its rule) to hear what the SDK reports. */
    private static final class Heard extends AlarmHelper.Listener {
        /**
         * Field initializers run before the constructor body, so this still gets the app's
         * listener before setListener(this) replaces it.
         */
        final AlarmHelper.Listener app = AlarmHelper.getInstance().getListener();
        final CountDownLatch latch = new CountDownLatch(1);
        volatile String event;
        volatile Alarm alarm;
        volatile AlarmChannel channel;

        Heard() {
            AlarmHelper.getInstance().setListener(this);
        }

        @Override
        public boolean canSchedule(Alarm alarm) {
            return app.canSchedule(alarm);
        }

        @Override
        public void onAlarmShown(Alarm alarm, AlarmChannel channel) {
            heard("shown", alarm, channel);
        }

        @Override
        public void onAlarmDismissed(Alarm alarm, AlarmChannel channel) {
            heard("dismissed", alarm, channel);
        }

        private void heard(String event, Alarm alarm, AlarmChannel channel) {
            this.alarm = alarm;
            this.channel = channel;
            this.event = event;
            // The fields are set before countDown, so a thread that returns from await sees all
            // three.
            latch.countDown();
        }
    }
}
