package params;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Intentの「params.MISC」Extras（起動モードなど）。
 */
public class MiscIntentParams implements Parcelable {
    /** 外部アプリから起動されたか */
    public boolean fromExternal;
    /** キャプチャー画面からの起動か */
    public boolean fromCapture;
    /** コピーサイズ */
    public int copySize;
    /** 動作モード */
    public int mode;
    /** 起動モード */
    public int launchMode;

    public MiscIntentParams() {
    }

    /** 複製する */
    public MiscIntentParams(@NonNull MiscIntentParams other) {
        fromExternal = other.fromExternal;
        fromCapture = other.fromCapture;
        copySize = other.copySize;
        mode = other.mode;
        launchMode = other.launchMode;
    }

    protected MiscIntentParams(@NonNull Parcel in) {
        fromExternal = in.readByte() != 0;
        fromCapture = in.readByte() != 0;
        copySize = in.readInt();
        mode = in.readInt();
        launchMode = in.readInt();
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeByte((byte) (fromExternal ? 1 : 0));
        dest.writeByte((byte) (fromCapture ? 1 : 0));
        dest.writeInt(copySize);
        dest.writeInt(mode);
        dest.writeInt(launchMode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MiscIntentParams> CREATOR = new Creator<MiscIntentParams>() {
        @Override
        public MiscIntentParams createFromParcel(Parcel source) {
            return new MiscIntentParams(source);
        }

        @Override
        public MiscIntentParams[] newArray(int size) {
            return new MiscIntentParams[size];
        }
    };
}
