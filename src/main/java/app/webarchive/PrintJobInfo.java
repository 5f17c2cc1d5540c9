package app.webarchive;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import app.exif.ImageData;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.AutoSettingValue;

/**
 * Data container class for print job information.
 */
public final class PrintJobInfo implements Parcelable {
    public Uri imageUri;
    public int copies;
    public boolean duplex;
    public List<ImageData> items;
    public String jobName;
    public AutoSettingValue mediaType;
    public boolean collate;
    public int colorMode;
    public int quality;
    public int paperSize;
    public int inputTray;
    public int timeoutMs;
    public boolean autoRotate;
    public int startPage;
    public int endPage;
    public String previewUrl;
    /** Index in items of the image an editor opens on. */
    public int position;

    /**
     * Creator implementation for generating instances from Parcel.
     */
    public static final Parcelable.Creator<PrintJobInfo> CREATOR = new Parcelable.Creator<PrintJobInfo>() {
        @Override
        public PrintJobInfo createFromParcel(Parcel source) {
            // Fields must be read in exactly the order and types that writeToParcel writes them.
            // Moving or retyping one field on either side shifts every field after it.
            PrintJobInfo info = new PrintJobInfo();
            info.imageUri = source.readParcelable(Uri.class.getClassLoader());
            info.copies = source.readInt();
            info.duplex = source.readByte() != 0;
            // This gives back null when writeTypedList was given a null list.
            info.items = source.createTypedArrayList(ImageData.CREATOR);
            info.jobName = source.readString();
            info.mediaType = (AutoSettingValue) source.readSerializable();
            info.collate = source.readByte() != 0;
            info.colorMode = source.readInt();
            info.quality = source.readInt();
            info.paperSize = source.readInt();
            info.inputTray = source.readInt();
            info.timeoutMs = source.readInt();
            // autoRotate travels as an int: 2 for true, 1 for false. Any value other than 2 reads
            // back as false.
            info.autoRotate = source.readInt() == 2;
            info.startPage = source.readInt();
            info.endPage = source.readInt();
            info.previewUrl = source.readString();
            info.position = source.readInt();
            return info;
        }

        @Override
        public PrintJobInfo[] newArray(int size) {
            return new PrintJobInfo[size];
        }
    };

    /**
     * Sets the list of image items for the print job.
     * @param list List of ImageData objects.
     */
    public void setItems(ArrayList<ImageData> list) {
        // The list passed in is stored as is, not copied, so later changes to it show in this job.
        this.items = list;
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable instance's marshaled representation.
     * @return int, default is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     * @param parcel The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(imageUri, 0);
        parcel.writeInt(copies);
        parcel.writeByte((byte) (duplex ? 1 : 0));
        parcel.writeTypedList(items);
        parcel.writeString(jobName);
        // This must stay paired with the cast in createFromParcel.
        parcel.writeSerializable(mediaType);
        parcel.writeByte((byte) (collate ? 1 : 0));
        parcel.writeInt(colorMode);
        parcel.writeInt(quality);
        parcel.writeInt(paperSize);
        parcel.writeInt(inputTray);
        parcel.writeInt(timeoutMs);
        // Keep this in step with the "== 2" check when reading.
        parcel.writeInt(autoRotate ? 2 : 1);
        parcel.writeInt(startPage);
        parcel.writeInt(endPage);
        parcel.writeString(previewUrl);
        parcel.writeInt(position);
    }

    /**
     * Most numeric settings start at -1 to mark them unset. paperSize starts at 0 and timeoutMs at
     * 0xFFFF, which is 65535.
     */
    public PrintJobInfo() {
        copies = -1;
        colorMode = -1;
        quality = -1;
        paperSize = 0;
        inputTray = -1;
        timeoutMs = 0xFFFF;
        autoRotate = false;
        startPage = -1;
        endPage = -1;
    }

    /**
     * Copy constructor; the item list is copied into a new list.
     * @param original Original object.
     */
    public PrintJobInfo(@NonNull PrintJobInfo original) {
        this.imageUri = original.imageUri;
        this.copies = original.copies;
        this.duplex = original.duplex;
        if (original.items != null) {
            // Only the list is new. The ImageData elements and all other references are shared
            // with the original.
            ArrayList<ImageData> copiedList = new ArrayList<>(original.items);
            this.items = copiedList;
        } else {
            this.items = null;
        }
        this.jobName = original.jobName;
        this.mediaType = original.mediaType;
        this.collate = original.collate;
        this.colorMode = original.colorMode;
        this.quality = original.quality;
        this.paperSize = original.paperSize;
        this.inputTray = original.inputTray;
        this.timeoutMs = original.timeoutMs;
        this.autoRotate = original.autoRotate;
        this.startPage = original.startPage;
        this.endPage = original.endPage;
        this.previewUrl = original.previewUrl;
        this.position = original.position;
    }

    /**
     * Leaves all fields at their zero values.
     */
    public PrintJobInfo(int unused) {
    }
}
