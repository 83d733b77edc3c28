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
        final List<Alarm> alarms = new ArrayList<>();
        final AlarmServiceLocator serviceLocator = AlarmServiceLocator.INSTANCE;
        if (serviceLocator.getStore().isEnabled()) {
            final Alarm alarm = createAlarm(minutesUntil(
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
        final Date triggerTime = new Date(System.currentTimeMillis() + atTime);
        final PreferenceStore.Strings resources = PreferenceStore.getInstance().getStrings();
        final Alarm alarm = new Alarm(
                500,
                resources.get(R.string.done_alarm),
                resources.get(R.string.alarm),
                triggerTime,
                Frequency.ONCE);
        return alarm;
    }

    /**
     * Returns milliseconds from now until (c:cr minus t:tm), wrapped into one day, using local
     * wall-clock time. At 22:00 with c:cr = 1:30 and t:tm = 3:00, mvar = 180 - 120 = 60, which is
     * at most ctr = 90, so min = 30 and the result is 1,800,000 ms.
     */
    public final long minutesUntil(int c, int cr, int t, int tm) {
        Date d = new Date();
        int ch = d.getHours();
        int cm = d.getMinutes();
        int tr = t * 60 + tm;
        int cd = ch * 60 + cm;
        int ctr = c * 60 + cr;
        int mimd = 1440 - cd;
        int mvar = tr - mimd;
        int min;

        if (mvar > 0) {
            if (mvar > ctr) {
                int mofset = 1440 - mvar;
                min = mofset + ctr;
            } else
                min = ctr - mvar;
        } else {
            min = cd < ctr ? ctr - cd - tr : mimd - tr + ctr;
            // Wraps a time already passed today to the same time tomorrow. At 10:00 with ctr = 720
            // and tr = 60, min = 60.
            if (min < 0) min += 1440;
        }
        return TimeUnit.MINUTES.toMillis(min);
    }

    public final void scheduleAlarm(long atTime) {
        Context context = AlarmHelper.getInstance().getContext();
        Alarm alarm = createAlarm(atTime);
        AlarmHelper.getInstance().scheduleReminder(context, alarm);
    }

}
