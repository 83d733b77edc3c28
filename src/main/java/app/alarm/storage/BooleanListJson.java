/*
 * Converts between a list of Booleans and JSON array text, logging and swallowing any failure.
 */
package app.alarm.storage;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

@Deprecated
public final class BooleanListJson {

    /**
     * Null or empty text gives an empty list, and so does malformed text, since the JSONArray
     * constructor throws before anything is added. Entries that are not booleans become false
     * through optBoolean, so "[true, 1]" gives [true, false].
     */
    public static List<Boolean> parseBooleanList(String json) {
        List<Boolean> list = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.optBoolean(i));
                }
            }
            catch (Throwable e) {
                Log.e("AlarmJsonUtils", "can't create object", e);
            }
        }
        return list;
    }

    /**
     * Returns null for a null list or a failure, otherwise text such as "[true,false]".
     */
    public static String toJsonString(List<Boolean> value) {
        if (value != null) {
            try {
                return new JSONArray(value).toString();
            }
            catch (Throwable e) {
                Log.e("AlarmJsonUtils", "can't create object", e);
            }
        }
        return null;
    }
}
