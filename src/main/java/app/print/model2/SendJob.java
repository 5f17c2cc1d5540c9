/*
 * Holds the settings of one scan-and-send job, both as a Room row in send_table and as a
 * Parcelable. Jobs are normally built through Builder, which fills a new id, the app version code
 * and default scan values; the Builder-taking constructor then copies every builder field into the
 * job. getSettingsMap turns the stored document size and file format strings into DocumentSize and
 * FileFormat entries, skipping values found in the inherited options and errors collections.
 * writeToParcel and CREATOR must keep the same field order.
 */
package app.print.model2;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import app.version.AppVersionUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

@Entity(tableName = "send_table")
public final class SendJob extends PrintJob implements Parcelable {

    @NonNull
    @PrimaryKey
    public String jobId = "";

    @ColumnInfo(name = "order")
    public int order;
    /**
     * Builder fills this with the app version code as a string.
     */
    @ColumnInfo(name = "version")
    @Nullable
    public String version;
    @ColumnInfo(name = "name")
    @Nullable
    public String name;
    @ColumnInfo(name = "preset")
    public int preset;
    @ColumnInfo(name = "preset_name")
    @Nullable
    public String presetName;

    //設定項目
    @ColumnInfo(name = "filename")
    @Nullable
    public String filename;
    @ColumnInfo(name = "subject")
    @Nullable
    public String subject;
    @ColumnInfo(name = "body")
    @Nullable
    public String body;
    @ColumnInfo(name = "color")
    @Nullable
    public String color;
    @ColumnInfo(name = "two_side_original")
    @Nullable
    public String twoSideOriginal;
    @ColumnInfo(name = "two_side_original_type")
    @Nullable
    public String twoSideOriginalType;
    @ColumnInfo(name = "document_size")
    @Nullable
    public String documentSize;
    @ColumnInfo(name = "auto_document_size")
    @Nullable
    public String autoDocumentSize;
    @ColumnInfo(name = "manual_document_size")
    @Nullable
    public String manualDocumentSize;
    @ColumnInfo(name = "resolution")
    @Nullable
    public String resolution;
    @ColumnInfo(name = "file_format")
    @Nullable
    public String fileFormat;
    @ColumnInfo(name = "original_images_direction")
    @Nullable
    public String originalImagesDirection;
    @Ignore
    @Nullable
    public AddressEntry[] images;

    @Ignore
    public int type;

    /** Set when the scan settings changed any value of the job. */
    @Ignore
    public boolean modified;

    /**
     * Used by CREATOR; fields keep their Java defaults (null, 0, false), except jobId, which is
     * empty.
     */
    public SendJob() {
    }

    /**
     * Each builder field is copied by assignment, so the images array is shared with the builder,
     * not copied. modified is not taken from the builder and starts false.
     */
    public SendJob(Builder builder) {
        this.jobId = builder.jobId;

        this.order = builder.order;
        this.version = builder.version;
        this.name = builder.name;
        this.preset = builder.preset;
        this.presetName = builder.presetName;

        filename = builder.filename;
        subject = builder.subject;
        body = builder.body;
        color = builder.color;
        twoSideOriginal = builder.twoSideOriginal;
        twoSideOriginalType = builder.twoSideOriginalType;
        documentSize = builder.documentSize;
        autoDocumentSize = builder.autoDocumentSize;
        manualDocumentSize = builder.manualDocumentSize;
        resolution = builder.resolution;
        fileFormat = builder.fileFormat;
        originalImagesDirection = builder.originalImagesDirection;
        images = builder.images;
        type = builder.type;
    }

    /**
     * Mutable holder whose public fields are set directly before passing it to SendJob(Builder);
     * only jobId is final.
     */
    public static final class Builder {

        public final String jobId;
        public int order;
        public String version;
        public String name;
        public int preset;
        public String presetName;

        public String filename;
        public String subject;
        public String body;
        public String color;
        public String twoSideOriginal;
        public String twoSideOriginalType;
        public String documentSize;
        public String autoDocumentSize;
        public String manualDocumentSize;
        public String resolution;
        public String fileFormat;
        public String originalImagesDirection;
        public AddressEntry[] images;
        public int type;

        public Builder() {
            // The id is the decimal string of System.identityHashCode for a freshly created Date
            // object.
            jobId = String.valueOf(System.identityHashCode(new Date(System.currentTimeMillis())));
            version = String.valueOf(AppVersionUtil.getVersionCode());

            // Default scan values: gray scale, one-sided, automatic size, 300x300 dpi and MPAF.
            // With these, getSettingsMap gives only FileFormat=PDF_COMPACT, unless MPAF is in
            // errors. order, preset and type stay 0; name, presetName, filename, subject, body and
            // images stay null.
            this.color = "ACS_GRAY_SCALE";
            this.twoSideOriginal = "FALSE";
            this.twoSideOriginalType = "NONE";
            this.documentSize = "AUTO";
            this.autoDocumentSize = "NONE";
            this.manualDocumentSize = "NONE";
            this.resolution = "DPI_300X300";
            this.fileFormat = "MPAF";
            this.originalImagesDirection = "AUTO";
        }
    }

    @NonNull
    @Override
    public String getJobId() {
        return jobId;
    }

    @Nullable
    @Override
    public String getJobName() {
        return name;
    }

    @Override
    public int getPreset() {
        return preset;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public HashMap getSettingsMap() {
        HashMap map = new HashMap();
        // A DocumentSize entry is added only for manual sizing, and only when the manual size is
        // not in the inherited options collection; AUTO adds nothing. Example: MANUAL with B5R
        // gives DocumentSize=SIZE_B5R_PORTRAIT, while a value that matches no branch adds no
        // entry.
        if ("MANUAL".equals(this.documentSize) && !options.contains(this.manualDocumentSize)) {
            if ("A3".equals(this.manualDocumentSize)) {
                map.put("DocumentSize", "SIZE_A3_PORTRAIT");
            } else if ("A4".equals(this.manualDocumentSize)) {
                map.put("DocumentSize", "SIZE_A4_PORTRAIT");
            } else if ("A4R".equals(this.manualDocumentSize)) {
                map.put("DocumentSize", "SIZE_A4R_PORTRAIT");
            } else if ("A5".equals(this.manualDocumentSize)) {
                map.put("DocumentSize", "SIZE_A5_PORTRAIT");
            } else if ("A5R".equals(this.manualDocumentSize)) {
                map.put("DocumentSize", "SIZE_A5R_PORTRAIT");
            } else if ("A6".equals(this.manualDocumentSize)) {
                map.put("DocumentSize", "SIZE_A6_PORTRAIT");
            } else if ("B4".equals(this.manualDocumentSize)) {
                map.put("DocumentSize", "SIZE_B4_PORTRAIT");
            } else if ("B5".equals(this.manualDocumentSize)) {
                map.put("DocumentSize", "SIZE_B5_PORTRAIT");
            } else if ("B5R".equals(this.manualDocumentSize)) {
                map.put("DocumentSize", "SIZE_B5R_PORTRAIT");
            } else if ("LETTER".equals(this.manualDocumentSize)) {
                map.put("DocumentSize", "SIZE_LETTER_PORTRAIT");
            } else if ("LETTERR".equals(this.manualDocumentSize)) {
                // LETTERR maps to the shorter SIZE_LTRR_PORTRAIT name rather than following the
                // pattern of the other sizes.
                map.put("DocumentSize", "SIZE_LTRR_PORTRAIT");
            } else if ("LEGAL".equals(this.manualDocumentSize)) {
                map.put("DocumentSize", "SIZE_LEGAL_PORTRAIT");
            } else if ("SIZE1117".equals(this.manualDocumentSize)) {
                map.put("DocumentSize", "SIZE_11X17_PORTRAIT");
            } else if ("STMT".equals(this.manualDocumentSize)) {
                map.put("DocumentSize", "SIZE_STMT_PORTRAIT");
            } else if ("STMTR".equals(this.manualDocumentSize)) {
                map.put("DocumentSize", "SIZE_STMTR_PORTRAIT");
            }
        }
        // The format is mapped unless it is in the inherited errors collection. JPEG stays JPEG,
        // MPDF_PDF becomes PDF, MPAF becomes PDF_COMPACT, and the two OCR variants gain an _OCR
        // suffix; unknown formats add no entry.
        if (!errors.contains(this.fileFormat)) {
            if ("JPEG".equals(this.fileFormat)) {
                map.put("FileFormat", "JPEG");
            } else if ("MPDF_PDF".equals(this.fileFormat)) {
                map.put("FileFormat", "PDF");
            } else if ("MPAF".equals(this.fileFormat)) {
                map.put("FileFormat", "PDF_COMPACT");
            } else if ("MPDF_OCR".equals(this.fileFormat)) {
                map.put("FileFormat", "PDF_OCR");
            } else if ("MPAF_OCR".equals(this.fileFormat)) {
                map.put("FileFormat", "PDF_COMPACT_OCR");
            }
        }
        // A new raw HashMap is built on each call; it is empty when neither rule matched.
        return map;
    }
    @Override
    public boolean isTwoSided() {
        // True only when twoSideOriginal is TRUE and the type is the book or calendar type. TRUE
        // with NONE, or any FALSE value, gives false.
        return ("TRUE".equals(this.twoSideOriginal) && "ORIGINAL_BOOK_TYPE".equals(this.twoSideOriginalType))
                || ("TRUE".equals(this.twoSideOriginal) && "ORIGINAL_CALENDAR_TYPE".equals(this.twoSideOriginalType));
    }

    @Override
    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values are read back by position, so this write order must match createFromParcel
        // exactly, including type before images.
        dest.writeString(jobId);
        dest.writeInt(this.order);
        dest.writeString(this.version);
        dest.writeString(this.name);
        dest.writeInt(this.preset);
        dest.writeString(this.presetName);

        dest.writeString(this.filename);
        dest.writeString(this.subject);
        dest.writeString(this.body);
        dest.writeString(this.color);
        dest.writeString(this.twoSideOriginal);
        dest.writeString(this.twoSideOriginalType);
        dest.writeString(this.documentSize);
        dest.writeString(this.autoDocumentSize);
        dest.writeString(this.manualDocumentSize);
        dest.writeString(this.resolution);
        dest.writeString(this.fileFormat);
        dest.writeString(this.originalImagesDirection);
        dest.writeInt(this.type);
        // A null images array is written as null and comes back as null in CREATOR.
        dest.writeParcelableArray(this.images, flags);
    }

    // Parcelableを実装した実装クラスに対してジェネリクスを使ってCreatorを実装
    public static final Parcelable.Creator<SendJob> CREATOR = new Parcelable.Creator<SendJob>() {
        @Override
        public SendJob createFromParcel(Parcel source) {
            //読み出し処理
            SendJob sendJob = new SendJob();
            sendJob.jobId = "";

            // requireNonNull throws NullPointerException if the parcel holds a null id, which
            // keeps the @NonNull rule on jobId.
            sendJob.jobId = Objects.requireNonNull(source.readString());
            sendJob.order = source.readInt();
            sendJob.version = source.readString();
            sendJob.name = source.readString();
            sendJob.preset = source.readInt();
            sendJob.presetName = source.readString();

            sendJob.filename = source.readString();
            sendJob.subject = source.readString();
            sendJob.body = source.readString();
            sendJob.color = source.readString();
            sendJob.twoSideOriginal = source.readString();
            sendJob.twoSideOriginalType = source.readString();
            sendJob.documentSize = source.readString();
            sendJob.autoDocumentSize = source.readString();
            sendJob.manualDocumentSize = source.readString();
            sendJob.resolution = source.readString();
            sendJob.fileFormat = source.readString();
            sendJob.originalImagesDirection = source.readString();
            sendJob.type = source.readInt();
            // readParcelableArrayはParcelable[]を返すため、要素型の配列にコピーする
            Parcelable[] parcelables = source.readParcelableArray(AddressEntry.class.getClassLoader());
            // copyOf with AddressEntry[].class throws ArrayStoreException if any element is not an
            // AddressEntry.
            sendJob.images = parcelables != null
                    ? Arrays.copyOf(parcelables, parcelables.length, AddressEntry[].class) : null;

            return sendJob;
        }

        // Returns an array of the requested length with every slot null, as Parcelable.Creator
        // requires.
        @Override
        public SendJob[] newArray(int size) {
            //要素を指定された数に合わせて生成する
            return new SendJob[size];
        }
    };
}
