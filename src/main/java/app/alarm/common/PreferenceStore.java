/*
 * Keeps the process-wide context and product keys, and stores each preference value in the private
 * SharedPreferences file "preferences" as text encrypted with a PreferenceKey the caller passes
 * in. init must run before any preference or string call, and setKeys must run before
 * Encryption.getAppAES. A value can only be read back with the same key it was written with;
 * remove needs no key because it drops the entry by name.
 */
package app.alarm.common;

import android.content.Context;
import android.content.SharedPreferences;

import app.alarm.common.prefs.PreferenceKey;
import lib.common.core.app.product.ProductKey;

/**
 * The app's one preference store. Values live in SharedPreferences, each protected by the
 * PreferenceKey it is stored with. It also serves the app's strings and holds the product keys
 * that the app's PreferenceKey is made from.
 */
public final class PreferenceStore {

    private static final PreferenceStore instance = new PreferenceStore();

    private final Strings strings = new Strings();
    private final Keys keys = new Keys();
    private final Encryption encryption = new Encryption();
    private Context context;
    /**
     * Set by Keys.setKeys; getAppAES reads only element 0, so a null or empty array makes it
     * throw.
     */
    private ProductKey[] productKeys;

    public static PreferenceStore getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Strings getStrings() {
        return strings;
    }

    public Keys getKeys() {
        return keys;
    }

    public Encryption getEncryption() {
        return encryption;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public void putString(PreferenceKey key, String name, String value) {
        // apply() updates the in-memory preferences at once and writes the file in the background,
        // so a following getString already sees the new value.
        getPreferences().edit().putString(name, key.encrypt(value)).apply();
    }

    /**
     * Null when nothing is stored under the name; a value the key cannot decrypt throws.
     */
    public String getString(PreferenceKey key, String name) {
        String value = getPreferences().getString(name, null);
        return value == null ? null : key.decrypt(value);
    }

    public void remove(String name) {
        getPreferences().edit().remove(name).apply();
    }

    public final class Strings {
        public String get(int id) {
            return context.getString(id);
        }
    }

    public final class Keys {
        public void setKeys(ProductKey... keys) {
            productKeys = keys;
        }
    }

    public final class Encryption {
        /**
         * The app's key is made from the first product key set.
         */
        public PreferenceKey getAppAES() {
            // A new PreferenceKey, and so a fresh SHA-256 digest, is made on every call.
            return new PreferenceKey(productKeys[0]);
        }
    }
}
