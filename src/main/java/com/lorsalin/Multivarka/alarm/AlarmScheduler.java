/*
 * Turns the stored end time and duration into one one-off alarm with id 500. getAlarms, used by
 * the base loader, yields that alarm only while the store is enabled. scheduleAlarm hands a new
 * alarm to AlarmHelper, and cancelAlarm removes the alarm and notification with the same id. All
 * times are delays in milliseconds from now, computed by millisUntil from the local clock.
 */
package com.lorsalin.Multivarka.alarm;

import android.content.Context;

import androidx.annotation.NonNull;

import app.alarm.common.PreferenceStore;
import app.alarm.model.Alarm;
import app.alarm.model.Frequency;

import com.lorsalin.Multivarka.AlarmServiceLocator;
import com.lorsalin.Multivarka.R;
import com.fenlavo.alarm.core.AbstractAlarmLoader;
import com.fenlavo.alarm.core.AlarmHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class AlarmScheduler extends AbstractAlarmLoader {

    @Override
    @NonNull
    protected List<Alarm> getAlarms() {
        // An empty list, when the store is disabled, means nothing is scheduled.
        final List<Alarm> alarms = new ArrayList<>();
        final AlarmServiceLocator serviceLocator = AlarmServiceLocator.INSTANCE;
        if (serviceLocator.getStore().isEnabled()) {
            final Alarm alarm = createAlarm(millisUntil(
                    serviceLocator.getStore().getEndHour(), serviceLocator.getStore().getEndMinute(), serviceLocator.getStore().getDurationHour(), serviceLocator.getStore().getDurationMinute()));
            alarms.add(alarm);
        }
        return alarms;
    }

    public final void cancelAlarm() {
        Context context = AlarmHelper.getInstance().getContext();
        AlarmHelper.getInstance().cancelAlarmAndNotification(context, 500);
    }

    @NonNull
    public final Alarm createAlarm(long atTime) {
        // The argument is added to the current time, so it is a delay in milliseconds, not a clock
        // time.
        final Date triggerTime = new Date(System.currentTimeMillis() + atTime);
        final PreferenceStore.Strings resources = PreferenceStore.getInstance().getStrings();
        // The id 500 is the same one cancelAlarm passes, which ties the two together.
        return new Alarm(
                500,
                resources.get(R.string.done_alarm),
                resources.get(R.string.alarm),
                triggerTime,
                Frequency.ONCE);
    }

    /**
     * Returns milliseconds from now until the end time minus the duration, wrapped into one day,
     * using local wall-clock time. At 22:00 with end 1:30 and duration 3:00, pastMidnight = 180 -
     * 120 = 60, which is at most end = 90, so min = 30 and the result is 1,800,000 ms.
     */
    public final long millisUntil(int endHour, int endMinute, int durationHour, int durationMinute) {
        Date d = new Date();
        int nowHour = d.getHours();
        int nowMinute = d.getMinutes();
        int duration = durationHour * 60 + durationMinute;
        int now = nowHour * 60 + nowMinute;
        int end = endHour * 60 + endMinute;
        int untilMidnight = 1440 - now;
        // A positive value is how many minutes the duration reaches past midnight.
        int pastMidnight = duration - untilMidnight;
        int min;

        if (pastMidnight > 0) {
            // At 22:00 with end 0:30 and duration 3:00, pastMidnight = 60 exceeds end = 30, so
            // offset = 1380 and min = 1410, which fires at 21:30 the next day.
            if (pastMidnight > end) {
                int offset = 1440 - pastMidnight;
                min = offset + end;
            } else
                min = end - pastMidnight;
        } else {
            // At 20:00 with end 8:00 and duration 2:00, min = 240 - 120 + 480 = 600, which fires
            // at 6:00. At 11:30 with end 12:00 and duration 1:00, min = -30, and the wrap makes it
            // 1410.
            min = now < end ? end - now - duration : untilMidnight - duration + end;
            // Wraps a time already passed today to the same time tomorrow. At 10:00 with end = 720
            // and duration = 60, min = 60.
            if (min < 0) min += 1440;
        }
        return TimeUnit.MINUTES.toMillis(min);
    }

    /**
     * Uses the helper's stored context; atTime is the same delay createAlarm expects.
     */
    public final void scheduleAlarm(long atTime) {
        Context context = AlarmHelper.getInstance().getContext();
        Alarm alarm = createAlarm(atTime);
        AlarmHelper.getInstance().scheduleReminder(context, alarm);
    }

}
