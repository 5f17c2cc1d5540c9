/*
 * Stores a copy job's settings as a row of the Room table copy_table, keyed by jobId, and lets the
 * job travel as a Parcelable. It fills PrintJob's abstract hooks from its own fields and returns
 * no job settings. It also tests two-sided and print-side combinations of four string flags. Room
 * does not store the runtime state inherited from PrintJob, and that state is not written to the
 * parcel either, so a job rebuilt by CREATOR starts with the defaults from PrintJob's constructor.
 */
package app.print.model2;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.HashMap;
import java.util.Objects;

@Entity(tableName = "copy_table")
public final class CopyJob extends PrintJob implements Parcelable {
    @ColumnInfo(name = "copy_ratio") @Nullable public String copyRatio;
    /**
     * Starts as an empty string so the non-null primary key holds even before a real id is
     * assigned.
     */
    @NonNull @PrimaryKey public String jobId = "";
    @ColumnInfo(name = "copies") @Nullable public String copies;
    @ColumnInfo(name = "select_drawer") @Nullable public String selectDrawer;
    @ColumnInfo(name = "drawer_type") @Nullable public String drawerType;
    @ColumnInfo(name = "staple_type") @Nullable public String stapleType;
    @ColumnInfo(name = "name") @Nullable public String name;
    @ColumnInfo(name = "original_side_type") @Nullable public String originalSideType;
    @ColumnInfo(name = "stereotyped_zoom") @Nullable public String stereotypedZoom;
    @ColumnInfo(name = "print_side_type") @Nullable public String printSideType;
    @ColumnInfo(name = "preset") public int preset;
    @ColumnInfo(name = "original_side") @Nullable public String originalSide;
    @ColumnInfo(name = "preset_name") @Nullable public String presetName;
    @ColumnInfo(name = "staple_corner_type") @Nullable public String stapleCornerType;
    @ColumnInfo(name = "print_side") @Nullable public String printSide;
    @ColumnInfo(name = "version") @Nullable public String version;
    @ColumnInfo(name = "order") public int order;
    @ColumnInfo(name = "collate") @Nullable public String collate;
    @ColumnInfo(name = "color") @Nullable public String color;
    /**
     * These two fields and scanSize carry no ColumnInfo but are not ignored, so Room still stores
     * them, in columns named after the fields.
     */
    @Nullable public String zoomUnit;
    @Nullable public String zoomValue;
    /** The scan size picked while the job waits for one; sent with the copy command when set. */
    @Nullable public String scanSize;

    /**
     * Never null, because jobId starts as an empty string and CREATOR rejects a null value.
     */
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

    /**
     * Returns a new, empty map on each call, so callers may change it without touching the job.
     */
    @Override public HashMap getSettingsMap() {
        return new HashMap();
    }

    @Override public boolean isTwoSided() {
        // True only when the original is two-sided (originalSide TRUE with a book or calendar
        // type) and the output is either one-sided (printSide FALSE with type NONE) or two-sided
        // with a book or calendar type. For example, TRUE, ORIGINAL_CALENDAR_TYPE, FALSE,
        // PRINT_BOOK_TYPE gives false, since a FALSE printSide needs type NONE. The constants are
        // compared on the left, so null fields just fail the match.
        return "TRUE".equals(originalSide) && "ORIGINAL_BOOK_TYPE".equals(originalSideType)
                && "FALSE".equals(printSide) && "NONE".equals(printSideType)
                || "TRUE".equals(originalSide) && "ORIGINAL_CALENDAR_TYPE".equals(originalSideType)
                && "FALSE".equals(printSide) && "NONE".equals(printSideType)
                || "TRUE".equals(originalSide) && "ORIGINAL_BOOK_TYPE".equals(originalSideType)
                && "TRUE".equals(printSide) && "PRINT_BOOK_TYPE".equals(printSideType)
                || "TRUE".equals(originalSide) && "ORIGINAL_BOOK_TYPE".equals(originalSideType)
                && "TRUE".equals(printSide) && "PRINT_CALENDAR_TYPE".equals(printSideType)
                || "TRUE".equals(originalSide) && "ORIGINAL_CALENDAR_TYPE".equals(originalSideType)
                && "TRUE".equals(printSide) && "PRINT_BOOK_TYPE".equals(printSideType)
                || "TRUE".equals(originalSide) && "ORIGINAL_CALENDAR_TYPE".equals(originalSideType)
                && "TRUE".equals(printSide) && "PRINT_CALENDAR_TYPE".equals(printSideType);
    }

    @Override public void setOrder(int order) {
        this.order = order;
    }

    /**
     * True when printing is two-sided (printSide TRUE with a book or calendar type) and the
     * original is either one-sided (FALSE with type NONE) or two-sided with a book or calendar
     * type. The four combinations where both sides are two-sided also make isTwoSided true, so a
     * job can satisfy both tests.
     */
    public boolean hasPrintSide() {
        return "FALSE".equals(originalSide) && "NONE".equals(originalSideType)
                && "TRUE".equals(printSide) && "PRINT_BOOK_TYPE".equals(printSideType)
                || "FALSE".equals(originalSide) && "NONE".equals(originalSideType)
                && "TRUE".equals(printSide) && "PRINT_CALENDAR_TYPE".equals(printSideType)
                || "TRUE".equals(originalSide) && "ORIGINAL_BOOK_TYPE".equals(originalSideType)
                && "TRUE".equals(printSide) && "PRINT_BOOK_TYPE".equals(printSideType)
                || "TRUE".equals(originalSide) && "ORIGINAL_BOOK_TYPE".equals(originalSideType)
                && "TRUE".equals(printSide) && "PRINT_CALENDAR_TYPE".equals(printSideType)
                || "TRUE".equals(originalSide) && "ORIGINAL_CALENDAR_TYPE".equals(originalSideType)
                && "TRUE".equals(printSide) && "PRINT_BOOK_TYPE".equals(printSideType)
                || "TRUE".equals(originalSide) && "ORIGINAL_CALENDAR_TYPE".equals(originalSideType)
                && "TRUE".equals(printSide) && "PRINT_CALENDAR_TYPE".equals(printSideType);
    }

    /**
     * CREATOR reads these 22 values in this exact order, with ints at positions 2 and 5. Any
     * change must be made in both places, or the later fields are read into the wrong members.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jobId);
        dest.writeInt(order);
        dest.writeString(version);
        dest.writeString(name);
        dest.writeInt(preset);
        dest.writeString(presetName);
        dest.writeString(copies);
        dest.writeString(color);
        dest.writeString(originalSide);
        dest.writeString(printSide);
        dest.writeString(printSideType);
        dest.writeString(originalSideType);
        dest.writeString(copyRatio);
        dest.writeString(stereotypedZoom);
        dest.writeString(zoomValue);
        dest.writeString(zoomUnit);
        dest.writeString(collate);
        dest.writeString(stapleType);
        dest.writeString(stapleCornerType);
        dest.writeString(drawerType);
        dest.writeString(selectDrawer);
        dest.writeString(scanSize);
    }

    /**
     * Needed by CREATOR and by Room, which builds rows through this constructor and then sets the
     * public fields.
     */
    public CopyJob() {
    }

    public static final Creator<CopyJob> CREATOR = new Creator<>() {
        @Override public CopyJob createFromParcel(Parcel in) {
            // Starts from the no-argument constructor, so every PrintJob field takes its
            // constructor default before the parcel values are applied.
            CopyJob copyJob = new CopyJob();
            // Throws NullPointerException when the parcel holds null at this position, instead of
            // leaving the non-null key null.
            copyJob.jobId = Objects.requireNonNull(in.readString());
            copyJob.order = in.readInt();
            copyJob.version = in.readString();
            copyJob.name = in.readString();
            copyJob.preset = in.readInt();
            copyJob.presetName = in.readString();
            copyJob.copies = in.readString();
            copyJob.color = in.readString();
            copyJob.originalSide = in.readString();
            copyJob.printSide = in.readString();
            copyJob.printSideType = in.readString();
            copyJob.originalSideType = in.readString();
            copyJob.copyRatio = in.readString();
            copyJob.stereotypedZoom = in.readString();
            copyJob.zoomValue = in.readString();
            copyJob.zoomUnit = in.readString();
            copyJob.collate = in.readString();
            copyJob.stapleType = in.readString();
            copyJob.stapleCornerType = in.readString();
            copyJob.drawerType = in.readString();
            copyJob.selectDrawer = in.readString();
            copyJob.scanSize = in.readString();
            return copyJob;
        }

        @Override public CopyJob[] newArray(int size) {
            return new CopyJob[size];
        }
    };
}
