package params;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Intentの「params.VIEWER」Extras（表示するファイルと許可する操作）。
 */
public class ViewerIntentParams implements Parcelable {

    public static final class Settings {
        /** 表示するページ */
        public List<Uri> pageUris;
        /** 保存したファイル */
        public List<Uri> savedUris;
        public String title;
        public boolean allowEdit;
        public boolean allowPrint;
        public boolean allowShare;
        public boolean allowDelete;
    }

    @NonNull
    public final Settings settings = new Settings();

    public ViewerIntentParams() {
    }

    /** 複製する */
    public ViewerIntentParams(@NonNull ViewerIntentParams other) {
        Settings from = other.settings;
        settings.pageUris = from.pageUris != null ? new ArrayList<>(from.pageUris) : null;
        settings.savedUris = from.savedUris != null ? new ArrayList<>(from.savedUris) : null;
        settings.title = from.title;
        settings.allowEdit = from.allowEdit;
        settings.allowPrint = from.allowPrint;
        settings.allowShare = from.allowShare;
        settings.allowDelete = from.allowDelete;
    }

    protected ViewerIntentParams(@NonNull Parcel in) {
        settings.pageUris = in.createTypedArrayList(Uri.CREATOR);
        settings.savedUris = in.createTypedArrayList(Uri.CREATOR);
        settings.title = in.readString();
        settings.allowEdit = in.readByte() != 0;
        settings.allowPrint = in.readByte() != 0;
        settings.allowShare = in.readByte() != 0;
        settings.allowDelete = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeTypedList(settings.pageUris);
        dest.writeTypedList(settings.savedUris);
        dest.writeString(settings.title);
        dest.writeByte((byte) (settings.allowEdit ? 1 : 0));
        dest.writeByte((byte) (settings.allowPrint ? 1 : 0));
        dest.writeByte((byte) (settings.allowShare ? 1 : 0));
        dest.writeByte((byte) (settings.allowDelete ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ViewerIntentParams> CREATOR = new Creator<ViewerIntentParams>() {
        @Override
        public ViewerIntentParams createFromParcel(Parcel source) {
            return new ViewerIntentParams(source);
        }

        @Override
        public ViewerIntentParams[] newArray(int size) {
            return new ViewerIntentParams[size];
        }
    };
}
