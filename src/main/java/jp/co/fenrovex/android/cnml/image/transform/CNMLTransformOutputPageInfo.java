/*
 * Holds one output page's transform settings: the paper and print-area rectangles, a
 * reverse-rotate flag, and four integer options for orientation, N-up count, feed direction and
 * N-up orientation. The constructor is the only place values are set, and every field is final.
 * Null rectangles become empty ones, and each integer option is checked against the allowed list
 * in its nested constants class, falling back to a fixed default when it is not listed. Each
 * nested class fills a private static list in a static initializer and answers membership through
 * contains. After construction, callers read the values through plain getters.
 */
package jp.co.fenrovex.android.cnml.image.transform;

import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public class CNMLTransformOutputPageInfo {
    
    /**
     * Always 0 or 1 after construction, since any other value is replaced by 0.
     */
    private final int mFeedDirection;

    /**
     * Always one of 1, 2, 4, 6, 8, 9 or 16; for example, a requested 3 is stored as 1.
     */
    private final int mNupNum;

    /**
     * Always 0 or 1, with 0 as the fallback for unlisted input.
     */
    private final int mNupOrientation;

    /**
     * Always -1, 0 or 1; an unlisted value such as 2 is stored as 0.
     */
    private final int mOrientation;

    /**
     * Never null: a null argument is replaced by a zero-sized rect. A non-null argument is kept by
     * reference, so later edits to that Rect by the caller show through the getters.
     */
    @NonNull
    private final Rect mPaperSizeRect;

    /**
     * Same null rule and reference sharing as the paper rect.
     */
    @NonNull
    private final Rect mPrintAreaRect;

    private final boolean mIsReversRotate;

    public CNMLTransformOutputPageInfo(
            @Nullable final Rect pageSizeRect,
            @Nullable final Rect printAreaRect,
            final boolean isReversRotate,
            final int orientation,
            final int nupNum,
            final int feedDirection,
            final int nupOrientation) {

        // Substituting an empty rect here lets every edge getter read a field without a null
        // check.
        if (pageSizeRect != null) {
            mPaperSizeRect = pageSizeRect;
        } else {
            mPaperSizeRect = new Rect(0, 0, 0, 0);
        }

        if (printAreaRect != null) {
            mPrintAreaRect = printAreaRect;
        } else {
            mPrintAreaRect = new Rect(0, 0, 0, 0);
        }

        mIsReversRotate = isReversRotate;

        // -1 is in the allowed list, so an automatic orientation passes through unchanged.
        // Anything outside -1..1 collapses to portrait (0).
        if (CNMLOutputTransformOrientation.contains(orientation)) {
            mOrientation = orientation;
        } else {
            mOrientation = 0;
        }

        // The fallback here is 1 rather than 0, because 0 is not an allowed N-up count.
        if (CNMLTransformNupNum.contains(nupNum)) {
            mNupNum = nupNum;
        } else {
            mNupNum = CNMLTransformNupNum.CNML_TRANSFORM_NUP_NUM_1;
        }

        if (CNMLTransformFeedDirection.contains(feedDirection)) {
            mFeedDirection = feedDirection;
        } else {
            mFeedDirection = 0;
        }

        if (CNMLTransformNupOrientation.contains(nupOrientation)) {
            mNupOrientation = nupOrientation;
        } else {
            mNupOrientation = 0;
        }
    }

    public int getFeedDirection() {
        return mFeedDirection;
    }

    public int getNupNum() {
        return mNupNum;
    }

    public int getNupOrientation() {
        return mNupOrientation;
    }

    public int getOrientation() {
        return mOrientation;
    }

    /**
     * The int edge of the rect is widened to double, so a bottom of 3508 is returned as 3508.0.
     * The other edge getters convert their values the same way.
     */
    public double getPageSize_dBottom() {
        return mPaperSizeRect.bottom;
    }

    public double getPageSize_dLeft() {
        return mPaperSizeRect.left;
    }

    public double getPageSize_dRight() {
        return mPaperSizeRect.right;
    }

    public double getPageSize_dTop() {
        return mPaperSizeRect.top;
    }

    /**
     * Reads from the print-area rect, which may be empty (all edges 0.0) if null was passed in.
     */
    public double getPrintArea_dBottom() {
        return mPrintAreaRect.bottom;
    }

    public double getPrintArea_dLeft() {
        return mPrintAreaRect.left;
    }

    public double getPrintArea_dRight() {
        return mPrintAreaRect.right;
    }

    public double getPrintArea_dTop() {
        return mPrintAreaRect.top;
    }

    public boolean isReversRotate() {
        return mIsReversRotate;
    }


    /**
     * Allowed values for the constructor's orientation argument. contains is a linear check over a
     * three-element list.
     */
    public static final class CNMLOutputTransformOrientation {

        public static final int CNML_OUTPUT_TRANSFORM_ORIENTATION_AUTO = -1;

        public static final int CNML_OUTPUT_TRANSFORM_ORIENTATION_PORTRAIT = 0;

        public static final int CNML_OUTPUT_TRANSFORM_ORIENTATION_LANDSCAPE = 1;

        /**
         * Filled once in the static block below and never changed afterwards. Adding a new
         * constant therefore also requires adding it here, or the constructor will reject it.
         */
        @NonNull
        private static final ArrayList<Integer> CONTENTS;

        static {
            CONTENTS = new ArrayList<>();
            CONTENTS.add(CNML_OUTPUT_TRANSFORM_ORIENTATION_AUTO);
            CONTENTS.add(CNML_OUTPUT_TRANSFORM_ORIENTATION_PORTRAIT);
            CONTENTS.add(CNML_OUTPUT_TRANSFORM_ORIENTATION_LANDSCAPE);
        }

        private CNMLOutputTransformOrientation() {
        }

        public static boolean contains(final int value) {
            return CONTENTS.contains(value);
        }
    }

    /**
     * Allowed page-per-sheet counts. 3, 5 and 7 are not members, so they fall back to 1 in the
     * constructor.
     */
    public static final class CNMLTransformNupNum {
        public static final int CNML_TRANSFORM_NUP_NUM_1 = 1;

        public static final int CNML_TRANSFORM_NUP_NUM_2 = 2;

        public static final int CNML_TRANSFORM_NUP_NUM_4 = 4;

        public static final int CNML_TRANSFORM_NUP_NUM_6 = 6;

        public static final int CNML_TRANSFORM_NUP_NUM_8 = 8;

        public static final int CNML_TRANSFORM_NUP_NUM_9 = 9;

        public static final int CNML_TRANSFORM_NUP_NUM_16 = 16;

        /**
         * Boxed Integer entries; contains compares by equals, so an int argument autoboxes and
         * matches by value.
         */
        @NonNull
        private static final ArrayList<Integer> CONTENTS;

        static {
            CONTENTS = new ArrayList<>();
            CONTENTS.add(CNML_TRANSFORM_NUP_NUM_1);
            CONTENTS.add(CNML_TRANSFORM_NUP_NUM_2);
            CONTENTS.add(CNML_TRANSFORM_NUP_NUM_4);
            CONTENTS.add(CNML_TRANSFORM_NUP_NUM_6);
            CONTENTS.add(CNML_TRANSFORM_NUP_NUM_8);
            CONTENTS.add(CNML_TRANSFORM_NUP_NUM_9);
            CONTENTS.add(CNML_TRANSFORM_NUP_NUM_16);
        }

        private CNMLTransformNupNum() {
        }

        public static boolean contains(final int value) {
            return CONTENTS.contains(value);
        }
    }

    /**
     * Allowed feed directions, used to validate the constructor's feedDirection argument.
     */
    public static final class CNMLTransformFeedDirection {

        public static final int CNML_TRANSFORM_FEED_DIRECTION_PORTRAIT = 0;

        public static final int CNML_TRANSFORM_FEED_DIRECTION_LANDSCAPE = 1;

        @NonNull
        private static final ArrayList<Integer> CONTENTS;

        static {
            CONTENTS = new ArrayList<>();
            CONTENTS.add(CNML_TRANSFORM_FEED_DIRECTION_PORTRAIT);
            CONTENTS.add(CNML_TRANSFORM_FEED_DIRECTION_LANDSCAPE);
        }

        private CNMLTransformFeedDirection() {
        }

        public static boolean contains(final int value) {
            return CONTENTS.contains(value);
        }
    }

    /**
     * Allowed N-up layout orientations, used to validate the constructor's nupOrientation
     * argument.
     */
    public static final class CNMLTransformNupOrientation {

        public static final int CNML_TRANSFORM_NUP_ORIENTATION_VERTICAL = 0;

        public static final int CNML_TRANSFORM_NUP_ORIENTATION_HORIZONTAL = 1;

        @NonNull
        private static final ArrayList<Integer> CONTENTS;

        static {
            CONTENTS = new ArrayList<>();
            CONTENTS.add(CNML_TRANSFORM_NUP_ORIENTATION_VERTICAL);
            CONTENTS.add(CNML_TRANSFORM_NUP_ORIENTATION_HORIZONTAL);
        }

        private CNMLTransformNupOrientation() {
        }

        public static boolean contains(final int value) {
            return CONTENTS.contains(value);
        }
    }

    /**
     * Holds the same three values as the output orientation class, -1, 0 and 1, with the same
     * contains membership check.
     */
    public static final class CNMLTransformPageOrientation {

        public static final int CNML_TRANSFORM_PAGE_ORIENTATION_AUTO = -1;

        public static final int CNML_TRANSFORM_PAGE_ORIENTATION_PORTRAIT = 0;

        public static final int CNML_TRANSFORM_PAGE_ORIENTATION_LANDSCAPE = 1;

        @NonNull
        private static final ArrayList<Integer> CONTENTS;

        static {
            CONTENTS = new ArrayList<>();
            CONTENTS.add(CNML_TRANSFORM_PAGE_ORIENTATION_AUTO);
            CONTENTS.add(CNML_TRANSFORM_PAGE_ORIENTATION_PORTRAIT);
            CONTENTS.add(CNML_TRANSFORM_PAGE_ORIENTATION_LANDSCAPE);
        }

        private CNMLTransformPageOrientation() {
        }

        public static boolean contains(final int value) {
            return CONTENTS.contains(value);
        }

    }

}
