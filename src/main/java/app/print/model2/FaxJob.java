/*
 * Stores a fax job's settings as a row of the Room table fax_table, keyed by jobId, and lets the
 * job travel as a Parcelable. getSettingsMap turns the manually chosen document size and the
 * resolution into device setting keys. It skips any value found in the unsupportedSizes or
 * unsupportedResolutions lists inherited from PrintJob. Sixteen values are parceled. Neither
 * settingsChanged nor the inherited runtime state is stored by Room or parceled.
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

import java.util.HashMap;
import java.util.Objects;

@Entity(tableName = "fax_table")
public final class FaxJob extends PrintJob implements Parcelable {
    @ColumnInfo(name = "address_name") @Nullable public String addressName;
    @ColumnInfo(name = "manual_document_size") @Nullable public String manualDocumentSize;
    @ColumnInfo(name = "resolution") @Nullable public String resolution;
    @ColumnInfo(name = "two_side_original") @Nullable public String twoSideOriginal;
    @ColumnInfo(name = "preset") public int preset;
    @ColumnInfo(name = "density_value") @Nullable public String densityValue;
    @ColumnInfo(name = "scan_density_type") @Nullable public String scanDensityType;
    @ColumnInfo(name = "name") @Nullable public String name;
    @ColumnInfo(name = "auto_document_size") @Nullable public String autoDocumentSize;
    @ColumnInfo(name = "document_size") @Nullable public String documentSize;
    @ColumnInfo(name = "preset_name") @Nullable public String presetName;
    @ColumnInfo(name = "fax_number") @Nullable public String faxNumber;
    @ColumnInfo(name = "version") @Nullable public String version;
    @ColumnInfo(name = "order") public int order;
    @ColumnInfo(name = "two_side_original_type") @Nullable public String twoSideOriginalType;
    /**
     * Starts as an empty string so the non-null primary key holds before a real id is assigned.
     */
    @NonNull @PrimaryKey public String jobId = "";
    /** Set when the scan settings changed any value of the job. */
    @Ignore public boolean settingsChanged;

    @NonNull @Override public String getJobId() {
        return jobId;
    }

    @Nullable @Override public String getJobName() {
        return name;
    }

    @Override public int getPreset() {
        return preset;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public HashMap getSettingsMap() {
        // A new map is built on each call, and it stays empty when neither the size nor the
        // resolution qualifies.
        HashMap settings = new HashMap();
        // A size entry is added only when documentSize is MANUAL; autoDocumentSize is not
        // consulted here. A null manualDocumentSize matches no branch below, so it adds nothing.
        if ("MANUAL".equals(documentSize) && !unsupportedSizes.contains(manualDocumentSize)) {
            // Each known size maps to a portrait key; for example, A4R gives SIZE_A4R_PORTRAIT.
            // LETTERR is the one name that gets shortened, to SIZE_LTRR_PORTRAIT, and SIZE1117
            // becomes SIZE_11X17_PORTRAIT. Any other value adds no entry.
            if ("A3".equals(manualDocumentSize)) {
                settings.put("DocumentSize", "SIZE_A3_PORTRAIT");
            } else if ("A4".equals(manualDocumentSize)) {
                settings.put("DocumentSize", "SIZE_A4_PORTRAIT");
            } else if ("A4R".equals(manualDocumentSize)) {
                settings.put("DocumentSize", "SIZE_A4R_PORTRAIT");
            } else if ("A5".equals(manualDocumentSize)) {
                settings.put("DocumentSize", "SIZE_A5_PORTRAIT");
            } else if ("A5R".equals(manualDocumentSize)) {
                settings.put("DocumentSize", "SIZE_A5R_PORTRAIT");
            } else if ("A6".equals(manualDocumentSize)) {
                settings.put("DocumentSize", "SIZE_A6_PORTRAIT");
            } else if ("B4".equals(manualDocumentSize)) {
                settings.put("DocumentSize", "SIZE_B4_PORTRAIT");
            } else if ("B5".equals(manualDocumentSize)) {
                settings.put("DocumentSize", "SIZE_B5_PORTRAIT");
            } else if ("B5R".equals(manualDocumentSize)) {
                settings.put("DocumentSize", "SIZE_B5R_PORTRAIT");
            } else if ("LETTER".equals(manualDocumentSize)) {
                settings.put("DocumentSize", "SIZE_LETTER_PORTRAIT");
            } else if ("LETTERR".equals(manualDocumentSize)) {
                settings.put("DocumentSize", "SIZE_LTRR_PORTRAIT");
            } else if ("LEGAL".equals(manualDocumentSize)) {
                settings.put("DocumentSize", "SIZE_LEGAL_PORTRAIT");
            } else if ("SIZE1117".equals(manualDocumentSize)) {
                settings.put("DocumentSize", "SIZE_11X17_PORTRAIT");
            } else if ("STMT".equals(manualDocumentSize)) {
                settings.put("DocumentSize", "SIZE_STMT_PORTRAIT");
            } else if ("STMTR".equals(manualDocumentSize)) {
                settings.put("DocumentSize", "SIZE_STMTR_PORTRAIT");
            }
        }

        // Checked whatever the document size is. The four known values pass through unchanged. No
        // Resolution key is added for any other value, or when a known value such as DPI_400X400
        // is listed in unsupportedResolutions.
        if (!unsupportedResolutions.contains(resolution)) {
            if ("DPI_200X100".equals(resolution)) {
                settings.put("Resolution", "DPI_200X100");
            } else if ("DPI_200X200".equals(resolution)) {
                settings.put("Resolution", "DPI_200X200");
            } else if ("DPI_200X400".equals(resolution)) {
                settings.put("Resolution", "DPI_200X400");
            } else if ("DPI_400X400".equals(resolution)) {
                settings.put("Resolution", "DPI_400X400");
            }
        }

        return settings;
    }

    @Override public boolean isTwoSided() {
        // True only when twoSideOriginal is TRUE and its type is book or calendar; null or other
        // values give false.
        return "TRUE".equals(twoSideOriginal) && "ORIGINAL_BOOK_TYPE".equals(twoSideOriginalType)
                || "TRUE".equals(twoSideOriginal)
                && "ORIGINAL_CALENDAR_TYPE".equals(twoSideOriginalType);
    }

    @Override public void setOrder(int order) {
        this.order = order;
    }

    /**
     * CREATOR reads these 16 values in the same order, with ints at positions 2 and 5. Any change
     * must be made in both places, or the later fields land in the wrong members.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jobId);
        dest.writeInt(order);
        dest.writeString(version);
        dest.writeString(name);
        dest.writeInt(preset);
        dest.writeString(presetName);
        dest.writeString(faxNumber);
        dest.writeString(addressName);
        dest.writeString(twoSideOriginal);
        dest.writeString(twoSideOriginalType);
        dest.writeString(documentSize);
        dest.writeString(autoDocumentSize);
        dest.writeString(manualDocumentSize);
        dest.writeString(resolution);
        dest.writeString(scanDensityType);
        dest.writeString(densityValue);
    }

    /**
     * Used by CREATOR and by Room to build an instance before filling in the public fields.
     */
    public FaxJob() {
    }

    public static final Creator<FaxJob> CREATOR = new Creator<>() {
        @Override public FaxJob createFromParcel(Parcel in) {
            // Starting from the no-argument constructor gives every PrintJob field its default
            // before the parcel values are applied, including the empty unsupported lists. So
            // getSettingsMap on a rebuilt job filters nothing out until those lists are filled.
            FaxJob faxJob = new FaxJob();
            // Throws NullPointerException when the parcel holds null at this position, so the
            // non-null key is never set to null.
            faxJob.jobId = Objects.requireNonNull(in.readString());
            faxJob.order = in.readInt();
            faxJob.version = in.readString();
            faxJob.name = in.readString();
            faxJob.preset = in.readInt();
            faxJob.presetName = in.readString();
            faxJob.faxNumber = in.readString();
            faxJob.addressName = in.readString();
            faxJob.twoSideOriginal = in.readString();
            faxJob.twoSideOriginalType = in.readString();
            faxJob.documentSize = in.readString();
            faxJob.autoDocumentSize = in.readString();
            faxJob.manualDocumentSize = in.readString();
            faxJob.resolution = in.readString();
            faxJob.scanDensityType = in.readString();
            faxJob.densityValue = in.readString();
            return faxJob;
        }

        @Override public FaxJob[] newArray(int size) {
            return new FaxJob[size];
        }
    };
}
