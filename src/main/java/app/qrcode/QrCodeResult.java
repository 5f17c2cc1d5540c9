/*
 * Immutable pair of an int kind and a String label that can be written to and rebuilt from an
 * Android Parcel, through CREATOR and the Parcel constructor.
 */
package app.qrcode;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 数値と文字列を保持する Parcelable オブジェクト
 */
public final class QrCodeResult implements Parcelable
{

    /**
     * 種類<br>
     */
    public final int kind;

    /**
     * 文字列<br>
     */
    public final String label;

    /**
     * コンストラクタ
     *
     * @param kindParam 種類
     * @param labelParam 文字列
     */
    public QrCodeResult(final int kindParam, final String labelParam)
    {
        super();
        this.kind = kindParam;
        this.label = labelParam;
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order, int first and then string, must match the read order in the Parcel
        // constructor; otherwise the restored values would not match what was written.
        dest.writeInt(kind);
        dest.writeString(label);
    }

    public static final Parcelable.Creator<QrCodeResult> CREATOR = new Parcelable.Creator<QrCodeResult>()
    {
        @Override
        public QrCodeResult createFromParcel(final Parcel source) {
            return new QrCodeResult(source);
        }

        @Override
        public QrCodeResult[] newArray(final int size)
        {
            return new QrCodeResult[size];
        }
    };

    /**
     * Parcelable用コンストラクタ
     *
     * @param source Parcel
     */
    public QrCodeResult(final Parcel source)
    {
        // Reads back in the same order that writeToParcel wrote. If a null label was written, it
        // comes back as null.
        this.kind = source.readInt();
        this.label = source.readString();
    }
}
