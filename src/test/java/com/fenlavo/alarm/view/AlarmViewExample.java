/*
 * Runs the AlarmView demo: it shows the view on a plain activity, fills in the title and
 * description, and presses each button in turn. It prints every AlarmEvents callback to standard
 * output. Nothing is asserted, so the output is the result.
 */
package com.fenlavo.alarm.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlavo.alarm.core.AlarmEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.alarm.model.Alarm;
import lib.sdk.alarm.ViewIds;

/**
 * The README example, not a test (`mvn test -Dtest=AlarmViewExample`): a host screen shows
 * AlarmView, listens through AlarmEvents, types a title and description, presses save, pin, cancel
 * and delete, and prints what the callback receives.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmViewExample {

    @Test
    public void run() throws Exception {
        // Robolectric has created the App, which configures the alarm SDK in the background.
        Context app = RuntimeEnvironment.getApplication();
        // Checks every 10 ms, for at most 500 rounds (about 5 s), until job 100500 is pending;
        // that pending job is taken as the sign that the background setup has finished. When the
        // time runs out, the loop simply ends and the demo goes on anyway.
        for (int i = 0; i < 500 && app.getSystemService(JobScheduler.class).getPendingJob(100500) == null; i++) {
            Thread.sleep(10);
        }
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AlarmView view = new AlarmView(screen, null);
        screen.setContentView(view);
        view.setAlarmCallback(new AlarmEvents() {
            public void onSave(Alarm alarm, boolean changed) {
                System.out.println("onSave(" + alarm.describe(null) + ", changed=" + changed + ")");
            }
            public void onPinChanged(Alarm alarm, boolean pinned) {
                System.out.println("onPinChanged(alarm " + alarm.getId() + ", pinned=" + pinned + ")");
            }
            public void onCancel() {
                System.out.println("onCancel()");
            }
            public void onDelete(Alarm alarm) {
                System.out.println("onDelete(alarm " + alarm.getId() + " '" + alarm.getTitle() + "')");
            }
        });
        // Runs anything the view posted during setup, so the callback and the fields are ready
        // before text is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) view.findViewById(ViewIds.titleField)).setText("Soup");
        ((TextView) view.findViewById(ViewIds.descriptionField)).setText("Switch the multicooker on");
        // getResourceEntryName turns each id into its resource name, so the output names every
        // button before the callback line that its click produces.
        for (int button : new int[]{ViewIds.saveButton, ViewIds.pinButton, ViewIds.cancelButton, ViewIds.deleteButton}) {
            System.out.println("press " + view.getResources().getResourceEntryName(button));
            view.findViewById(button).performClick();
        }
    }
}
