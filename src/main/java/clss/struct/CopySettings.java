/*
 * Keeps a private copy of a table of copy-setting elements, indexed by item id in 11 slots, and
 * answers selection, support and conflict queries from bits in each element's status: 4 marks
 * selection, 2 support, and 1 together with 4 makes an element conflicted. The constructor and set
 * fill the table, the select and deselect methods move the selection bit, and the label methods
 * map each element's value to a display string through pairs of resource arrays. If set fails,
 * both tables become null: the getters then return null, 0 or -1, while the conflict checks throw.
 */
package clss.struct;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import app.log.AppLog;

/**
 *  ￫   Storage class of copy setting
 */
public class CopySettings {

    /**
     *    Item ID of the paper size.
     */
    private static final int ID_PAPERSIZE = 1;

    /**
     *    Item ID of the paper type.
     */
    private static final int ID_PAPERTYPE = 2;

    /**
     *   Item ID of the magnification.
     */
    private static final int ID_MAGNIFICATION  = 3;

    /**
     *   Item ID of the fixed magnification.
     */
    private static final int ID_FIXED_MAGNIFICATION = 4;

    /**
     *   Item ID of the density.
     */
    private static final int ID_DENSITY = 6;

    /**
     *   Item ID of the quality.
     */
    private static final int ID_QUALITY = 8;

    /**
     *   Main variable.
     */
    private CopyElement[][] mElements;

    /**
     * Element count per item slot, filled by set alongside mElements; 0 for an absent slot, and
     * null whenever mElements is null.
     */
    private int[] mNumElements;

    /**
     * Recommended constructor.
     */
    public CopySettings(CopyElement[][] elements) {

        set(elements);
    }

    /************************************************************************
     *
     *
     *  Unique
     *
     *
     ************************************************************************/

    private int getIndexFromClss(int value, int[] clssid) {

        // Linear search, so the first match wins if the id table repeats a value. A value that is
        // not found returns -1.
        int ret = -1;

        for (int i = 0; i < clssid.length; i++) {
            if (clssid[i] == value) {
                ret = i;
                break;
            }
        }

        // Only the miss is logged; the caller drops any element whose value gives -1.
        if (ret < 0) {
            AppLog.debug("The value " + value + " cannot be found");
        }

        return ret;
    }


    /**
     * For each element of the item, looks up the position of its value in clssid and takes the
     * label at that same position in strings, so the two arrays must be parallel. Example: clssid
     * {0,1,2}, strings {"A","B","C"}, element values 2 then 0 give {"C","A"}, in element order.
     */
    private String[] getSupportedStrings(int id, String[] strings, int[] clssid) {

        if (mElements == null || id >= mElements.length || mElements[id] == null) {
            // An absent item yields a one-element array rather than an empty one.
            return new String[] { "" };
        }

        List<String> list = new ArrayList<>();

        for (int i = 0; i < mElements[id].length; i++) {

            int index = getIndexFromClss(mElements[id][i].value, clssid);
            // Values missing from clssid, or positions past the end of strings, are skipped, so
            // the result can be shorter than the element count.
            if (index >= 0 && index < strings.length) {
                list.add(strings[index]);
            }
        }

        return list.toArray(new String[ list.size() ]);
    }

    /************************************************************************
     *
     *
     *  Public
     *
     *
     ************************************************************************/

    /** Status bit of the selected element. */
    static private final int SYMBOL_SELECTED = (0x0001 << 2);


    public void deselectAll(int id) {

        if (mElements == null || id >= mElements.length || mElements[id] == null) {
            return;
        }

        for (int i = 0; i < mElements[id].length; i++) {
            // Clears only the selection bit and keeps the other status bits; getSelectedValue then
            // returns -1 for this item.
            mElements[id][i].status &= ~(SYMBOL_SELECTED);
        }
    }

    public CopyElement getElement(int id, int index) {

        if (mElements == null) return null;
        if (id >= mElements.length || mElements[id] == null) return null;
        if (index >= mElements[id].length || mElements[id][index] == null) return null;

        return mElements[id][index];
    }

    public int getElementNum(int id) {

        return (mNumElements == null || id >= mNumElements.length) ? 0 : mNumElements[id];
    }

    public int getSelectedValue(int id) {
        if (mElements == null || id >= mElements.length || mElements[id] == null) {
            return -1;
        }

        // The first selected element wins; selectByValue or setElement can leave several selected.
        for (int i = 0; i < mElements[id].length; i++) {
            if ((mElements[id][i].status & SYMBOL_SELECTED) != 0) return mElements[id][i].value;
        }

        return -1;
    }

    public String[] getSupportedDensityStrings(Context context) {

        Resources r = context.getResources();
        // Each label getter passes one item id with its label array and its id array; the two
        // arrays are matched by position.
        return getSupportedStrings(ID_DENSITY,
                r.getStringArray(R.array.clss_copy_density_labels),
                r.getIntArray(R.array.clss_copy_density_ids));
    }

    public String[] getSupportedFixedMagnificationStrings(Context context) {

        Resources r = context.getResources();
        return getSupportedStrings(ID_FIXED_MAGNIFICATION,
                r.getStringArray(R.array.clss_copy_fixed_magnification_labels),
                r.getIntArray(R.array.clss_copy_fixed_magnification_ids));
    }

    public String[] getSupportedMagnificationStrings(Context context) {

        Resources r = context.getResources();
        return getSupportedStrings(ID_MAGNIFICATION,
                r.getStringArray(R.array.clss_copy_magnification_labels),
                r.getIntArray(R.array.clss_copy_magnification_ids));
    }

    public String[] getSupportedPaperSizeStrings(Context context) {

        Resources r = context.getResources();

        return getSupportedStrings(ID_PAPERSIZE,
                r.getStringArray(R.array.clss_copy_paper_size_labels),
                r.getIntArray(R.array.clss_copy_paper_size_ids));
    }

    public String[] getSupportedPaperTypeStrings(Context context) {

        Resources r = context.getResources();
        return getSupportedStrings(ID_PAPERTYPE,
                r.getStringArray(R.array.clss_copy_paper_type_labels),
                r.getIntArray(R.array.clss_copy_paper_type_ids));
    }

    public String[] getSupportedQualityStrings(Context context) {

        Resources r = context.getResources();
        return getSupportedStrings(ID_QUALITY,
                r.getStringArray(R.array.clss_copy_quality_labels),
                r.getIntArray(R.array.clss_copy_quality_ids));
    }

    public boolean hasAnyConflict() {

        // Throws rather than returning false when the table is null, for example after a failed
        // set.
        if (mElements == null) throw new RuntimeException("mElements cannot be null");

        for (int i = 0; i < mElements.length; i++) {
            if (mElements[i] == null) continue;

            for (int j = 0; j < mElements[i].length; j++) {
                if (isConflicted(mElements[i][j])) return true;
            }
        }

        return false;
    }

    public boolean hasConflict(int id) {

        if (mElements == null) {
            throw new RuntimeException("mElements cannot be null");
        }

        // Unlike hasAnyConflict, an absent or out-of-range item counts as no conflict, although a
        // null table still throws.
        if (id<0 || id >= mElements.length || mElements[id] == null) return false;

        for (int i = 0; i < mElements[id].length; i++) {
            if (isConflicted(mElements[id][i])) return true;
        }

        return false;
    }

    public boolean isConflicted(CopyElement e) {
        // Example: status 5 (4|1) is conflicted; status 1 is not, because the element is not
        // selected.
        return (e != null && ((e.status & SYMBOL_SELECTED) != 0) && ((e.status & 1) != 0));
    }

    public boolean isSupported(int id, int index) {

        // Throws on a bad id or index, where the other getters return a default.
        if (mElements == null || id >= mElements.length || mElements[id] == null || index < 0 || index >= mElements[id].length) {
            throw new RuntimeException("Invalid objectID and/or index");
        }
        return (mElements[id][index].status & 2) != 0;
    }

    public int selectByIndex(int item_id, int index) {

        int value = -1;

        if (mElements == null || item_id >= mElements.length || mElements[item_id] == null) {

            AppLog.debug("");
            return value;
        }

        // One pass sets the bit at index and clears it everywhere else, so at most one element
        // stays selected. An index outside the item clears them all and returns -1.
        for (int i = 0; i < mElements[item_id].length; i++) {

            if (i == index) {
                mElements[item_id][i].status |= SYMBOL_SELECTED;
                value = mElements[item_id][i].value;
            } else {
                mElements[item_id][i].status &= ~(SYMBOL_SELECTED);
            }
        }

        return value;
    }

    public int selectByValue(int item_id, int value) {

        int index = -1;

        if (mElements == null || item_id >= mElements.length || mElements[item_id] == null) {
            AppLog.debug("");
            return index;
        }

        for (int i = 0; i < mElements[item_id].length; i++) {

            // Every element whose value matches is selected, and index ends at the last match.
            // Example: values {3,5,3} with value 3 select positions 0 and 2 and return 2.
            if (mElements[item_id][i].value == value) {
                mElements[item_id][i].status |= SYMBOL_SELECTED;
                index = i;
            } else {
                mElements[item_id][i].status &= ~(SYMBOL_SELECTED);
            }
        }

        return index;
    }

    public void set(CopyElement[][] elements) {

        // Expects at least 11 item slots; a shorter outer array raises the exception caught below.
        try {
            mElements = new CopyElement[11][];
            mNumElements = new int[11];

            for (int i = 0; i < 11; i++) {
                // A null slot marks the item as unsupported, with a count of 0.
                if (elements[i] == null) {
                    mElements[i] = null;
                    mNumElements[i] = 0;
                    continue;
                }

                mElements[i] = new CopyElement[elements[i].length];
                mNumElements[i] = elements[i].length;

                for (int j = 0; j < elements[i].length; j++) {
                    // Each element is copied into a new object, so later changes to the caller's
                    // elements do not reach this table.
                    mElements[i][j] = new CopyElement(elements[i][j].value, elements[i][j].status);
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            AppLog.debug(Log.getStackTraceString(e));

            // After a failure, neither table holds part of the data: both are null.
            mElements = null;
            mNumElements = null;
        }
    }

    public void setElement(int item_id, int index, CopyElement e) {

        if (mElements == null || item_id >= mElements.length ||
                mElements[item_id] == null || index >= mElements[item_id].length ||
                mElements[item_id][index] == null) {
            return;
        }

        // Copies the fields into the existing object instead of storing e, so the table keeps its
        // own objects. Slots that are out of range or absent are ignored silently.
        mElements[item_id][index].value = e.value;
        mElements[item_id][index].status = e.status;
    }

    public boolean supports(int id) {

        // True even for a present slot with zero elements.
        return (mElements != null) &&
                (id < mElements.length) &&
                (mElements[id] != null);
    }

    public boolean useFixMagnification() {
        // Tests the selected value of the magnification item against 2; with no selection the
        // value is -1, so the result is false.
        return getSelectedValue(3) == 2;
    }

    public boolean useManualDensity() {
        // Tests the selected value of the density item against 1; false when nothing is selected.
        return getSelectedValue(6) == 1;
    }

    public boolean useManualMagnification() {
        // Same item as useFixMagnification but compared with 1, so the two results cannot both be
        // true.
        return getSelectedValue(3) == 1;
    }
}
