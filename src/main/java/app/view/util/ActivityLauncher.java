/*
 * Starts an activity without needing a context from the caller. UiConfig must be initialised
 * first, and the initializer runs after the flag is set, so it can add extras or further flags
 * before the start.
 */
package app.view.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import lib.common.ui.setup.UiConfig;

/**
 * Starts an activity from the application context, in a new task.
 */
public final class ActivityLauncher {

    public interface IntentInitializer {
        void initialize(Intent intent);
    }

    public static void start(Class<? extends Activity> activityClass, IntentInitializer initializer) {
        Context context = UiConfig.getInstance().getContext();
        Intent intent = new Intent(context, activityClass);
        // Needed because the context is the application context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        initializer.initialize(intent);
        context.startActivity(intent);
    }
}
