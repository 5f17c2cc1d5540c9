/*
 * Identifies an access point by a kind code plus strings and an optional byte payload, and can be
 * passed as a Parcel. The public constructor always builds kind 0, meaning lookup by SSID, while
 * the Parcel constructor restores whatever kind was written. writeToParcel and the Parcel
 * constructor must agree on field order and on how enabled and the payload length are encoded.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.command.setup;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * アクセスポイント (AP) の識別子。
 */
public final class ApKey implements Parcelable {

    /**
     * 識別子の種別. 0 の場合は SSID で識別する.
     */
    public  final int    kind;

    /**
     * SSID.
     */
    public  final String ssid;

    /**
     * 種別が SSID 以外の場合の識別値.
     */
    public  final String secret;

    /** 付加情報 */
    public  final String nonce;

    /** 有効フラグ */
    public  final boolean enabled;

    /** ペイロード */
    @Nullable
    public byte[] payload;


    /**
     * SSID による ApKey の生成。
     *
     * @param ssid SSID
     */
    public ApKey(@NonNull final String ssid) {
        kind = 0;
        this.ssid = ssid;
        this.secret = null;
        this.nonce = null;
        this.enabled = false;
        this.payload = null;

    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        if (obj != null && ApKey.class.equals(obj.getClass())) {
            ApKey that = (ApKey) obj;
            // KIND評価
            ret = (kind == that.kind);
            if (ret) {
                switch (kind) {
                    case 0:
                        // Two kind 0 keys are equal only when this key's SSID is non-null and
                        // equal to the other's; any other kind yields false.
                        ret = (ssid != null && ssid.equals(that.ssid));
                        break;
                    default:
                        ret = false;
                        break;
                }
            }
        }
        return ret;
    }

    @Override
    public int hashCode() {
        // KIND評価
        String code;
        // Kind 0 hashes the SSID, matching equals; other kinds hash secret.
        switch (kind) {
            case 0:
                code = ssid;
                break;
            default:
                code = secret;
                break;
        }
        return code.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        int ln;

        dest.writeInt(kind);
        dest.writeString(ssid);
        dest.writeString(secret);
        dest.writeString(nonce);
        // enabled is encoded as 0 for true and -1 for false; the Parcel constructor reads 0 back
        // as true and any other value as false.
        dest.writeInt(enabled ? 0 : -1);

        // A length of 0 stands for both a null and an empty payload, and no array follows it; on
        // reading, 0 yields a null payload.
        ln = (payload != null) ? payload.length : 0;
        dest.writeInt(ln);
        if (ln != 0) {
            dest.writeByteArray(payload);
        }
    }

    public ApKey(Parcel onus) {

        int ln;

        kind = onus.readInt();
        ssid = onus.readString();
        secret = onus.readString();
        nonce = onus.readString();
        enabled = onus.readInt() == 0;

        ln = onus.readInt();
        payload = (ln != 0) ? new byte[ln] : null;
        if (payload != null) {
            onus.readByteArray(payload);
        }
    }

    /**
     * Parcelからのオブジェクト生成用.
     */
    public static final Creator<ApKey> CREATOR = new Creator<ApKey>() {

        @Override
        public ApKey[] newArray(int size) {

            return new ApKey[size];
        }

        @Override
        public ApKey createFromParcel(Parcel onus) {

            ApKey ret = new ApKey(onus);
            return ret;
        }
    };
}
