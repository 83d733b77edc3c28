/*
 * Fixed set of notification channels, each bundling a channel id, a display name and a summary;
 * for every constant the display name and the summary are the same text. The enum itself is
 * Parcelable, so a channel can be written alongside other parcelled data and read back through
 * CREATOR.
 */
package app.alarm.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Kinds of notification channel, each carrying a channel id, display name and summary text.
 * Parcelled as its ordinal only.
 */
public enum AlarmChannel implements Parcelable {
    REMINDER("notification_high", "Important", "Important"),
    MESSAGE("notification_message", "Message", "Message"),
    PIN("notification_low", "Pinned", "Pinned"),
    INFO("notification_info", "Information", "Information");

    private final String channelId;
    private final String displayName;
    private final String summary;

    AlarmChannel(String channelId, String displayName, String summary) {
        this.channelId = channelId;
        this.displayName = displayName;
        this.summary = summary;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public String getSummary() {
        return summary;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written, so reordering or inserting constants changes what
        // previously parcelled values read back as.
        dest.writeInt(this.ordinal());
    }

    public static final Parcelable.Creator<AlarmChannel> CREATOR = new Parcelable.Creator<AlarmChannel>() {
        @Override
        public AlarmChannel createFromParcel(Parcel in) {
            // An ordinal outside values() throws ArrayIndexOutOfBoundsException.
            return AlarmChannel.values()[in.readInt()];
        }

        @Override
        public AlarmChannel[] newArray(int size) {
            // Returns an all-null array of the requested size, which is what Parcel expects when
            // it reads typed arrays.
            return new AlarmChannel[size];
        }
    };

    public String getChannelId() {
        return channelId;
    }

    public String getDisplayName() {
        return displayName;
    }

}
