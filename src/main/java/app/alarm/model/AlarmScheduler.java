package app.alarm.model;

import java.util.Calendar;
import java.util.Date;

import app.alarm.date.DateUtils;
import app.alarm.util.TimeUtils;

public class AlarmScheduler {

    private long nowMillis;
    private long triggerMillis;
    private long delayMillis;

    /**
     * Captures now, the next trigger and their difference. delayMillis is negative when the
     * trigger is past. triggerMillis is -1 when the alarm has no next trigger.
     */
    public static AlarmScheduler calculate(Alarm alarm) {
        AlarmScheduler result = new AlarmScheduler();
        result.nowMillis = System.currentTimeMillis();
        result.triggerMillis = alarm.nextTriggerMillis();
        result.delayMillis = result.triggerMillis - result.nowMillis;
        Date triggerDate = new Date(result.triggerMillis);
        String triggerDateStr = DateUtils.formatDate(triggerDate, DateUtils.defaultLocale());
        String triggerTimeStr = TimeUtils.formatElapsed(result.delayMillis);
        Calendar c = Calendar.getInstance();
        String nowDatestr = DateUtils.formatDate(c.getTime(), DateUtils.defaultLocale());
        int maxDM = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        return result;
    }


}
