/*
 * Each background task gets its own new thread, with no pool or limit, while main-thread tasks are
 * queued on the main looper.
 */
package app.alarm.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on a new background thread, or posts it to the main thread.
 */
public final class TaskRunner {

    public static void runInBackground(Runnable task) {
        new Thread(task).start();
    }

    public static void runOnMainThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
