package app.exif;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.media.AppStorage;
import app.media.MediaFiles;
import app.media.MimeTypes;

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
    public boolean edited;
    /** Set when the chosen media prints this image only without borders. */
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

    /** Drops the trimming selection, so the whole image prints. */
    public final void resetTrimming() {
        selected = false;
        trimmed = false;
        trimRect = null;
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

    /**
     * Reads the format (1 when the image is not a JPEG and is re-encoded before printing) and gives
     * the image a file in AppStorage.tempDir for its processed copy.
     */
    public final void load(@NonNull ContentResolver resolver) {
        format = "image/jpeg".equals(MediaFiles.getMimeType(resolver, uri)) ? 0 : 1;
        if (outputUri == null) {
            outputUri = Uri.fromFile(new File(AppStorage.tempDir, MimeTypes.newTempName() + '_' + hashCode() + ".jpg"));
        }
    }

    /**
     * Deletes the processed copy, if one was written to a file.
     */
    public final void release() {
        if (outputUri != null && "file".equals(outputUri.getScheme())) {
            new File(outputUri.getPath()).delete();
        }
        outputUri = null;
    }

    /**
     * The whole image in pixels, for a page that is only turned or re-encoded; an empty rect when
     * the image cannot be read.
     */
    @NonNull
    public final RectF computeTrimRect(@NonNull Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(stream, null, options);
        } catch (Exception e) {
            return new RectF();
        }
        return new RectF(0, 0, Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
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
            data.edited = source.readByte() != 0;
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
        parcel.writeByte((byte) (edited ? 1 : 0));
        parcel.writeByte((byte) (borderlessRequired ? 1 : 0));
    }
}
