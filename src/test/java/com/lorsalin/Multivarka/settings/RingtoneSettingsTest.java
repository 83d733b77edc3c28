/*
 * Checks that RingtoneSettings saves to a protected "storage" entry in the "preferences" shared
 * preferences, and that a fresh instance loads that entry back through applyDefaults(). Missing
 * fields take their defaults. Storage that is unreadable or not JSON is removed and replaced by
 * the defaults. Every test starts with a new Robolectric application, so the entry is empty at
 * first.
 */
package com.lorsalin.Multivarka.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorsalin.Multivarka.R;

import app.alarm.common.PreferenceStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RingtoneSettingsTest {

    /**
     * The default ringtone is the bundled raw resource, addressed by package name and resource id.
     */
    private static final String BUNDLED = "android.resource://com.lorsalin.Multivarka/" + R.raw.old_ring;

    /**
     * This is the same file and key that save() writes, so tests can inspect the raw stored value.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /** Stores text under "storage" protected by the app's key, as save would. */
    private static void storeProtected(String text) {
        PreferenceStore store = PreferenceStore.getInstance();
        store.putString(store.getEncryption().getAppAES(), "storage", text);
    }

    /**
     * Default values: bundled ringtone path, name "Old ring", volume 50.
     */
    private static void assertDefaults(RingtoneSettings settings) {
        assertEquals(BUNDLED, settings.getRingtonePath());
        assertEquals("Old ring", settings.getRingtoneName());
        assertEquals(50, settings.getVolume());
    }

    @Test
    public void saveStoresProtectedJsonThatLoadReadsBack() throws Exception {
        RingtoneSettings saved = new RingtoneSettings();
        saved.setEndHour(7);
        saved.setEndMinute(45);
        saved.setDurationHour(1);
        saved.setDurationMinute(30);
        saved.setEnabled(true);
        saved.setVolume(80);
        saved.setRingtonePath("content://media/internal/audio/media/7");
        saved.setRingtoneName("Bells");
        saved.save();

        String raw = prefs().getString("storage", null);
        assertNotNull(raw);
        // The raw value must not contain the plain name, which shows it is not stored as readable
        // text.
        assertFalse(raw, raw.contains("Bells"));
        PreferenceStore store = PreferenceStore.getInstance();
        JSONObject json = new JSONObject(store.getString(store.getEncryption().getAppAES(), "storage"));
        // The JSON uses numeric string keys, and the ringtone name is stored under "8".
        assertEquals("Bells", json.getString("8"));

        // A new instance has no state of its own, so every value here must come from the stored
        // entry.
        RingtoneSettings loaded = new RingtoneSettings().applyDefaults();
        assertEquals(7, loaded.getEndHour());
        assertEquals(45, loaded.getEndMinute());
        assertEquals(1, loaded.getDurationHour());
        assertEquals(30, loaded.getDurationMinute());
        assertTrue(loaded.isEnabled());
        assertEquals(80, loaded.getVolume());
        assertEquals("content://media/internal/audio/media/7", loaded.getRingtonePath());
        assertEquals("Bells", loaded.getRingtoneName());
    }

    @Test
    public void emptyStorageGivesDefaultsAndMissingVolumeLoads50() {
        assertDefaults(new RingtoneSettings().applyDefaults());

        // Only key "1" is set, and it maps to the end hour; every other field must fall back to
        // its default.
        storeProtected("{\"1\":7}");
        RingtoneSettings loaded = new RingtoneSettings().applyDefaults();
        assertEquals(7, loaded.getEndHour());
        assertEquals(50, loaded.getVolume());
        assertEquals(BUNDLED, loaded.getRingtonePath());
        assertEquals("Old ring", loaded.getRingtoneName());
    }

    @Test
    public void unreadableOrMalformedStorageIsWipedAndDefaultsApply() {
        // Plain JSON written directly cannot be read through the app key, so it counts as
        // unreadable and is deleted.
        prefs().edit().putString("storage", "{\"1\":7}").commit();
        assertDefaults(new RingtoneSettings().applyDefaults());
        assertNull(prefs().getString("storage", null));

        // This value is readable but is not JSON, and it is deleted as well.
        storeProtected("not json");
        assertDefaults(new RingtoneSettings().applyDefaults());
        assertNull(prefs().getString("storage", null));
    }
}
