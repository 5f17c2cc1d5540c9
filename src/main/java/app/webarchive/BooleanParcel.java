/*
 * Parcelable wrapper around one boolean flag, written as a single byte (1 for true, 0 for false)
 * and read back by CREATOR through the int constructor, which leaves enabled false until the byte
 * is read.
 */
package app.webarchive;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public final class BooleanParcel implements Parcelable {
    public static final Parcelable.Creator<BooleanParcel> CREATOR = new Parcelable.Creator() {
        @NonNull
        public final Object createFromParcel(Parcel source) {
            BooleanParcel parcelable = new BooleanParcel(0);
            parcelable.enabled = source.readByte() != 0;
            return parcelable;
        }

        @NonNull
        public final Object[] newArray(int size) {
            return new BooleanParcel[size];
        }
    };

    public boolean enabled;

    public BooleanParcel() {
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(@NonNull Parcel parcel, int flags) {
        parcel.writeByte((byte) (this.enabled ? 1 : 0));
    }

    /**
     * Copy constructor; the class has only this one field, so this is a full copy.
     */
    public BooleanParcel(@NonNull BooleanParcel other) {
        this.enabled = other.enabled;
    }

    public BooleanParcel(int ignored) {
    }
}
