/*
 * Defines the repeat rules for alarms. Each constant overrides nextTrigger to turn an Alarm into
 * the epoch millisecond of its next firing, or -1 when there is none. Every rule starts from
 * createAlarmCalendar (the alarm date) and createWeekCalendar (now), and returns a future alarm
 * date unchanged. Past dates are moved forward in three ways: on a fixed grid through
 * alignToInterval for DAILY and WEEKLY, inside a daily window through computeNextTime for MINUTELY
 * and HOURLY, and by calendar-field arithmetic for WEEK_DAYS, MONTHLY and YEARLY. Constants are
 * parceled by ordinal, so their declaration order is part of the stored format.
 */
package app.alarm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenlavo.alarm.core.AlarmHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.alarm.date.DateUtils;
import app.alarm.res.R;

public enum Frequency implements Parcelable {
    ONCE(R.string.fr_once) {
        @Override
        public long nextTrigger(Alarm a) {
            // Returns the stored date even when it is already past; it is never rolled forward.
            return createAlarmCalendar(a).getTimeInMillis();
        }
    },
    MINUTELY(R.string.fr_mintues) {
        @Override
        public long nextTrigger(Alarm a) {
            Calendar alarmC = createAlarmCalendar(a);
            long alarmT = alarmC.getTimeInMillis();
            Calendar weekC = createWeekCalendar();
            long weekT = weekC.getTimeInMillis();
            // The alarm's snooze value is the step in minutes; computeNextTime applies the window
            // rules.
            return computeNextTime(a, alarmT, weekT, weekC, alarmC, TimeUnit.MINUTES);
        }
    },
    HOURLY(R.string.fr_hourly) {
        @Override
        public long nextTrigger(Alarm a) {
            Calendar r = createAlarmCalendar(a);
            long rTime = r.getTimeInMillis();
            Calendar today = createWeekCalendar();
            long todayTime = today.getTimeInMillis();
            // Same as MINUTELY, with the step counted in hours.
            return computeNextTime(a, rTime, todayTime, today, r, TimeUnit.HOURS);
        }
    },
    DAILY(R.string.fr_daily) {
        @Override
        protected long nextTrigger(Alarm a) {
            long span = a.getSnoozeMillis();
            Calendar r = createAlarmCalendar(a);
            long rTime = r.getTimeInMillis();
            Calendar today = createWeekCalendar();
            long todayTime = today.getTimeInMillis();
            if (rTime < todayTime) {
                if (span == 0) span = 1L;
                // Moves a past date onto a span-day grid through the alarm time. Example with span
                // 1: alarm yesterday 08:00 and now 10:00 give 8h - 10h = -2h, plus 24h = 22h, so
                // the result is tomorrow 08:00.
                rTime = alignToInterval(TimeUnit.DAYS, rTime, todayTime, span, span);
            }
            return rTime;
        }
    },
    WEEK_DAYS(R.string.fr_week_days) {
        @Override
        protected long nextTrigger(Alarm a) {

            Calendar alarmC = createAlarmCalendar(a);
            long alarmT = alarmC.getTimeInMillis();
            Calendar todayC = createWeekCalendar();
            long todayT = todayC.getTimeInMillis();
            // Only a past date is recomputed. Each enabled weekday yields a candidate at the
            // alarm's time of day in this week or the next, and the earliest one after both the
            // alarm date and now wins.
            if (alarmT < todayT) {
                int hourOfDay = alarmC.get(Calendar.HOUR_OF_DAY);
                int minute = alarmC.get(Calendar.MINUTE);
                int second = alarmC.get(Calendar.SECOND);
                List<Long> candidates = new ArrayList<>();
                List<Boolean> wd = a.getWeekDays();
                for (int i = 0; i < wd.size(); i++) {
                    boolean enabled = wd.get(i);
                    if (enabled) {
                        // List index 0 is Monday, so index + 1 matches toWeekDayIndex, where
                        // Monday is 1 and Sunday is 7.
                        int index = i + 1;
                        Calendar rCandidate = (Calendar) todayC.clone();
                        rCandidate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        rCandidate.set(Calendar.MINUTE, minute);
                        rCandidate.set(Calendar.SECOND, second);
                        int todayDay = toWeekDayIndex(rCandidate);
                        if (index < todayDay) {
                            // Calendar.SATURDAY is 7, so this lands on the same weekday next week.
                            // Example: today Thursday (4) and target Monday (1) give 7 - 4 + 1 = 4
                            // days.
                            int add = (Calendar.SATURDAY - todayDay) + index;
                            rCandidate.add(Calendar.DAY_OF_WEEK, add);
                        } else if (index > todayDay) {
                            int add = index - todayDay;
                            rCandidate.add(Calendar.DAY_OF_WEEK, add);
                        } else {
                            // On the same weekday only hours and minutes are compared, and seconds
                            // are ignored. A time already passed today moves a full week on, since
                            // Calendar.SATURDAY is 7.
                            int nowHour = todayC.get(Calendar.HOUR_OF_DAY);
                            int nowMinute = todayC.get(Calendar.MINUTE);
                            long nowMillis = TimeUnit.HOURS.toMillis(nowHour) + TimeUnit.MINUTES.toMillis(nowMinute);
                            long rMillis = TimeUnit.HOURS.toMillis(hourOfDay) + TimeUnit.MINUTES.toMillis(minute);
                            if (rMillis < nowMillis) {
                                rCandidate.add(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                            }
                        }
                        long candidateT = rCandidate.getTimeInMillis();
                        if (candidateT > alarmT && candidateT > todayT) {
                            candidates.add(candidateT);
                        }
                    }
                }
                Collections.sort(candidates);
                // -1 when no weekday is enabled or no candidate passed the filter.
                alarmT = !candidates.isEmpty() ? candidates.get(0) : -1L;
            }
            return alarmT;
        }

    },
    WEEKLY(R.string.fr_weekly) {
        @Override
        protected long nextTrigger(Alarm a) {
            Calendar r = createAlarmCalendar(a);
            long rTime = r.getTimeInMillis();
            Calendar today = createWeekCalendar();
            long todayTime = today.getTimeInMillis();
            // A future date is returned unchanged. A past one moves to the first point strictly
            // after now on a 7-day grid through the alarm date. Example: alarm Monday 08:00, now
            // Wednesday 10:00 gives next Monday 08:00.
            return rTime < todayTime ? alignToInterval(TimeUnit.DAYS, rTime, todayTime, 7L, 7L) : rTime;
        }
    },
    MONTHLY(R.string.fr_monthly) {
        @Override
        protected long nextTrigger(Alarm a) {
            Calendar r = createAlarmCalendar(a);
            long rTime = r.getTimeInMillis();
            int rDay = r.get(Calendar.DAY_OF_MONTH);

            Calendar today = createWeekCalendar();
            long todayTime = today.getTimeInMillis();
            int todayDay = today.get(Calendar.DAY_OF_MONTH);
            int todayMonth = today.get(Calendar.MONTH);
            int todayYear = today.get(Calendar.YEAR);

            if (rTime < todayTime) { // the time already passed (monthly and must be after 'today' date)
                // Keeps the alarm's time of day and moves it into the current year. rDay, read
                // earlier, stays the wanted day even when a target month is shorter.
                r.set(Calendar.YEAR, todayYear);
                if (todayDay < rDay) { // the same month or the next
                    r.set(Calendar.MONTH, todayMonth);
                    int maxMonthDay = today.getActualMaximum(Calendar.DAY_OF_MONTH);
                    if (maxMonthDay < rDay) // todays month has less days
                        r.set(Calendar.DAY_OF_MONTH, maxMonthDay);
                    if (todayDay == maxMonthDay) { // end of month
                        // Example: alarm on the 31st at 09:00 and now 30 April 10:00. The day
                        // clamps to 30, 09:00 is not after 10:00, so the result becomes 31 May
                        // 09:00.
                        if (isTimeNotAfter(r, today)) {
                            // Month 12, reached from December, rolls into January of the next year
                            // because Calendar is lenient by default.
                            r.set(Calendar.MONTH, todayMonth + 1);
                            // Day 1 is set before getActualMaximum so an overlong day cannot roll
                            // the calendar past the target month; for example, day 31 in February
                            // would land in March.
                            r.set(Calendar.DAY_OF_MONTH, 1);
                            int nextMaxDay = r.getActualMaximum(Calendar.DAY_OF_MONTH);
                            if (nextMaxDay >= rDay)
                                r.set(Calendar.DAY_OF_MONTH, rDay);
                            else
                                r.set(Calendar.DAY_OF_MONTH, nextMaxDay); // end of next month
                        }
                    }
                } else if (todayDay > rDay) { // the next month
                    r.set(Calendar.MONTH, todayMonth + 1);
                    r.set(Calendar.DAY_OF_MONTH, 1);
                    int maxMonthDay = r.getActualMaximum(Calendar.DAY_OF_MONTH);
                    if (maxMonthDay >= rDay)
                        r.set(Calendar.DAY_OF_MONTH, rDay); // the day set already in next month
                    else
                        r.set(Calendar.DAY_OF_MONTH, maxMonthDay); // end of next month
                } else if (todayDay == rDay) { // check time
                    r.set(Calendar.MONTH, todayMonth);
                    // Hours and minutes equal to now count as passed, so the alarm moves to next
                    // month.
                    if (isTimeNotAfter(r, today)) {
                        r.set(Calendar.MONTH, todayMonth + 1);
                        r.set(Calendar.DAY_OF_MONTH, 1);
                        int nextMaxDay = r.getActualMaximum(Calendar.DAY_OF_MONTH);
                        if (nextMaxDay >= rDay)
                            r.set(Calendar.DAY_OF_MONTH, rDay);
                        else
                            r.set(Calendar.DAY_OF_MONTH, nextMaxDay); // end of next month
                    }
                }
                rTime = r.getTimeInMillis();
            }
            return rTime;
        }

    },
    YEARLY(R.string.fr_yearly) {
        @Override
        protected long nextTrigger(Alarm a) {

            Calendar alarm = createAlarmCalendar(a);
            long alarmMillis = alarm.getTimeInMillis();

            Calendar today = createWeekCalendar();
            long todayMillis = today.getTimeInMillis();

            // Month and day move to the current year and, once passed there too, shift by about a
            // year of days. The count depends on where 29 February falls among the alarm's, this
            // and next year.
            if (alarmMillis < todayMillis) { // the time already passed (yearly and must be after 'today' date)
                // Now plus one year, used only to test whether next year is a leap year.
                Calendar next = Calendar.getInstance();
                next.add(Calendar.YEAR, 1);
                boolean alarmLeapYear = DateUtils.isLeapYear(alarm);
                boolean todayLeapYear = DateUtils.isLeapYear(today);
                boolean nextLeapYear = DateUtils.isLeapYear(next);
                int todayYear = today.get(Calendar.YEAR);
                int alarmMonth = alarm.get(Calendar.MONTH);
                int alarmDay = alarm.get(Calendar.DAY_OF_MONTH);
                // For 29 February in a non-leap current year, the lenient Calendar lands on 1
                // March.
                alarm.set(Calendar.YEAR, todayYear);
                int nextYearAddDays = 365;
                // Months are 0-based, so alarmMonth <= 1 means January or February. Example: this
                // year leap, next year not, alarm in January: one year on crosses this year's 29
                // February, so 366 days keep the same date.
                if (alarmLeapYear || todayLeapYear || nextLeapYear) {
                    if (alarmLeapYear && !todayLeapYear && nextLeapYear) {
                        if (alarmMonth > 1) nextYearAddDays = 366;
                    } else if (!alarmLeapYear && !todayLeapYear && nextLeapYear) {
                        if (alarmMonth > 1) nextYearAddDays = 366;
                    } else if (alarmLeapYear && todayLeapYear && !nextLeapYear) {
                        if (alarmMonth <= 1) nextYearAddDays = 366;
                    } else if (alarmLeapYear && !todayLeapYear && !nextLeapYear) {
                        // Example: alarm on 29 February of a leap year, with this year and next
                        // both non-leap. The date sits on 1 March, and 364 days bring it to 28
                        // February next year.
                        if (alarmMonth <= 1 && alarmDay == 29) nextYearAddDays = 364;
                    } else if (!alarmLeapYear && todayLeapYear && !nextLeapYear) {
                        if (alarmMonth <= 1) nextYearAddDays = 366;
                    }
                }
                // Only a date already passed this year gets the shift; a date still ahead this
                // year is kept.
                if (alarm.getTimeInMillis() <= todayMillis) alarm.add(Calendar.DAY_OF_YEAR, nextYearAddDays);
                alarmMillis = alarm.getTimeInMillis();
            }
            return alarmMillis;
        }

    };

    /**
     * String resource id of the label that getAll shows for this frequency.
     */
    public int stringResId;

    Frequency(int resId) {
        this.stringResId = resId;
    }

    /**
     * Maps DAY_OF_WEEK to 1 for Monday through 7 for Sunday, whatever the calendar's first day of
     * week; returns 0 if none match.
     */
    public static int toWeekDayIndex(Calendar rCandidate) {
        int index = 0;
        int i = rCandidate.get(Calendar.DAY_OF_WEEK);
        switch (i) {
            case Calendar.MONDAY:
                index = 1;
                break;
            case Calendar.TUESDAY:
                index = 2;
                break;
            case Calendar.WEDNESDAY:
                index = 3;
                break;
            case Calendar.THURSDAY:
                index = 4;
                break;
            case Calendar.FRIDAY:
                index = 5;
                break;
            case Calendar.SATURDAY:
                index = 6;
                break;
            case Calendar.SUNDAY:
                index = 7;
                break;
        }
        return index;
    }

    /**
     * Builds one item per constant in declaration order, with the ordinal as id and the label read
     * through AlarmHelper's context.
     */
    public static List<IntervalItem> getAll() {
        List<IntervalItem> result = new ArrayList<>();
        for (Frequency f : values()) {
            result.add(new FrequencyItem(f));
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * True when the first calendar's hour and minute are at or before the second's; seconds,
     * milliseconds and dates are ignored. Callers pass the alarm first and now second.
     */
    protected boolean isTimeNotAfter(Calendar currentCalendar, Calendar calendarCandidate) {
        int aHour = currentCalendar.get(Calendar.HOUR_OF_DAY);
        int aMinute = currentCalendar.get(Calendar.MINUTE);
        long aMilli = TimeUnit.HOURS.toMillis(aHour) + TimeUnit.MINUTES.toMillis(aMinute);
        int curHour = calendarCandidate.get(Calendar.HOUR_OF_DAY);
        int curMinute = calendarCandidate.get(Calendar.MINUTE);
        long curMilli = TimeUnit.HOURS.toMillis(curHour) + TimeUnit.MINUTES.toMillis(curMinute);
        return aMilli <= curMilli;
    }

    // Next point after todayTime that lies on the rTime grid with the given interval
    protected long alignToInterval(TimeUnit unit, long rTime, long todayTime, long span, long ifEquals) {
        // span must be positive: a 0 here makes interval 0, and the modulo below throws
        // ArithmeticException.
        long interval = unit.toMillis(span);
        long intervalNoTimePart = unit.toMillis(ifEquals);
        // Difference between the two positions within one interval. Example on a 15-minute grid:
        // alarm at :00 and now at 12:07 give 0 - 7 = -7 minutes, plus 15 = 8, so the result is
        // 12:15.
        long fromNow = (rTime % interval) - (todayTime % interval);
        // A difference of zero also adds a full interval, so the result is strictly after
        // todayTime.
        if (fromNow <= 0) fromNow += intervalNoTimePart;
        return todayTime + fromNow;
    }

    /**
     * Current time, with Monday as first day of week to match createAlarmCalendar.
     */
    protected Calendar createWeekCalendar() {
        Calendar today = Calendar.getInstance();
        today.setFirstDayOfWeek(Calendar.MONDAY);
        return today;
    }

    /**
     * Moves past alarm dates forward inside a daily window: pausedUntil's time of day opens it and
     * endDate's time of day closes it. Inside the window, the next point comes from the span grid
     * in timeUnit. Outside it, the alarm jumps to the next daily start time. Without both dates a
     * past alarm gives -1; a future one is returned as is.
     */
    protected long computeNextTime(Alarm a, long alarmT, long weekT, Calendar weekC, Calendar alarmC, TimeUnit timeUnit) {
        long nextAlarmT = alarmT;
        Date startDate = a.getPausedUntil();
        Date endDate = a.getEndDate();
        long span = a.getSnoozeMillis();
        // 0 falls back to 1 unit, as in DAILY, since alignToInterval takes a modulo by it.
        if (span == 0) span = 1L;
        if (alarmT < weekT) {
            if (endDate != null && startDate != null) {
                int curHour = weekC.get(Calendar.HOUR_OF_DAY);
                int curMinute = weekC.get(Calendar.MINUTE);
                long curTimePart = TimeUnit.HOURS.toMillis(curHour) + TimeUnit.MINUTES.toMillis(curMinute);

                Calendar startCalendar = Calendar.getInstance();
                startCalendar.setTime(startDate);
                int startHour = startCalendar.get(Calendar.HOUR_OF_DAY);
                int startMinute = startCalendar.get(Calendar.MINUTE);
                long startTimePart = TimeUnit.HOURS.toMillis(startHour) + TimeUnit.MINUTES.toMillis(startMinute);

                Calendar endCalendar = Calendar.getInstance();
                endCalendar.setTime(endDate);
                int endHour = endCalendar.get(Calendar.HOUR_OF_DAY);
                int endMinute = endCalendar.get(Calendar.MINUTE);
                long endTimePart = TimeUnit.HOURS.toMillis(endHour) + TimeUnit.MINUTES.toMillis(endMinute);

                // Start and end are compared here as full dates, but the window tests below use
                // only hours and minutes.
                if (startDate.before(endDate)) {
                    // Example: window 09:00 to 17:00 and now 18:00. The alarm is set to 09:00 on
                    // its own date and aligned on a one-day grid to the next 09:00.
                    if (curTimePart < startTimePart || endTimePart <= curTimePart) {
                        alarmC.set(Calendar.HOUR_OF_DAY, startHour);
                        alarmC.set(Calendar.MINUTE, startMinute);
                        nextAlarmT = alarmC.getTimeInMillis();
                        nextAlarmT = alignToInterval(TimeUnit.DAYS, nextAlarmT, weekT, 1L, 1L);
                    } else {
                        // within valid range
                        nextAlarmT = alignToInterval(timeUnit, alarmT, weekT, span, span);
                    }
                } else {
                    // When start is not before end, the jump happens only if now is both before
                    // the start time and at or after the end time; otherwise the span grid is
                    // used.
                    if (curTimePart < startTimePart && endTimePart <= curTimePart) {
                        alarmC.set(Calendar.HOUR_OF_DAY, startHour);
                        alarmC.set(Calendar.MINUTE, startMinute);
                        nextAlarmT = alarmC.getTimeInMillis();
                        nextAlarmT = alignToInterval(TimeUnit.DAYS, nextAlarmT, weekT, 1L, 1L);
                    } else {
                        // within valid range
                        nextAlarmT = alignToInterval(timeUnit, alarmT, weekT, span, span);
                    }
                }
            } else {
                nextAlarmT = -1L;
            }
        }
        return nextAlarmT;
    }

    /**
     * Needs a non-null alarm date; Alarm.nextTriggerMillis calls in only when the date is set.
     */
    protected Calendar createAlarmCalendar(Alarm a) {
        Calendar r = Calendar.getInstance();
        r.setFirstDayOfWeek(Calendar.MONDAY);
        r.setTime(a.getDate());
        return r;
    }

    /**
     * Every constant overrides this; -1 is the "no next time" value used throughout.
     */
    protected long nextTrigger(Alarm a) {
        return -1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written, so reordering or inserting constants changes how existing
        // parcels decode.
        dest.writeInt(this.ordinal());
    }

    public static final Parcelable.Creator<Frequency> CREATOR = new Parcelable.Creator<Frequency>() {
        @Override
        public Frequency createFromParcel(Parcel in) {
            // An ordinal outside values() throws ArrayIndexOutOfBoundsException.
            return Frequency.values()[in.readInt()];
        }

        @Override
        public Frequency[] newArray(int size) {
            return new Frequency[size];
        }
    };


    private static class FrequencyItem extends IntervalItem {
        FrequencyItem(Frequency f) {
            super(f.ordinal(), AlarmHelper.getInstance().getContext().getString(f.stringResId), 0L);
        }
    }

}
