/*
 * Holds the printer's own access point details and passes them between components as a Parcel.
 * setValues fills every field at once and turns an auth bit mask into the encrypted flag; the
 * Parcel methods must keep the field order model, location, ssid, password, serial, encrypted.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.command.setup;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * プリンターAP情報を保持するクラス.
 */
public final class PrinterApInfo implements Parcelable {

    /** プリンター名. */
    public String model;

    /** プリンター位置情報. */
    public String location;

    /** プリンターのSSID. */
    public String ssid;

    /** 暗号鍵. */
    public String password;
    
    /** シリアル番号. */
    public String serial;

    /** 暗号化の有無. */
    public boolean encrypted;

    /**
     * コンストラクタ.
     */
    public PrinterApInfo() {
    }

    /**
     * プリンターAP情報を設定する.
     * 
     * @param model プリンター名
     * @param loc プリンターの位置情報
     * @param ssid プリンターのSSID
     * @param serial プリンターのシリアル番号
     * @param auth 認証方式 (0x40 のビットで暗号化の有無を判定)
     * @param passwd 暗号鍵
     */
    public void setValues(
            String model, String loc,
            String ssid, String serial,
            int auth, String passwd) {

        this.model      = model;
        this.location   = loc;
        this.ssid       = ssid;
        this.serial     = serial;
        // Only bit 0x40 of auth counts: 320 (0x140) gives true, while 2 gives false.
        this.encrypted  = (auth & 0x40) != 0;
        this.password   = passwd;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(model);
        dest.writeString(location);
        dest.writeString(ssid);
        dest.writeString(password);
        dest.writeString(serial);
        // encrypted is written as 1 or 0 and read back as true only for 1.
        dest.writeInt(this.encrypted ? 1 : 0);
    }

    /** Parcelからのオブジェクト生成用. */
    public static final Creator<PrinterApInfo> CREATOR = new Creator<PrinterApInfo>() {
        @Override
        public PrinterApInfo[] newArray(int size) {
            return new PrinterApInfo[size];
        }
        @Override
        public PrinterApInfo createFromParcel(Parcel source) {
            // Must read fields in the order writeToParcel writes them; password comes before
            // serial on both sides.
            PrinterApInfo target = new PrinterApInfo();

            target.model = source.readString();
            target.location = source.readString();
            target.ssid = source.readString();
            target.password = source.readString();
            target.serial = source.readString();
            target.encrypted = (source.readInt() == 1);

            return target;
        }
    };
}
