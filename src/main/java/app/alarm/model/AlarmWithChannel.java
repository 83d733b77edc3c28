/*
 * Pairs an alarm with a channel so both travel together in one Parcel. Each half is written as a
 * nested Parcelable, and unparceling goes through the class loaders of Alarm and AlarmChannel.
 */
package app.alarm.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AlarmWithChannel implements Parcelable {

    private Alarm alarm;
    private AlarmChannel channel;

    /**
     * Must read the alarm first and then the channel, the order writeToParcel writes them.
     */
    protected AlarmWithChannel(Parcel in) {
        alarm = in.readParcelable(Alarm.class.getClassLoader());
        channel = in.readParcelable(AlarmChannel.class.getClassLoader());
    }

    public static final Creator<AlarmWithChannel> CREATOR = new Creator<AlarmWithChannel>() {
        @Override
        public AlarmWithChannel createFromParcel(Parcel in) {
            return new AlarmWithChannel(in);
        }

        @Override
        public AlarmWithChannel[] newArray(int size) {
            return new AlarmWithChannel[size];
        }
    };

    /**
     * Stores the given objects as is; nothing is copied or checked for null.
     */
    public AlarmWithChannel(Alarm a, AlarmChannel c) {
        this.alarm = a;
        this.channel = c;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public AlarmChannel getChannel() {
        return channel;
    }

    public Alarm getAlarm() {
        return alarm;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(alarm, flags);
        dest.writeParcelable(channel, flags);
    }

}
