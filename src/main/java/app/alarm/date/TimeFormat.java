/*
 * SimpleDateFormat patterns: a 24-hour time, a 12-hour time with an AM/PM marker, and a
 * day.month.year date with a four-digit year.
 */
package app.alarm.date;

/**
 * Date and time patterns that DateUtils.format applies.
 */
public enum TimeFormat {
    TIME_24("HH:mm"),
    TIME_12("hh:mm a"),
    DATE("dd.MM.yyyy");

    private final String pattern;

    TimeFormat(String pattern) {
        this.pattern = pattern;
    }

    public String getPattern() {
        return pattern;
    }
}
