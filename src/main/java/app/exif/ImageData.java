package app.exif;

import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * One image of a print: its source, where its processed copy goes, and the trimming and turning
 * the user set. orientation is an EXIF orientation value, -1 when unknown.
 */
public final class ImageData implements Parcelable {
    public Uri uri;
    public Uri outputUri;
    public Uri thumbnailUri;
    public boolean trimmed;
    public RectF trimRect;
    public int rotation;
    public int orientation = -1;
    public boolean needsRotation;
    public boolean needsTransform;
    public int format;
    public boolean selected;
    /** Set by the print settings when the chosen media must be printed borderless. */
    public boolean borderlessRequired;

    public ImageData(Uri uri) {
        this.uri = uri;
    }

    public ImageData(Uri uri, boolean trimmed, RectF trimRect, int orientation) {
        this.uri = uri;
        this.trimmed = trimmed;
        this.trimRect = trimRect;
        this.orientation = orientation;
    }

    /**
     * One untrimmed item per URI, in the same order.
     */
    @NonNull
    public static ArrayList<ImageData> fromUris(@NonNull List<Uri> uris) {
        ArrayList<ImageData> list = new ArrayList<>(uris.size());
        for (Uri uri : uris) {
            list.add(new ImageData(uri));
        }
        return list;
    }

    public static final Parcelable.Creator<ImageData> CREATOR = new Parcelable.Creator<ImageData>() {
        @Override
        public ImageData createFromParcel(Parcel source) {
            // Read in the order writeToParcel writes.
            ImageData data = new ImageData((Uri) source.readParcelable(Uri.class.getClassLoader()));
            data.outputUri = source.readParcelable(Uri.class.getClassLoader());
            data.thumbnailUri = source.readParcelable(Uri.class.getClassLoader());
            data.trimmed = source.readByte() != 0;
            data.trimRect = source.readParcelable(RectF.class.getClassLoader());
            data.rotation = source.readInt();
            data.orientation = source.readInt();
            data.needsRotation = source.readByte() != 0;
            data.needsTransform = source.readByte() != 0;
            data.format = source.readInt();
            data.selected = source.readByte() != 0;
            data.borderlessRequired = source.readByte() != 0;
            return data;
        }

        @Override
        public ImageData[] newArray(int size) {
            return new ImageData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        parcel.writeParcelable(uri, flags);
        parcel.writeParcelable(outputUri, flags);
        parcel.writeParcelable(thumbnailUri, flags);
        parcel.writeByte((byte) (trimmed ? 1 : 0));
        parcel.writeParcelable(trimRect, flags);
        parcel.writeInt(rotation);
        parcel.writeInt(orientation);
        parcel.writeByte((byte) (needsRotation ? 1 : 0));
        parcel.writeByte((byte) (needsTransform ? 1 : 0));
        parcel.writeInt(format);
        parcel.writeByte((byte) (selected ? 1 : 0));
        parcel.writeByte((byte) (borderlessRequired ? 1 : 0));
    }
}
