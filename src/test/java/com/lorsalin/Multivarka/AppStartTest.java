/*
 * Checks under Robolectric that the application wires the alarm SDK's helper singleton to the
 * right context, loader, listener, activity class and receiver class. It then checks that the main
 * screen inflates with a 24-hour end picker, a duration picker, a check box that has a state, and
 * a countdown text. awaitAlarmSdk is also called by the other test classes. It must run before
 * anything reads the helper, because that setup finishes on a background thread and only the boot
 * receiver's log line marks the end.
 */
package com.lorsalin.Multivarka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenlavo.alarm.core.AlarmHelper;
import com.fenlavo.alarm.core.SDKAlarmReceiver;
import com.fenlavo.view.widget.infinite.InfiniteCheckBox;
import com.lorsalin.Multivarka.alarm.AlarmScheduler;
import com.lorsalin.Multivarka.alarm.AlwaysFireFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * App configures the alarm SDK on a background thread; its last step starts the boot loader,
     * which logs "load()".
     */
    public static void awaitAlarmSdk() throws InterruptedException {
        // Polls at most 500 times, 10 ms apart, so about five seconds in all. If the log never
        // appears, the loop simply ends and the later assertions fail instead of hanging.
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("AlarmLogger AlarmBootReceiver").isEmpty(); i++) {
            Thread.sleep(10);
        }
        // Runs any main-looper tasks the background setup posted, since Robolectric's paused
        // looper does not run them on its own.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appStartsAndShowsTheMainScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        awaitAlarmSdk();
        assertEquals(app, AlarmHelper.getInstance().getContext());
        assertTrue(AlarmHelper.getInstance().getLoader() instanceof AlarmScheduler);
        assertTrue(AlarmHelper.getInstance().getListener() instanceof AlwaysFireFilter);
        assertEquals(MessageActivity.class, AlarmHelper.getInstance().getActivityClass());
        assertEquals(SDKAlarmReceiver.class, AlarmHelper.getInstance().getReceiverClass());
        // The first entry under the boot receiver tag must be the load() call, which is the same
        // line awaitAlarmSdk waited for.
        assertTrue(ShadowLog.getLogsForTag("AlarmLogger AlarmBootReceiver").get(0).msg.startsWith("load()"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TimePicker end = activity.findViewById(R.id.end_time_picker);
        assertTrue(end.is24HourView());
        assertNotNull(activity.findViewById(R.id.duration_time_picker));
        assertNotNull(activity.<InfiniteCheckBox>findViewById(R.id.infinite_checkbox).getCurrentState());
        String countdown = activity.<TextView>findViewById(R.id.time_text).getText().toString();
        // Accepts an optional hours group followed by two-digit minutes and seconds, for example
        // "35:00" or "1:05:00".
        assertTrue(countdown, countdown.matches("(\\d+:)?\\d\\d:\\d\\d"));
    }
}
