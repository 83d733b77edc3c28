/*
 * Fills its fields from the stored JSON in onJsonLoaded or sets ringtone defaults in onEmpty;
 * writeJson writes them back under the same keys. A missing or blank ringtone path or name always
 * loads as the bundled ringtone path and the name "Old ring".
 */
package com.lorsalin.Multivarka.settings;

import app.alarm.storage.StoredPreference;

import app.alarm.common.PreferenceStore;

import app.alarm.common.prefs.PreferenceKey;

import com.lorsalin.Multivarka.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen's end and duration times, the alarm's on flag, its volume and ringtone, stored
 * as one JSON object under the key "storage", using the PreferenceKey from getAppAES(). Fields map
 * to keys "1" to "8" in the order they are written.
 */
public final class RingtoneSettings extends StoredPreference {
    private int endHour;
    private int endMinute;
    public String ringtoneName;
    public String ringtonePath;
    private int durationHour;
    private int durationMinute;
    private boolean enabled;
    /**
     * 50 for a fresh instance, onEmpty() and a stored object without key "6".
     */
    private int volume = 50;

    public final String getRingtoneName() {
        return this.ringtoneName;
    }

    public final String getRingtonePath() {
        return this.ringtonePath;
    }

    public final int getVolume() {
        return this.volume;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Runs the inherited load() and returns this instance so the call can be chained.
     */
    public final RingtoneSettings applyDefaults() {
        load();
        return this;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setDurationHour(int durationHour) {
        this.durationHour = durationHour;
    }

    public final void setDurationMinute(int durationMinute) {
        this.durationMinute = durationMinute;
    }

    public final void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public final void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public final void setRingtoneName(String name) {
        this.ringtoneName = name;
    }

    public final void setRingtonePath(String path) {
        this.ringtonePath = path;
    }

    public final void setVolume(int volume) {
        this.volume = volume;
    }

    @Override
    protected void onJsonLoaded(JSONObject json) {
        // optInt and optBoolean return 0 and false for missing keys, so absent end and duration
        // values load as 0 and enabled as false.
        this.endHour = json.optInt("1");
        this.endMinute = json.optInt("2");
        this.durationHour = json.optInt("3");
        this.durationMinute = json.optInt("4");
        this.enabled = json.optBoolean("5");
        this.volume = json.optInt("6", 50);
        // optString returns an empty string for a missing key, so one length check catches both a
        // missing and a blank stored path. For example, an object without key "7" yields "" and
        // then the default path.
        String path = json.optString("7");
        setRingtonePath(path);
        CharSequence currentPath = getRingtonePath();
        if (currentPath == null || currentPath.length() == 0) {
            setRingtonePath(getDefaultRingtonePath());
        }
        String name = json.optString("8");
        setRingtoneName(name);
        CharSequence currentName = getRingtoneName();
        // The name follows the same rule, so an object without key "8" loads as "Old ring".
        if (currentName == null || currentName.length() == 0) {
            setRingtoneName("Old ring");
        }
    }

    @Override
    protected void onEmpty() {
        // Only the ringtone fields are set here; times, the enabled flag and volume keep their
        // current values, which on a fresh instance are 0, false and 50.
        setRingtonePath(getDefaultRingtonePath());
        setRingtoneName("Old ring");
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        json.put("1", this.endHour);
        json.put("2", this.endMinute);
        json.put("3", this.durationHour);
        json.put("4", this.durationMinute);
        json.put("5", this.enabled);
        json.put("6", this.volume);
        // org.json removes a key when put is given null, so a null path or name is simply not
        // written and reloads as the default.
        json.put("7", getRingtonePath());
        json.put("8", getRingtoneName());
    }

    @Override
    protected PreferenceKey getPreferenceKey() {
        return PreferenceStore.getInstance().getEncryption().getAppAES();
    }

    @Override
    protected String getKeyName() {
        return "storage";
    }

    // Uri of the ringtone bundled with the app.
    public final String getDefaultRingtonePath() {
        // Builds an android.resource URI from the package name and the integer id of the raw
        // resource old_ring.
        return "android.resource://com.lorsalin.Multivarka/" + R.raw.old_ring;
    }

    public final int getEndHour() {
        return this.endHour;
    }

    public final int getEndMinute() {
        return this.endMinute;
    }

    public final int getDurationHour() {
        return this.durationHour;
    }

    public final int getDurationMinute() {
        return this.durationMinute;
    }
}
