/*
 * Opens the settings screen as a user does, through the main screen's menu, after seeding the
 * shared ringtone store with a volume and a ringtone name. The tests check that the seek bar, the
 * default-ringtone button and a ringtone picker result each update both the on-screen text and the
 * saved settings. reloaded builds a new RingtoneSettings with applyDefaults, so it reads what was
 * persisted rather than the in-memory store. The second test covers a cancelled pick and the three
 * ways the screen closes: back key, up item and a touch outside the window.
 */
package com.lorsalin.Multivarka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorsalin.Multivarka.settings.RingtoneSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Opens Settings from the main screen's menu, as the user does, with the given store state. */
    private static SettingsActivity openSettings(int volume, String name) throws Exception {
        AppStartTest.awaitAlarmSdk();
        RingtoneSettings store = AlarmServiceLocator.INSTANCE.getStore();
        store.setVolume(volume);
        store.setRingtoneName(name);
        // Saved before the activity is built so the screen shows these values when it starts.
        store.save();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shadowOf(main).clickMenuItem(R.id.settings));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
    }

    /** A finger down and up on the button, which is how ShaperView buttons click. */
    private static void tap(SettingsActivity activity, int id) {
        View button = activity.findViewById(id);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static RingtoneSettings reloaded() {
        return new RingtoneSettings().applyDefaults();
    }

    @Test
    public void settingsShowsAndSavesVolumeAndRingtone() throws Exception {
        SettingsActivity settings = openSettings(70, "Bells");
        TextView volume = settings.findViewById(R.id.text_volume);
        TextView melody = settings.findViewById(R.id.melody_text);
        assertEquals("Volume 70%", volume.getText().toString());
        assertEquals("Bells", melody.getText().toString());

        // setProgress alone must update both the label and the stored volume, with no other step.
        settings.<SeekBar>findViewById(R.id.songProgressBar).setProgress(35);
        assertEquals("Volume 35%", volume.getText().toString());
        assertEquals(35, reloaded().getVolume());

        tap(settings, R.id.default_ringtone_button);
        assertEquals("Old ring", melody.getText().toString());
        // The default ringtone is a raw resource of this app, addressed by an android.resource URI
        // built from the package and the resource id.
        assertEquals("android.resource://com.lorsalin.Multivarka/" + R.raw.old_ring, reloaded().getRingtonePath());
        assertEquals("Old ring", reloaded().getRingtoneName());

        tap(settings, R.id.choose_ringtone_button);
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        // The picker must be started for a result with request code 5.
        assertEquals(5, picker.requestCode);
        Uri picked = Uri.parse("content://media/internal/audio/media/7");
        // The device's part: media info so the ringtone opens. With no media row its title is
        // the URI's last segment.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(settings, picked), new MediaInfo(1000, 0));
        String title = "7";
        // Returning RESULT_OK with the picked URI must update the label, the stored path and the
        // stored name together.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        assertEquals(title, melody.getText().toString());
        assertEquals(picked.toString(), reloaded().getRingtonePath());
        assertEquals(title, reloaded().getRingtoneName());
    }

    @Test
    public void cancelledPickChangesNothingAndBackUpOrOutsideTouchClose() throws Exception {
        SettingsActivity settings = openSettings(40, "Bells");
        tap(settings, R.id.choose_ringtone_button);
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        // RESULT_CANCELED with no data must leave both the label and the stored name unchanged.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Bells", settings.<TextView>findViewById(R.id.melody_text).getText().toString());
        assertEquals("Bells", reloaded().getRingtoneName());
        // A volume key is not a closing key, so the screen stays open.
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(settings.isFinishing());

        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(settings.isFinishing());

        settings = openSettings(40, "Bells");
        assertTrue(shadowOf(settings).clickMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());

        settings = openSettings(40, "Bells");
        long now = SystemClock.uptimeMillis();
        // An ACTION_OUTSIDE touch at negative coordinates, beyond the window's bounds, must finish
        // the screen.
        settings.getWindow().getDecorView().dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, -10, -10, 0));
        assertTrue(settings.isFinishing());
    }
}
