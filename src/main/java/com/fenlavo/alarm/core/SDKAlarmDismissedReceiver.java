/*
 * Decodes the alarm and channel from the "SDKAlarmWrapper" bytes of a dismiss broadcast and
 * reports them through onAlarmDismissed. Any exception, from missing bytes, decoding or an unset
 * listener, is logged and the broadcast is otherwise dropped.
 */
package com.fenlavo.alarm.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.alarm.model.Alarm;
import app.alarm.model.AlarmChannel;
import app.alarm.model.AlarmWithChannel;
import app.alarm.util.AlarmLogger;
import app.alarm.util.ParcelHelper;

/**
 * AlarmDismissedReceiver passes the alarm stored in the intent to the listener.
 */
public class SDKAlarmDismissedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            byte[] bytes = intent.getByteArrayExtra("SDKAlarmWrapper");
            AlarmWithChannel wrapper = ParcelHelper.fromBytes(bytes, AlarmWithChannel.CREATOR);
            Alarm alarm = wrapper.getAlarm();
            AlarmChannel channel = wrapper.getChannel();
            // A wrapper without an alarm produces no callback; the channel is passed on as
            // decoded, even if it is null.
            if (alarm != null) {
                AlarmHelper.getInstance().getListener().onAlarmDismissed(alarm, channel);
            }
        } catch (Throwable t) {
            AlarmLogger.logError(t);
        }
    }

}
