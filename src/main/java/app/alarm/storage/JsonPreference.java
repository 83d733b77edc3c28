/*
 * Loads a setting kept as a JSON object. The subclass supplies the raw text, and load either
 * parses it and passes the object to onJsonLoaded or calls onEmpty when there is no text.
 */
package app.alarm.storage;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonPreference extends SettingBase {

    protected abstract String readJsonString();

    @Deprecated
    protected abstract void writeJson(JSONObject object) throws JSONException;

    protected abstract void onEmpty();

    protected abstract void onJsonLoaded(JSONObject json);

    public abstract void resetStored();

    protected void load() {
        try {
            String json = readJsonString();
            if (!TextUtils.isEmpty(json)) {
                onJsonLoaded(new JSONObject(json));
            }
            else {
                onEmpty();
            }
        }
        catch (Throwable e) {
            // A failure in reading, in parsing or inside onJsonLoaded itself removes the stored
            // value through resetStored before falling back to onEmpty.
            resetStored();
            onEmpty();
        }
    }

    protected JSONObject newJsonObject() {
        return new JSONObject();
    }
}
