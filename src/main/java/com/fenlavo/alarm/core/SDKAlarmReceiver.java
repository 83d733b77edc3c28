/*
 * Handles the broadcast AlarmHelper registers for a fired alarm. While a partial wake lock is
 * held, it decodes the alarm and channel from the "SDKAlarmWrapper" extra, asks shouldSchedule
 * again and passes accepted alarms to the loader's removeAlarm.
 */
package com.fenlavo.alarm.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import app.alarm.model.Alarm;
import app.alarm.model.AlarmChannel;
import app.alarm.model.AlarmWithChannel;
import app.alarm.util.AlarmLogger;
import app.alarm.util.ParcelHelper;

/**
 * AlarmReceiver handles a scheduled alarm and passes it to the loader
 * while holding a wake lock.
 */
public class SDKAlarmReceiver extends BroadcastReceiver {

    /**
     * Protected so a subclass registered through AlarmHelper.setReceiverClass can change the
     * handling. Every exception is caught here, so onReceive always reaches the wake lock release.
     */
    protected void callNotification(Context context, Intent intent) {
        AlarmLogger.log("fenlavo:AlarmReceiver", "callNotification");
        try {
            byte[] bytes = intent.getByteArrayExtra("SDKAlarmWrapper");
            AlarmWithChannel wrapper = ParcelHelper.fromBytes(bytes, AlarmWithChannel.CREATOR);
            Alarm alarm = wrapper.getAlarm();
            AlarmChannel channel = wrapper.getChannel();
            // The listener is asked again at fire time, so an alarm it now refuses is dropped
            // without reaching the loader.
            if (alarm != null && AlarmHelper.getInstance().shouldSchedule(alarm)) {
                AlarmHelper.getInstance().getLoader().removeAlarm(context, alarm, channel);
            }
        } catch (Throwable t) {
            AlarmLogger.logError(t);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmLogger.log("fenlavo:AlarmReceiver", "onReceive()");
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // No timeout is given, so the CPU stays awake until the release call after
        // callNotification returns.
        PowerManager.WakeLock wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "fenlavo:AlarmReceiver");
        wakeLock.acquire();
        callNotification(context, intent);
        wakeLock.release();
    }

}
