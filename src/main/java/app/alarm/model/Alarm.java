/*
 * Holds one alarm's schedule and display settings and can be sent through Android Parcels. Its
 * date, frequency, pause and end dates, snooze step and week days feed Frequency.nextTrigger,
 * which is reached through nextTriggerMillis. Week days are stored as a JSON string but are set
 * and read as a seven-entry boolean list. The no-argument constructor assigns a random id, while
 * the other constructor keeps the id it is given.
 */
package app.alarm.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import app.alarm.storage.BooleanListJson;
import app.alarm.storage.DependentSetting;

public class Alarm extends DependentSetting implements Parcelable {

    protected int id;
    protected Date date;
    protected boolean pinned;
    protected Frequency frequency;
    protected String title;
    protected String message;
    /**
     * Frequency reads this as a count of its own unit (minutes, hours or days), not as
     * milliseconds, and uses 1 when it is 0.
     */
    protected long snoozeMillis;
    protected long spanMillis;
    /**
     * For MINUTELY and HOURLY, its time of day opens the daily window in which repeats fire.
     */
    protected Date pausedUntil;
    /**
     * BooleanListJson text of seven booleans with Monday first, or null when unset.
     */
    protected String weekDaysCode;
    protected int color;
    protected String sound;
    protected Bundle extras;
    /**
     * For MINUTELY and HOURLY, its time of day closes that window; without both dates, those
     * frequencies give -1 once the alarm date has passed.
     */
    protected Date endDate;

    /**
     * In this class it is only read by describe, which appends its toString.
     */
    protected DependentSetting container;

    public Alarm() {
        ensureId();
    }

    /**
     * Keeps the given id as is; ensureId assigns a random one later only if this id is 0.
     */
    public Alarm(int id, String title, String message, Date date, Frequency frequency) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.date = date;
        this.frequency = frequency;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * Default when no valid week days are stored. Index 0 is Monday, because WEEK_DAYS maps list
     * index i to weekday i + 1, so Monday to Friday are on.
     */
    private static final List<Boolean> WEEKDAYS_DEFAULT = new ArrayList<>(Arrays.asList(true, true, true, true, true, false, false));

    public void setFrequency(Frequency frequency) {
        this.frequency = frequency;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setSnoozeMillis(long snoozeMillis) {
        this.snoozeMillis = snoozeMillis;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String describe(AlarmChannel channel) {
        final StringBuilder sb = new StringBuilder("Alarm{");
        String depString = container == null ? "" : "container=" + container.toString();
        sb.append("id='").append(id).append('\'');
        sb.append(", date='").append(date).append('\'');
        sb.append(", pinned='").append(pinned).append('\'');
        sb.append(", frequency='").append(frequency);
        sb.append(", weekDays='").append(weekDaysCode);
        sb.append(", title='").append(title);
        sb.append(", message='").append(message);
        sb.append(", color='").append(color);
        sb.append(", channel='").append(channel).append('\'');
        sb.append(depString);
        sb.append('\'').append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long nextTriggerMillis() {
        // -1 means there is no next time. A null frequency gives -1 here even though getFrequency
        // would report ONCE.
        return frequency != null && date != null ? frequency.nextTrigger(this) : -1L;
    }

    public Frequency getFrequency() {
        // Fills in ONCE lazily, so this getter also writes the field.
        if (frequency == null) frequency = Frequency.ONCE;
        return frequency;
    }

    public int ensureId() {
        if (id == 0L) {
            // The cast keeps the low 32 bits of the UUID's most significant half; the outer
            // Math.abs drops the sign of that int.
            id = Math.abs((int) Math.abs(UUID.randomUUID().getMostSignificantBits()));
        }
        return id;
    }

    public Date getPausedUntil() {
        return pausedUntil;
    }

    public int getColor() {
        return color;
    }

    public Date getDate() {
        return date;
    }

    public List<Boolean> getWeekDays() {
        List<Boolean> result = BooleanListJson.parseBooleanList(weekDaysCode);
        // The returned list may be the shared static default, so changing it alters the week days
        // of every alarm that has none stored.
        if (result == null || result.size() == 0) result = WEEKDAYS_DEFAULT;
        return result;
    }

    public Date getEndDate() {
        return endDate;
    }

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public long getSnoozeMillis() {
        return snoozeMillis;
    }

    public String getTitle() {
        return title;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPausedUntil(Date pausedUntil) {
        this.pausedUntil = pausedUntil;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so the two must change
     * together.
     */
    protected Alarm(Parcel in) {
        id = in.readInt();
        title = in.readString();
        message = in.readString();
        long tmpDate = in.readLong();
        // -1 stands for a null Date, matching writeToParcel.
        date = tmpDate == -1 ? null : new Date(tmpDate);
        long tmpPausedUntil = in.readLong();
        pausedUntil = tmpPausedUntil == -1 ? null : new Date(tmpPausedUntil);
        long tmpEndDate = in.readLong();
        endDate = tmpEndDate != -1 ? new Date(tmpEndDate) : null;
        pinned = in.readByte() != 0;
        snoozeMillis = in.readLong();
        spanMillis = in.readLong();
        frequency = in.readParcelable(Frequency.class.getClassLoader());
        weekDaysCode = in.readString();
        color = in.readInt();
        sound = in.readString();
        extras = in.readBundle();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeLong(date != null ? date.getTime() : -1L);
        dest.writeLong(pausedUntil != null ? pausedUntil.getTime() : -1L);
        dest.writeLong(endDate != null ? endDate.getTime() : -1L);
        dest.writeByte((byte) (pinned ? 1 : 0));
        dest.writeLong(snoozeMillis);
        dest.writeLong(spanMillis);
        dest.writeParcelable(frequency, flags);
        dest.writeString(weekDaysCode);
        dest.writeInt(color);
        dest.writeString(sound);
        dest.writeBundle(extras);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setWeekDays(List<Boolean> wd) {
        // Anything other than exactly seven entries, including null, clears the code, and
        // getWeekDays then falls back to the default.
        weekDaysCode = wd == null || wd.size() != 7 ? null : BooleanListJson.toJsonString(wd);
    }

    public static final Creator<Alarm> CREATOR = new Creator<Alarm>() {
        @Override
        public Alarm createFromParcel(Parcel in) {
            return new Alarm(in);
        }

        @Override
        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };

}
