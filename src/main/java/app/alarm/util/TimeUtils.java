/*
 * Formats a millisecond duration as clock-style text: minutes and seconds with optional hours, or
 * days through seconds.
 */
package app.alarm.util;

import java.util.concurrent.TimeUnit;

public final class TimeUtils {

    public static final long HOUR_MILLIS = TimeUnit.HOURS.toMillis(1);
    public static final long MINUTE_MILLIS = TimeUnit.MINUTES.toMillis(1);
    private static int SECOND_MILLIS = 1000;

    /**
     * Hours are unbounded and shown only when at least one, so 3,725,000 ms gives "1:02:05" and
     * 65,000 ms gives "01:05"; leftover milliseconds are dropped.
     */
    public static String formatClock(long time) {
        long hours = time / HOUR_MILLIS;
        long minutes = time % HOUR_MILLIS / MINUTE_MILLIS;
        long seconds = time % HOUR_MILLIS % MINUTE_MILLIS / SECOND_MILLIS;
        return (hours > 0 ? hours + ":" : "") +
                (minutes < 10 ? "0" : "") + minutes +
                ":" +
                (seconds < 10 ? "0" + seconds : "" + seconds);
    }

    /**
     * Takes off whole days, hours and minutes in turn, so 90,061,000 ms gives "1:01:01:01"; days
     * are never padded.
     */
    public static String formatElapsed(long millis) {
        long days = TimeUnit.MILLISECONDS.toDays(millis);
        millis -= TimeUnit.DAYS.toMillis(days);
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        millis -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        millis -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        return days + ":" +
                (hours < 10 ? "0" : "") + hours + ":" +
                (minutes < 10 ? "0" : "") + minutes + ":" +
                (seconds < 10 ? "0" + seconds : seconds);
    }
}
