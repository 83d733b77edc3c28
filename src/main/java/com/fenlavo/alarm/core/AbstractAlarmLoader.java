package com.fenlavo.alarm.core;

import android.content.Context;

import java.util.List;

import app.alarm.model.Alarm;
import app.alarm.model.AlarmChannel;
import app.alarm.util.AlarmLogger;

/**
 * Loads preset alarms once per process.
 */
public abstract class AbstractAlarmLoader {

    /**
     * Static, so the flag is shared by every loader instance in the process. Volatile so a write
     * on one thread is seen by others.
     */
    private static volatile boolean loaded;

    public static void setLoaded(boolean value) {
        loaded = value;
    }

    /**
     * @param context any app context
     * @param alarm alarm instance
     * @param channel notifications channel
     */
    protected void removeAlarm(Context context, Alarm alarm,
                               AlarmChannel channel) {
        // The notification is shown first, then the reminder is scheduled.
        AlarmHelper.getInstance().notifyAlarm(context, alarm, channel);
        AlarmHelper.getInstance().scheduleReminder(context, alarm);
    }

    /**
     * Method should return list of preset alarm instances.
     *
     * @return list of alarm instances
     */
    protected abstract List<Alarm> getAlarms();

    /**
     * Loads the preset alarm list returned from {@link #getAlarms()} and adds it.
     */
    public void loadAlarms() {
        AlarmLogger.log("SDKAlarmLoader", "loadAlarms() isLoaded = " + loaded);
        try {
            if (!loaded) {
                Context context = AlarmHelper.getInstance().getContext();
                if (AlarmHelper.getInstance().canScheduleExact()) {
                    List<Alarm> list = getAlarms();
                    if (list != null) {
                        for (Alarm alarm : list) {
                            AlarmHelper.getInstance().schedule(context, alarm, AlarmChannel.REMINDER);
                        }
                    }
                    AlarmLogger.log("SDKAlarmLoader", "alarms added");
                }
                // Set even when exact scheduling is not allowed, so presets are not retried in
                // this process unless setLoaded(false) is called.
                loaded = true;
            }
        } catch (Throwable e) {
            AlarmLogger.logError(e);
        }
    }
}
