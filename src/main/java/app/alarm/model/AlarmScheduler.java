/*
 * Snapshots the current time, an alarm's next trigger and the delay between them, all in epoch
 * milliseconds.
 */
package app.alarm.model;

public class AlarmScheduler {

    private long nowMillis;
    private long triggerMillis;
    private long delayMillis;

    public static AlarmScheduler calculate(Alarm alarm) {
        AlarmScheduler result = new AlarmScheduler();
        result.nowMillis = System.currentTimeMillis();
        result.triggerMillis = alarm.nextTriggerMillis();
        // Negative when the trigger is -1 or already past.
        result.delayMillis = result.triggerMillis - result.nowMillis;
        return result;
    }


}
