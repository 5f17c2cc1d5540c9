package y7;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

/**
 * What the QR code reading screen hands to the result screen: type 1 with the read text, or
 * type 2 when the camera could not be used.
 */
public final class QrCodeResultBundle implements Parcelable {
    public int type;
    @Nullable
    public String text;

    public static final Parcelable.Creator<QrCodeResultBundle> CREATOR = new Parcelable.Creator<QrCodeResultBundle>() {
        @Override
        public QrCodeResultBundle createFromParcel(Parcel parcel) {
            return new QrCodeResultBundle(parcel.readInt(), parcel.readString());
        }

        @Override
        public QrCodeResultBundle[] newArray(int size) {
            return new QrCodeResultBundle[size];
        }
    };

    public QrCodeResultBundle(int type, @Nullable String text) {
        this.type = type;
        this.text = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(type);
        parcel.writeString(text);
    }
}
