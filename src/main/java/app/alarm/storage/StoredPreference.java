/*
 * Keeps a JSON-backed setting as a string in PreferenceStore under the name from getKeyName,
 * scoped by getPreferenceKey. save builds a fresh object, lets the subclass fill it in writeJson
 * and persists its text. Loading reads the same key back through readJsonString.
 */
package app.alarm.storage;

import android.text.TextUtils;

import app.alarm.common.PreferenceStore;
import app.alarm.common.prefs.PreferenceKey;

import org.json.JSONObject;

@Deprecated
public abstract class StoredPreference extends JsonPreference {

    protected abstract String getKeyName();

    protected abstract PreferenceKey getPreferenceKey();

    protected void saveValue(String key, String value) {
        PreferenceStore.getInstance().putString(getPreferenceKey(), key, value);
    }

    protected String loadValue(String key) {
        return PreferenceStore.getInstance().getString(getPreferenceKey(), key);
    }

    protected void removeValue(String key) {
        PreferenceStore.getInstance().remove(key);
    }

    @Override
    protected String readJsonString() {
        return loadValue(getKeyName());
    }

    /**
     * If writeJson throws, json stays null and persist writes nothing, so the previously stored
     * value is not overwritten.
     */
    public void save() {
        String json = null;
        try {
            JSONObject object = newJsonObject();
            writeJson(object);
            json = object.toString();
        }
        catch (Throwable e) {
            // Ignore
        }
        persist(json);
    }

    protected void persist(String json) {
        String key = getKeyName();
        // Only empty text or an empty key name is skipped, so an empty object's "{}" is still
        // written.
        if (!TextUtils.isEmpty(json) && !TextUtils.isEmpty(key)) {
            saveValue(key, json);
        }
    }

    @Override
    public void resetStored() {
        removeValue(this.getKeyName());
    }
}
