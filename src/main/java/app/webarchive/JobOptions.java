/*
 * Mutable record of one print job's settings, plus the flags and ids describing how the viewer and
 * print screens were started, passed between components as an Android Parcelable. Callers set the
 * public fields directly. The copy constructor duplicates an instance field by field, and
 * writeToParcel with CREATOR.createFromParcel move an instance through a Parcel. The writer and
 * the reader form a positional contract: they handle the same fields in the same order, booleans
 * as single bytes, ints as ints and strings as nullable strings. Any field that is added or moved
 * must change both of them and the copy constructor together.
 */
package app.webarchive;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public final class JobOptions implements Parcelable {

    /**
     * Each boolean below travels through the parcel as one byte, 1 for true and 0 for false. The
     * reader treats any nonzero byte as true.
     */
    public boolean duplex;
    public boolean borderless;
    public boolean fitToPage;
    public boolean collate;
    public boolean printDate;
    public boolean watermark;
    public boolean preview;
    public boolean autoCrop;
    public boolean grayscale;
    public boolean sharpen;
    public boolean draft;

    /**
     * After the no-argument constructor, paperSize, rangeStart, rangeEnd, copies and quality start
     * at -1. JobOptions(int) leaves them at 0. The parcel keeps whichever value is stored, so -1
     * survives a round trip unchanged.
     */
    public int paperSize;
    public int rangeStart;
    public int rangeEnd;
    public int copies;
    public int quality;

    /**
     * These strings start as null under both non-copy constructors. Parcel.writeString and
     * readString carry null through as null, so readers of these fields must allow for it.
     */
    public String paperName;
    public String mediaType;
    public String outputName;
    public String colorProfile;

    /**
     * markFinished sets this to true. The copy constructor and the parcel carry the current value
     * over to the new instance.
     */
    public boolean finished;
    /** Set by a caller whose settings screen goes on to print when the settings are done. */
    public boolean printAfterSetting;

    public boolean isApricotLinked;
    public boolean forceSingleCopy;
    public boolean isWebInfoPrint;

    /** What the viewer and print screens were started with and for. */
    public int launchSource;
    /**
     * Along with launchSource, these ints describe the launch. mediaQuality is the only one of
     * them the no-argument constructor sets to -1; the others stay 0.
     */
    public int viewerMode;
    public int appMode;
    public int contentType;
    public int mediaQuality;
    public boolean hideDefaultMenu;
    public boolean localSource;
    public boolean midaNix;
    public boolean cvSettingsRequested;
    public boolean fromCloud;
    public boolean hasTrimming;
    public boolean useFixedTitle;
    public String callerPackage;
    public String cloudSource;
    /** Set when another app started the print with its own request. */
    public boolean isExternalCall;
    public boolean isDirectPrint;
    public String externalId;
    public boolean externalFlag;
    public String externalData;
    /** The business module's scan answers the app that asked for it instead of opening the viewer. */
    public boolean fromExternal;
    /**
     * Last field in the parcel order. A field added after it must also be written after it and
     * read after it.
     */
    public int mode;

    /**
     * Copies every field. The strings are shared references, which is harmless because
     * String is immutable.
     */
    public JobOptions(@NonNull JobOptions jobOptions) {
        // Assignments follow the same order as writeToParcel and createFromParcel, so the three
        // lists can be compared side by side when a field is added.
        duplex = jobOptions.duplex;
        rangeStart = jobOptions.rangeStart;
        rangeEnd = jobOptions.rangeEnd;
        copies = jobOptions.copies;
        borderless = jobOptions.borderless;
        paperSize = jobOptions.paperSize;
        autoCrop = jobOptions.autoCrop;
        grayscale = jobOptions.grayscale;
        draft = jobOptions.draft;
        sharpen = jobOptions.sharpen;
        paperName = jobOptions.paperName;
        fitToPage = jobOptions.fitToPage;
        quality = jobOptions.quality;
        collate = jobOptions.collate;
        mediaType = jobOptions.mediaType;
        printDate = jobOptions.printDate;
        colorProfile = jobOptions.colorProfile;
        watermark = jobOptions.watermark;
        outputName = jobOptions.outputName;
        finished = jobOptions.finished;
        preview = jobOptions.preview;
        printAfterSetting = jobOptions.printAfterSetting;
        isApricotLinked = jobOptions.isApricotLinked;
        forceSingleCopy = jobOptions.forceSingleCopy;
        isWebInfoPrint = jobOptions.isWebInfoPrint;
        launchSource = jobOptions.launchSource;
        viewerMode = jobOptions.viewerMode;
        appMode = jobOptions.appMode;
        contentType = jobOptions.contentType;
        mediaQuality = jobOptions.mediaQuality;
        hideDefaultMenu = jobOptions.hideDefaultMenu;
        localSource = jobOptions.localSource;
        midaNix = jobOptions.midaNix;
        cvSettingsRequested = jobOptions.cvSettingsRequested;
        fromCloud = jobOptions.fromCloud;
        hasTrimming = jobOptions.hasTrimming;
        useFixedTitle = jobOptions.useFixedTitle;
        callerPackage = jobOptions.callerPackage;
        cloudSource = jobOptions.cloudSource;
        isExternalCall = jobOptions.isExternalCall;
        isDirectPrint = jobOptions.isDirectPrint;
        externalId = jobOptions.externalId;
        externalFlag = jobOptions.externalFlag;
        externalData = jobOptions.externalData;
        fromExternal = jobOptions.fromExternal;
        mode = jobOptions.mode;
    }

    /**
     * One-way switch. Nothing in this class resets finished to false on an existing instance.
     */
    public final void markFinished() {
        finished = true;
    }

    @Override
    public int describeContents() {
        // 0 declares no special contents such as file descriptors; the parcel holds only bytes,
        // ints and strings.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order here is the format: createFromParcel reads the same sequence back. For
        // example, with duplex true and rangeStart 3, the parcel starts with byte 1 and then int
        // 3.
        parcel.writeByte((byte) (duplex ? 1 : 0));
        parcel.writeInt(rangeStart);
        parcel.writeInt(rangeEnd);
        parcel.writeInt(copies);
        parcel.writeByte((byte) (borderless ? 1 : 0));
        parcel.writeInt(paperSize);
        parcel.writeByte((byte) (autoCrop ? 1 : 0));
        parcel.writeByte((byte) (grayscale ? 1 : 0));
        parcel.writeByte((byte) (draft ? 1 : 0));
        parcel.writeByte((byte) (sharpen ? 1 : 0));
        // The first string in the sequence. A null paperName is written as a null marker and read
        // back as null, not as an empty string.
        parcel.writeString(paperName);
        parcel.writeByte((byte) (fitToPage ? 1 : 0));
        parcel.writeInt(quality);
        parcel.writeByte((byte) (collate ? 1 : 0));
        parcel.writeString(mediaType);
        parcel.writeByte((byte) (printDate ? 1 : 0));
        parcel.writeString(colorProfile);
        parcel.writeByte((byte) (watermark ? 1 : 0));
        parcel.writeString(outputName);
        parcel.writeByte((byte) (finished ? 1 : 0));
        parcel.writeByte((byte) (preview ? 1 : 0));
        parcel.writeByte((byte) (printAfterSetting ? 1 : 0));
        parcel.writeByte((byte) (isApricotLinked ? 1 : 0));
        parcel.writeByte((byte) (forceSingleCopy ? 1 : 0));
        parcel.writeByte((byte) (isWebInfoPrint ? 1 : 0));
        parcel.writeInt(launchSource);
        parcel.writeInt(viewerMode);
        parcel.writeInt(appMode);
        parcel.writeInt(contentType);
        parcel.writeInt(mediaQuality);
        parcel.writeByte((byte) (hideDefaultMenu ? 1 : 0));
        parcel.writeByte((byte) (localSource ? 1 : 0));
        parcel.writeByte((byte) (midaNix ? 1 : 0));
        parcel.writeByte((byte) (cvSettingsRequested ? 1 : 0));
        parcel.writeByte((byte) (fromCloud ? 1 : 0));
        parcel.writeByte((byte) (hasTrimming ? 1 : 0));
        parcel.writeByte((byte) (useFixedTitle ? 1 : 0));
        parcel.writeString(callerPackage);
        parcel.writeString(cloudSource);
        parcel.writeByte((byte) (isExternalCall ? 1 : 0));
        parcel.writeByte((byte) (isDirectPrint ? 1 : 0));
        parcel.writeString(externalId);
        parcel.writeByte((byte) (externalFlag ? 1 : 0));
        parcel.writeString(externalData);
        parcel.writeByte((byte) (fromExternal ? 1 : 0));
        parcel.writeInt(mode);
    }

    /**
     * Marks six int fields with -1. Every other field keeps its Java default of false, 0 or null.
     */
    public JobOptions() {
        rangeStart = -1;
        rangeEnd = -1;
        copies = -1;
        paperSize = -1;
        quality = -1;
        mediaQuality = -1;
    }

    /**
     * Creates an instance with every field left at its zero default.
     */
    public JobOptions(int i) {
    }

    public static final Parcelable.Creator<JobOptions> CREATOR = new Creator<JobOptions>() {
        @Override
        public JobOptions createFromParcel(Parcel parcel) {
            // Starts from the no-argument constructor. Every field is then read from the parcel,
            // so its -1 defaults never survive here; only the written values do.
            JobOptions jobOptions = new JobOptions();
            // preview goes through a local flag, which gives the same result as the other fields:
            // any nonzero byte means true.
            boolean preview = false;
            // Reads must match writeToParcel exactly in order and type. Reading one int where a
            // byte was written would shift every later field and corrupt the rest of the object.
            jobOptions.duplex = parcel.readByte() != 0;
            jobOptions.rangeStart = parcel.readInt();
            jobOptions.rangeEnd = parcel.readInt();
            jobOptions.copies = parcel.readInt();
            jobOptions.borderless = parcel.readByte() != 0;
            jobOptions.paperSize = parcel.readInt();
            jobOptions.autoCrop = parcel.readByte() != 0;
            jobOptions.grayscale = parcel.readByte() != 0;
            jobOptions.draft = parcel.readByte() != 0;
            jobOptions.sharpen = parcel.readByte() != 0;
            jobOptions.paperName = parcel.readString();
            jobOptions.fitToPage = parcel.readByte() != 0;
            jobOptions.quality = parcel.readInt();
            jobOptions.collate = parcel.readByte() != 0;
            jobOptions.mediaType = parcel.readString();
            jobOptions.printDate = parcel.readByte() != 0;
            jobOptions.colorProfile = parcel.readString();
            jobOptions.watermark = parcel.readByte() != 0;
            jobOptions.outputName = parcel.readString();
            jobOptions.finished = parcel.readByte() != 0;
            if (parcel.readByte() != 0) {
                preview = true;
            }
            jobOptions.preview = preview;
            jobOptions.printAfterSetting = parcel.readByte() != 0;
            jobOptions.isApricotLinked = parcel.readByte() != 0;
            jobOptions.forceSingleCopy = parcel.readByte() != 0;
            jobOptions.isWebInfoPrint = parcel.readByte() != 0;
            jobOptions.launchSource = parcel.readInt();
            jobOptions.viewerMode = parcel.readInt();
            jobOptions.appMode = parcel.readInt();
            jobOptions.contentType = parcel.readInt();
            jobOptions.mediaQuality = parcel.readInt();
            jobOptions.hideDefaultMenu = parcel.readByte() != 0;
            jobOptions.localSource = parcel.readByte() != 0;
            jobOptions.midaNix = parcel.readByte() != 0;
            jobOptions.cvSettingsRequested = parcel.readByte() != 0;
            jobOptions.fromCloud = parcel.readByte() != 0;
            jobOptions.hasTrimming = parcel.readByte() != 0;
            jobOptions.useFixedTitle = parcel.readByte() != 0;
            jobOptions.callerPackage = parcel.readString();
            jobOptions.cloudSource = parcel.readString();
            jobOptions.isExternalCall = parcel.readByte() != 0;
            jobOptions.isDirectPrint = parcel.readByte() != 0;
            jobOptions.externalId = parcel.readString();
            jobOptions.externalFlag = parcel.readByte() != 0;
            jobOptions.externalData = parcel.readString();
            jobOptions.fromExternal = parcel.readByte() != 0;
            jobOptions.mode = parcel.readInt();
            return jobOptions;
        }

        @Override
        public JobOptions[] newArray(int i) {
            // Returns an array of the requested length with every slot null, as Parcelable.Creator
            // requires.
            return new JobOptions[i];
        }
    };
}
