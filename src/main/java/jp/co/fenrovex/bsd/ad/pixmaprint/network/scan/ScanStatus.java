package jp.co.fenrovex.bsd.ad.pixmaprint.network.scan;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import jp.co.fenrovex.bsd.ad.pixmaprint.network.FeedMode;
import jp.co.fenrovex.bsd.ad.pixmaprint.network.JobState;
import jp.co.fenrovex.bsd.ad.pixmaprint.network.ScanJobItem;

/**
 * <p>
 * The scan status structure.
 * </p>
 * 
 */
public class ScanStatus implements Parcelable, ScanJobItem {

    /**
     * Android finds the parcel creator through this public static field named CREATOR.
     */
    public static final Parcelable.Creator CREATOR = new ScanStatusCreator();

    /**
     * runScan fills this with one name per received page, in order. getPages hands out this same
     * list.
     */
    private ArrayList pages;
    private String stateName;
    private String resultName;
    /**
     * One-element arrays, so they can go through writeBooleanArray and readBooleanArray.
     */
    private boolean endFlag[];
    private String fileName;
    private int pageIndex;
    private int totalPages;
    private boolean resetFlag[];

    /**
     * <p>
     * Initialize the objects.
     * </p>
     */
    public ScanStatus() {
        pages = new ArrayList();
        endFlag = new boolean[] {
            false
        };
        resetFlag = new boolean[] {
            false
        };
        // A new status starts IDLE with feed mode BOOK until runScan records the device's mode.
        setState(JobState.IDLE);
        setResult(FeedMode.BOOK);
        fileName = null;
        pageIndex = 0;
        totalPages = 0;
    }

    /**
     * <p>
     * Restore the object from a parcel.
     * </p>
     * 
     * @param parcel
     *            : IN : The parcel to be read.
     */
    public ScanStatus(Parcel parcel) {
        // Fields must be read in the same order writeToParcel writes them. Changing one side alone
        // garbles every field after it.
        pages = new ArrayList();
        parcel.readStringList(pages);
        stateName = parcel.readString();
        resultName = parcel.readString();
        // The array must have the written length, one, or readBooleanArray throws.
        endFlag = new boolean[1];
        parcel.readBooleanArray(endFlag);
        fileName = parcel.readString();
        pageIndex = parcel.readInt();
        totalPages = parcel.readInt();
        resetFlag = new boolean[1];
        parcel.readBooleanArray(resetFlag);
    }

    /**
     * <p>
     * Get the feed mode recorded for the job.
     * </p>
     * 
     * @return FeedMode : The current feed mode, or null if the stored name is unknown.
     */
    public FeedMode getResult() {
        // State and feed mode are kept as enum names. A name matching no constant yields null.
        FeedMode e[] = FeedMode.values();
        int ec = e.length;
        for (int i = 0; i < ec; i++) {
            FeedMode feedMode = e[i];
            if (resultName.equals(feedMode.name())) {
                return feedMode;
            }
        }
        return null;
    }

    /**
     * <p>
     * Get the job state.
     * </p>
     * 
     * @return JobState : The current state, or null if the stored name is unknown.
     * 
     */
    public JobState getState() {
        JobState e[] = JobState.values();
        int ec = e.length;
        for (int i = 0; i < ec; i++) {
            JobState state = e[i];
            if (stateName.equals(state.name())) {
                return state;
            }
        }
        return null;
    }

    /**
     * <p>
     * Set the end flag reported by the image reception.
     * </p>
     * 
     * @param en
     *            : IN : The new value.
     */
    void setEndFlag(boolean en) {
        endFlag[0] = en;
    }

    /**
     * <p>
     * Set the FeedMode.
     * </p>
     * 
     * @param feed
     *            : IN : The new value.
     */
    void setResult(FeedMode feed) {
        // feed must not be null, since its name is taken here.
        resultName = feed.name();
    }

    /**
     * <p>
     * Set the pageIndex.
     * </p>
     * 
     * @param pi
     *            : IN : The new value.
     */
    void setPageIndex(int pi) {
        pageIndex = pi;
    }

    /**
     * <p>
     * Set the filename.
     * </p>
     * 
     * @param fileName
     *            : IN : the new value.
     */
    void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * <p>
     * Set the job state.
     * </p>
     * 
     * @param state
     *            : IN : The new value
     */
    void setState(JobState state) {
        stateName = state.name();
    }

    /**
     * <p>
     * Mutator for the total page count.
     * </p>
     * 
     * @param totalPages
     *            : The new value.
     */
    void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    /**
     * <p>
     * Adds an entry to the internal ArrayList of scanned pages.
     * </p>
     * 
     * @param newer
     *            : The new value, to be added to the internal ArrayList
     * 
     */
    void addPage(String newer) {
        pages.add(newer);
    }

    /**
     * <p>
     * Sets the reset flag; it is cleared again when read by {@link #takeResetFlag()}.
     * </p>
     * 
     * @param en
     *            : IN : The new value.
     */
    void setResetFlag(boolean en) {
        resetFlag[0] = en;
    }

    /**
     * <p>
     * Gets the total page count.
     * </p>
     * 
     * @return int: The stored value.
     */
    public int getTotalPages() {
        return totalPages;
    }

    /**
     * <p>
     * Gets the list of scanned pages.
     * </p>
     * 
     * @return ArrayList : The internal list.
     */
    public ArrayList getPages() {
        // The caller gets the live list, so changes to it change this status.
        return pages;
    }

    /**
     * <p>
     * Gets the page index.
     * </p>
     * 
     * @return int : The stored value.
     */
    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * <p>
     * Gets the end flag.
     * </p>
     * 
     * @return boolean: The stored value.
     */
    public boolean isEnd() {
        return endFlag[0];
    }

    /**
     * <p>
     * Gets the filename.
     * </p>
     * 
     * @return string, or null if none was set.
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * <p>
     * Gets the number of scanned pages in the list.
     * </p>
     * 
     * @return int: The list size.
     */
    public int getPageCount() {
        return pages.size();
    }

    /**
     * <p>
     * Reads the reset flag and clears it.
     * </p>
     * 
     * @return boolean : The value of the flag before it was cleared.
     */
    public boolean takeResetFlag() {
        // Read-and-clear: a second call returns false until setResetFlag sets the flag again.
        boolean rf = resetFlag[0];
        resetFlag[0] = false;
        return rf;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeStringList(pages);
        out.writeString(stateName);
        out.writeString(resultName);
        out.writeBooleanArray(endFlag);
        out.writeString(fileName);
        out.writeInt(pageIndex);
        out.writeInt(totalPages);
        out.writeBooleanArray(resetFlag);
    }
}
