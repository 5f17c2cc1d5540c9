/*
 * Plain holder for one access point's settings that can be passed between Android components as a
 * Parcel. writeToParcel and CREATOR must handle the six fields in the same order: ssid, password,
 * channel, auth, encryption, then signal level.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.command.setup;

import android.os.Parcel;
import android.os.Parcelable;

import text.StringBuilders;

/**
 * AP情報を保持するクラス.
 */
public final class ApInfo implements Parcelable {

    /** SSID. */
    public String ssid;

    /** 暗号鍵. */
    public String password;

    /** チャンネル. */
    public int channel;

    /** 認証方式. */
    public int auth;

    /** 暗号化方式. */
    public int encryption;

    /** 受信電界強度. */
    public int signalLevel;

    /**
     * コンストラクタ.
     */
    public ApInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // The password and channel are not part of this text; only the SSID, auth, encryption and
        // signal level appear.
        return "SSID=" + ssid + ", "
                + StringBuilders.appendLabeled(auth, encryption, "Auth=", ", Encryption=", ", SignalLevel=")
                        .append(signalLevel).toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
        dest.writeString(password);
        dest.writeInt(channel);
        dest.writeInt(auth);
        dest.writeInt(encryption);
        dest.writeInt(signalLevel);
    }

    /** Parcelからのオブジェクト生成用. */
    @SuppressWarnings("unused")
    public static final Creator<ApInfo> CREATOR = new Creator<ApInfo>() {
        @Override
        public ApInfo[] newArray(int size) {
            return new ApInfo[size];
        }

        @Override
        public ApInfo createFromParcel(Parcel source) {
            // Reads fields in exactly the order writeToParcel wrote them; reordering either side
            // shifts every later value.
            ApInfo target = new ApInfo();
            target.ssid = source.readString();
            target.password = source.readString();
            target.channel = source.readInt();
            target.auth = source.readInt();
            target.encryption = source.readInt();
            target.signalLevel = source.readInt();
            return target;
        }
    };
}
