/*
 * Process-wide holder of the application context. init keeps getApplicationContext() rather than
 * the context passed in, so an activity handed to it is not retained; getContext returns null
 * before init.
 */
package lib.common.ui.setup;

import android.content.Context;

/**
 * Holds the application context for UI code that has no context of its own.
 */
public final class UiConfig {

    private static final UiConfig instance = new UiConfig();
    private Context context;

    public static UiConfig getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
