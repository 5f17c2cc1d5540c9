package jp.co.fenrovex.android.cnml.image.transform;

import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * Transform Input Page Information class for Mobile Device Connection Library.<br>
 */
public class CNMLTransformInputPageInfo {

    /**
     * Transform Orientation
     */
    public final static class CNMLInputTransformOrientation {
        /**
         * Any new constant must also be added to CONTENTS. Otherwise contains() rejects it and the
         * constructor replaces it with PORTRAIT.
         */
        public static final int CNML_INPUT_TRANSFORM_ORIENTATION_PORTRAIT = 0;
        public static final int CNML_INPUT_TRANSFORM_ORIENTATION_LANDSCAPE = 1;

        @NonNull
        private static final ArrayList<Integer> CONTENTS = new ArrayList<>();

        static {
            CONTENTS.add(CNML_INPUT_TRANSFORM_ORIENTATION_PORTRAIT);
            CONTENTS.add(CNML_INPUT_TRANSFORM_ORIENTATION_LANDSCAPE);
        }

        /**
         * Holder of constants only; never instantiated.
         */
        private CNMLInputTransformOrientation() {
            super();
        }

        /**
         * Check Transform Orientation
         *
         * @param orientation Transform Orientation
         * @return true if the value is a Transform Orientation
         */
        public static boolean contains(final int orientation) {
            // The int is boxed and compared with equals against the list.
            return CONTENTS.contains(orientation);
        }
    }

    /**
     * Transform Exif
     */
    public final static class CNMLTransformExif {
        /**
         * Values 1 to 8 follow the Exif orientation tag range. CNMLTransformCoordinater checks
         * exif against 0..ROTATE270, so ROTATE270 must stay the largest value.
         */
        public static final int CNML_TRANSFORM_EXIF_HORIZON = 1;
        public static final int CNML_TRANSFORM_EXIF_MIRROR_VERTICAL = 2;
        public static final int CNML_TRANSFORM_EXIF_ROTATE180 = 3;
        public static final int CNML_TRANSFORM_EXIF_MIRROE_HORIZON = 4;
        public static final int CNML_TRANSFORM_EXIF_MIRROE_HORIZON_ROTATE270 = 5;
        public static final int CNML_TRANSFORM_EXIF_ROTATE90 = 6;
        public static final int CNML_TRANSFORM_EXIF_MIRROE_HORIZON_ROTATE90 = 7;
        public static final int CNML_TRANSFORM_EXIF_ROTATE270 = 8;

        /**
         * Any new constant must also be added here. Otherwise the constructor replaces it with
         * HORIZON.
         */
        @NonNull
        private static final ArrayList<Integer> CONTENTS = new ArrayList<>();

        static {
            CONTENTS.add(CNML_TRANSFORM_EXIF_HORIZON);
            CONTENTS.add(CNML_TRANSFORM_EXIF_MIRROR_VERTICAL);
            CONTENTS.add(CNML_TRANSFORM_EXIF_ROTATE180);
            CONTENTS.add(CNML_TRANSFORM_EXIF_MIRROE_HORIZON);
            CONTENTS.add(CNML_TRANSFORM_EXIF_MIRROE_HORIZON_ROTATE270);
            CONTENTS.add(CNML_TRANSFORM_EXIF_ROTATE90);
            CONTENTS.add(CNML_TRANSFORM_EXIF_MIRROE_HORIZON_ROTATE90);
            CONTENTS.add(CNML_TRANSFORM_EXIF_ROTATE270);
        }

        private CNMLTransformExif() {
            super();
        }

        /**
         * Check Transform Exif.
         *
         * @param orientation Transform Exif
         * @return true if the value is a Transform Exif
         */
        public static boolean contains(final int orientation) {
            // 0 is not a member, so the constructor treats 0 as HORIZON.
            return CONTENTS.contains(orientation);
        }
    }

    /** Transform Orientation */
    private final int mOrientation;

    /** Transform Exif Orientation */
    private final int mExifOrientation;

    /** Transform Rectangle Information */
    @NonNull
    private final Rect mRect;

    /** Page Number */
    private final int mCurrentPage;

    //-------------------------------------------------------------------------------------------
    /**
     * 座標変換情報入力クラスのコンストラクタ
     * Constructor : Inputting Class for Coordinator.
     *
     * @param rect Transform Rectangle Information：座標を格納するRect
     * @param orientation Transform Orientation
     * @param exifOrientation Transform Exif Orientation
     * @param currentPage Page Number
     */
    public CNMLTransformInputPageInfo(@Nullable final Rect rect, final int orientation, final int exifOrientation,
                                      final int currentPage) {
        super();

        // A null rect becomes an empty 0,0,0,0 Rect, so the getters never see null. A non-null
        // Rect is stored by reference, and later changes to it show through the getters.
        if (rect != null) {
            mRect = rect;
        } else {
            mRect = new Rect(0, 0, 0, 0);
        }

        // An unlisted orientation falls back to PORTRAIT without any error.
        if (CNMLInputTransformOrientation.contains(orientation)) {
            mOrientation = orientation;
        } else {
            mOrientation = CNMLInputTransformOrientation.CNML_INPUT_TRANSFORM_ORIENTATION_PORTRAIT;
        }

        // 0 and out-of-range values fall back to HORIZON. For example, 9 gives 1.
        if (CNMLTransformExif.contains(exifOrientation)) {
            mExifOrientation = exifOrientation;
        } else {
            mExifOrientation = CNMLTransformExif.CNML_TRANSFORM_EXIF_HORIZON;
        }

        // Page numbers below 1 become 1. For example, 0 or -3 gives 1.
        if (0 < currentPage) {
            mCurrentPage = currentPage;
        } else {
            mCurrentPage = 1;
        }
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used for getting Current Page.<br>
     * Getting Current Page：ページ番号取得
     * @return Current Page Number.<br>
     */
    public int getCurrentPage() {
        return mCurrentPage;
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used for getting Exif Orientation.<br>
     * Getting Exif：Exif情報取得
     * @return Exif Orientation.<br>
     */
    public int getExifOrientation() {
        return mExifOrientation;
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used for getting Orientation.<br>
     * Gets direction：向き取得
     * @return Orientation<br>
     */
    public int getOrientation() {
        return mOrientation;
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used for getting double Pixel Bottom.<br>
     * Getting page size dBottom：dBottom取得
     * @return Double Pixel Bottom.<br>
     */
    public double getPageSize_dBottom() {
        // The int Rect edges are widened to double. For example, bottom 842 gives 842.0.
        return mRect.bottom;
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used for getting double Pixel Left.<br>
     * Getting page size dLeft：dLeft取得
     * @return Pixel Left.<br>
     */
    public double getPageSize_dLeft() {
        return mRect.left;
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used for getting double Pixel Right.<br>
     * Getting page size dRight：dRight取得
     * @return Pixel Right.<br>
     */
    public double getPageSize_dRight() {
        return mRect.right;
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used for getting double Pixel Top.<br>
     * Getting page size dTop：dTop取得
     * @return Pixel Top.<br>
     */
    public double getPageSize_dTop() {
        return mRect.top;
    }
}
