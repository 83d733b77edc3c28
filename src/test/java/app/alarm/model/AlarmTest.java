/*
 * Tests Alarm.nextTriggerMillis for every Frequency, and the parcel round trip of Alarm and
 * AlarmWithChannel. clock() fakes the local time by moving the JVM default time zone rather than
 * the system clock, and at() builds the expected instants in that same zone. restoreZone puts the
 * zone back after each test.
 */
package app.alarm.model;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import app.alarm.util.ParcelHelper;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // clock changes the default zone for the whole JVM, so without this step later tests would
        // run in the shifted zone.
        TimeZone.setDefault(zone);
    }

    /**
     * Sets the default zone so that local now is hour:minute on a day near today: monthDay 0 is
     * today, -1 the last day of a month, any other the day of this month.
     */
    private static Calendar clock(int monthDay, int hour, int minute) {
        long now = System.currentTimeMillis();
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(now);
        if (monthDay > 0) c.set(Calendar.DAY_OF_MONTH, monthDay);
        // Going back to the previous month's last day from day 24 or earlier, and forward to this
        // month's last day otherwise, keeps the shift to about 24 days. For example, the 10th goes
        // back 10 days, and the 28th goes forward to this month's end. The offset is cast to int
        // milliseconds below, and an int holds about 24.8 days.
        if (monthDay < 0 && c.get(Calendar.DAY_OF_MONTH) <= 24) c.add(Calendar.DAY_OF_MONTH, -c.get(Calendar.DAY_OF_MONTH));
        if (monthDay < 0) c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // The raw offset is the gap between the wanted wall-clock time and the real time now, so
        // local time at this instant reads as hour:minute:00 on the chosen day. The returned
        // Calendar is then a few milliseconds past that.
        TimeZone.setDefault(new SimpleTimeZone((int) (c.getTimeInMillis() - now), "test"));
        return Calendar.getInstance();
    }

    /** hour:minute local, days away from the given day. */
    private static long at(Calendar day, int days, int hour, int minute) {
        Calendar c = (Calendar) day.clone();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static Alarm alarm(Frequency frequency, long date) {
        return new Alarm(7, "Soup", "Switch on", new Date(date), frequency);
    }

    private static Alarm window(Frequency frequency, long date, long span, long start, long end) {
        Alarm a = alarm(frequency, date);
        // The span goes to setSnoozeMillis, and the window bounds go to setPausedUntil and
        // setEndDate. The bounds are dated three days back yet limit today's times, so only their
        // time of day matters here.
        a.setSnoozeMillis(span);
        a.setPausedUntil(new Date(start));
        a.setEndDate(new Date(end));
        return a;
    }

    @Test
    public void onceDailyAndWeeklyGiveTheNextTrigger() {
        Calendar now = clock(0, 10, 0);
        assertEquals(at(now, -1, 9, 0), alarm(Frequency.ONCE, at(now, -1, 9, 0)).nextTriggerMillis());
        Alarm daily = alarm(Frequency.DAILY, at(now, -10, 9, 0));
        daily.setSnoozeMillis(3);
        // Steps of three days from ten days back: -10, -7, -4, -1, and then +2 is the first one
        // after now.
        assertEquals(at(now, 2, 9, 0), daily.nextTriggerMillis());
        // A weekly alarm from day -10 goes to -3 and then +4; a start date in the future is
        // returned unchanged.
        assertEquals(at(now, 4, 9, 0), alarm(Frequency.WEEKLY, at(now, -10, 9, 0)).nextTriggerMillis());
        assertEquals(at(now, 20, 9, 0), alarm(Frequency.WEEKLY, at(now, 20, 9, 0)).nextTriggerMillis());
        assertEquals(-1L, new Alarm(7, "Soup", "Switch on", null, Frequency.ONCE).nextTriggerMillis());
    }

    @Test
    public void minutelyAndHourlyRepeatOnlyInsideTheDailyWindow() {
        Calendar now = clock(0, 10, 0);
        long start = at(now, -3, 9, 30);
        // From 9:30, 15-minute steps reach 10:00, which has already passed because now is a few
        // milliseconds later, so 10:15 comes next. Hourly steps of 2 go from 9:30 to 11:30.
        assertEquals(at(now, 0, 10, 15), window(Frequency.MINUTELY, start, 15, at(now, -3, 8, 0), at(now, -3, 12, 0)).nextTriggerMillis());
        assertEquals(at(now, 0, 11, 30), window(Frequency.HOURLY, start, 2, at(now, -3, 8, 0), at(now, -3, 12, 0)).nextTriggerMillis());
        // A span of 0 is expected to step by one minute, giving 10:01.
        assertEquals(at(now, 0, 10, 1), window(Frequency.MINUTELY, start, 0, at(now, -3, 8, 0), at(now, -3, 12, 0)).nextTriggerMillis());
        // outside: the next start of the window; 22:00-06:00 runs over midnight
        assertEquals(at(now, 0, 11, 0), window(Frequency.HOURLY, start, 2, at(now, -3, 11, 0), at(now, -3, 12, 0)).nextTriggerMillis());
        assertEquals(at(now, 0, 22, 0), window(Frequency.HOURLY, start, 2, at(now, -3, 22, 0), at(now, -3, 6, 0)).nextTriggerMillis());
        // A window ending at 10:00 has already closed, so the next start is tomorrow at 8:00.
        assertEquals(at(now, 1, 8, 0), window(Frequency.HOURLY, start, 2, at(now, -3, 8, 0), at(now, -3, 10, 0)).nextTriggerMillis());
        Alarm noWindow = alarm(Frequency.HOURLY, start);
        noWindow.setSnoozeMillis(2);
        // Without window bounds, a repeating hourly alarm has no trigger.
        assertEquals(-1L, noWindow.nextTriggerMillis());
    }

    @Test
    public void weekDaysRingOnTheNextEnabledDay() {
        Calendar now = clock(0, 10, 0);
        int today = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7; // 0 is Monday
        Alarm a = alarm(Frequency.WEEK_DAYS, at(now, -7, 11, 0));
        a.setWeekDays(Arrays.asList(true, true, true, true, true, true, true));
        assertEquals(at(now, 0, 11, 0), a.nextTriggerMillis(), 999); // WEEK_DAYS keeps now's milliseconds
        a.setDate(new Date(at(now, -7, 9, 0)));
        // With every day on, today's 9:00 has already passed, so tomorrow's 9:00 comes next.
        assertEquals(at(now, 1, 9, 0), a.nextTriggerMillis(), 999);
        List<Boolean> days = new ArrayList<>(Arrays.asList(false, false, false, false, false, false, false));
        days.set(today, true);
        a.setWeekDays(days);
        // With only today enabled and 9:00 already past, the alarm rings on the same weekday a
        // week later.
        assertEquals(at(now, 7, 9, 0), a.nextTriggerMillis(), 999);
        days.set(today, false);
        days.set((today + 6) % 7, true);
        a.setWeekDays(days);
        // With only yesterday's weekday enabled, the alarm rings six days ahead.
        assertEquals(at(now, 6, 9, 0), a.nextTriggerMillis(), 999);
    }

    @Test
    public void monthlyKeepsItsDayOrTheLastDayOfShorterMonths() {
        Calendar now = clock(15, 10, 0);
        Calendar jan31 = Calendar.getInstance();
        jan31.set(2020, Calendar.JANUARY, 31);
        // Today is the 15th, so a day-31 start at 9:00 lands on this month's last day, which is
        // max - 15 days from today.
        assertEquals(at(now, now.getActualMaximum(Calendar.DAY_OF_MONTH) - 15, 9, 0),
                alarm(Frequency.MONTHLY, at(jan31, 0, 9, 0)).nextTriggerMillis());
        // The 15th at 11:00 is still ahead today.
        assertEquals(at(now, 0, 11, 0), alarm(Frequency.MONTHLY, at(jan31, -16, 11, 0)).nextTriggerMillis());

        now = clock(-1, 10, 0); // the last day of a month
        jan31 = Calendar.getInstance();
        jan31.set(2020, Calendar.JANUARY, 31);
        Calendar next = (Calendar) now.clone();
        next.add(Calendar.MONTH, 1);
        next.set(Calendar.DAY_OF_MONTH, next.getActualMaximum(Calendar.DAY_OF_MONTH));
        assertEquals(at(now, 0, 11, 0), alarm(Frequency.MONTHLY, at(jan31, 0, 11, 0)).nextTriggerMillis());
        // On a month's last day, 9:00 has passed, so the day-31 alarm moves to next month's last
        // day. add(MONTH, 1) followed by getActualMaximum finds that day even when the two months
        // differ in length.
        assertEquals(at(next, 0, 9, 0), alarm(Frequency.MONTHLY, at(jan31, 0, 9, 0)).nextTriggerMillis());
        next.set(Calendar.DAY_OF_MONTH, 10);
        // The 10th of this month is already past, so the alarm rings on the 10th of next month.
        assertEquals(at(next, 0, 9, 0), alarm(Frequency.MONTHLY, at(jan31, -21, 9, 0)).nextTriggerMillis());
    }

    @Test
    public void yearlyRingsOnTheNextAnniversaryInLeapAndOtherYears() {
        Calendar now = clock(0, 10, 0);
        Calendar fourYearsAgo = (Calendar) now.clone();
        fourYearsAgo.add(Calendar.YEAR, -4);
        // The anniversary four years on falls today, and 11:00 is still ahead.
        assertEquals(at(now, 0, 11, 0), alarm(Frequency.YEARLY, at(fourYearsAgo, 0, 11, 0)).nextTriggerMillis());
        for (int year = 2019; year <= 2020; year++) {
            for (int month = 0; month < 12; month++) {
                Calendar date = Calendar.getInstance();
                date.set(year, month, 15, 9, 0, 0);
                date.set(Calendar.MILLISECOND, 0);
                Calendar expected = (Calendar) date.clone();
                expected.set(Calendar.YEAR, now.get(Calendar.YEAR));
                // The expected time is the same month and day this year, or next year once that
                // moment is no longer after now; the loop covers a leap year and the year before
                // it.
                if (!expected.after(now)) expected.add(Calendar.YEAR, 1);
                Alarm a = alarm(Frequency.YEARLY, date.getTimeInMillis());
                assertEquals(date.getTime().toString(), expected.getTimeInMillis(), a.nextTriggerMillis());
            }
        }
    }

    @Test
    public void alarmWithChannelRoundTripsThroughParcelHelper() {
        Alarm a = window(Frequency.WEEK_DAYS, 1000L, 5, 2000L, 3000L);
        a.setPinned(true);
        a.setColor(0xff00ff00);
        a.setWeekDays(Arrays.asList(false, true, false, true, false, true, false));
        byte[] bytes = ParcelHelper.toBytes(new AlarmWithChannel(a, AlarmChannel.PIN));
        AlarmWithChannel back = ParcelHelper.fromBytes(bytes, AlarmWithChannel.CREATOR);
        Alarm b = back.getAlarm();
        assertEquals(AlarmChannel.PIN, back.getChannel());
        // Both the describe output and the explicit field list must match, which shows that
        // window's settings and the week days survive the round trip.
        assertEquals(a.describe(null), b.describe(null));
        assertEquals(Arrays.asList(a.getPausedUntil(), a.getEndDate(), a.getSnoozeMillis(), a.getWeekDays()),
                Arrays.asList(b.getPausedUntil(), b.getEndDate(), b.getSnoozeMillis(), b.getWeekDays()));
        // a null date travels as -1 and comes back null
        Alarm empty = ParcelHelper.fromBytes(ParcelHelper.toBytes(new Alarm()), Alarm.CREATOR);
        assertEquals(-1L, empty.nextTriggerMillis());
    }
}
