/*
 * Restarts the alarm loader after events that can drop or shift the AlarmManager schedule, through
 * a JobIntentService on O and above or a plain service below. The boot and custom start actions
 * only start the loader. Time, time zone and exact-alarm permission changes first reset the
 * loader's loaded flag with AbstractAlarmLoader.setLoaded(false).
 */
package com.fenlavo.alarm.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.alarm.util.AlarmLogger;

/**
 * BootReceiver receives the time change events like
 * boot completed, timezone changed, time set, etc.
 * Events which could lead to drop the schedule.
 */
public class SDKAlarmBootReceiver extends BroadcastReceiver {

    // BootStarter helps to start the loader without sending a broadcast.
    public static final BootStarter starter = new BootStarter();

    public final void startLoader(Context context) {
        AlarmLogger.log("AlarmBootReceiver", "load()");
        // Background startService calls are restricted from O on, so the work is enqueued on the
        // JobIntentService there instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SDKAlarmLoaderServiceOreo.startWork(context, new Intent(context, SDKAlarmLoaderServiceOreo.class));
        } else {
            context.startService(new Intent(context, SDKAlarmLoaderService.class));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AlarmLogger.log("AlarmBootReceiver", "onReceive() action: " + action);
        // A null action is ignored, and actions not listed in the switch fall through without
        // doing anything.
        if (action == null) {
            return;
        }
        switch (action) {
            case "com.sdk.alarm.start":
            case Intent.ACTION_BOOT_COMPLETED:
                startLoader(context);
                break;
            case Intent.ACTION_TIMEZONE_CHANGED:
            case Intent.ACTION_TIME_CHANGED:
                AbstractAlarmLoader.setLoaded(false);
                startLoader(context);
                break;
            // Sent when the user grants or revokes exact-alarm scheduling; handled like a time
            // change, with a reset before the reload.
            case "android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED":
                AbstractAlarmLoader.setLoaded(false);
                startLoader(context);
                break;
        }
    }

    public static final class BootStarter {

        private BootStarter() {
        }

        /**
         * Creates a throwaway receiver instance only to reuse startLoader; no broadcast is sent.
         */
        public final void start(Context context) {
            new SDKAlarmBootReceiver().startLoader(context);
        }

    }

}
