package jp.co.fenrovex.bsd.ad.sdk.extension.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A printer found by a BLE scan: its name, its Bluetooth address, whether it has an operation
 * panel, and its LE authentication method (-1: none).
 */
public final class LeScanResult implements Parcelable {

    @Nullable
    public final String name;

    @NonNull
    public final String address;

    public final boolean hasPanel;

    public final int leAuthentication;

    public LeScanResult(@Nullable String name, @NonNull String address, boolean hasPanel,
                        int leAuthentication) {
        this.name = name;
        this.address = address;
        this.hasPanel = hasPanel;
        this.leAuthentication = leAuthentication;
    }

    LeScanResult(Parcel in) {
        name = in.readString();
        address = in.readString();
        hasPanel = in.readInt() != 0;
        leAuthentication = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeInt(hasPanel ? 1 : 0);
        dest.writeInt(leAuthentication);
    }

    public static final Creator<LeScanResult> CREATOR = new Creator<LeScanResult>() {
        @Override
        public LeScanResult createFromParcel(Parcel in) {
            return new LeScanResult(in);
        }

        @Override
        public LeScanResult[] newArray(int size) {
            return new LeScanResult[size];
        }
    };
}
