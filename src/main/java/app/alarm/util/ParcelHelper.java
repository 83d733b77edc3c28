/*
 * Converts a Parcelable to raw bytes and back, using a pooled Parcel for each call.
 */
package app.alarm.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Turns a Parcelable into bytes for an intent extra, and back through its CREATOR.
 */
public final class ParcelHelper {

    public static byte[] toBytes(Parcelable value) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            // Recycling in finally returns the parcel to the pool even when writeToParcel or
            // marshall throws.
            parcel.recycle();
        }
    }

    /**
     * Null bytes throw; the callers log it.
     */
    public static <T> T fromBytes(byte[] bytes, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the read position at the end of the data; rewinding to 0 lets the
            // creator read from the first field.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
