/*
 * Lists fixed generic model names, and get() returns each one's upper-case string. isGenericFamily
 * decides whether a family name belongs to a generic family. It passes the model name of every
 * listed constant except ANYPLACE_PRINT through CNMLPPDMatchingList.get and compares the argument
 * against the results. That constant is left out of the candidate set, so its mapped family is
 * never counted as generic by this method.
 */
package jp.co.fenrovex.android.cnml.print.device.key;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.fenrovex.android.cnml.common.plist.CNMLPPDMatchingList;

/**
 * モデル名を保持するクラスです。
 */
public enum CNMLPrintDeviceStaticModelKey {
    /** PDF. */
    PDF_DIRECT("PDFDIRECT"),
    /** PDF-BDLJPEG. */
    PDF_DIRECT_BDL_JPEG_RESEND("PDFDIRECTBDLJPEGRESEND"),
    /** PDF-NCA. */
    PDF_DIRECT_NCA("PDFDIRECTNCA"),
    /** PDF-NCAIJ. */
    PDF_DIRECT_NCAIJ("PDFDIRECTNCAIJ"),
    /** PDF-NCAIJ A4. */
    PDF_DIRECT_NCAIJ_A4("PDFDIRECTNCAIJA4"),
    /** PDF-XPT2. */
    PDF_DIRECT_XPT2LITE("PDFDIRECTXPT2LITE"),
    /** BDLJPEG. */
    BDL_JPEG("BDLJPEG"),
    /** BDLJPEGRESEND. */
    BDL_JPEG_RESEND("BDLJPEGRESEND"),
    /** BDLJPEGBIDI. */
    BDL_JPEG_RESEND_BIDI("BDLJPEGRESENDBIDI"),
    /** AnyPlace. */
    ANYPLACE_PRINT("ANYPLACE"),
    /** ベクター. */
    VECTOR("VECTOR"),
    /** ベクター-NCA. */
    VECTOR_NCA("VECTORNCA"),
    /** ベクター-NCAIJ. */
    VECTOR_NCAIJ("VECTORNCAIJ"),
    /** ベクター-NCAIJ A4. */
    VECTOR_NCAIJ_A4("VECTORNCAIJA4"),
    /** ベクター-XPT2. */
    VECTOR_XPT2LITE("VECTORXPT2LITE");

    /** モデル名.  */
    @NonNull
    private final String mKey;

    /**
     * モデル名を設定します。.
     *
     * @param modelName モデル名
     */
    CNMLPrintDeviceStaticModelKey(@NonNull final String modelName) {
        mKey = modelName;
    }

    /**
     * 汎用ファミリーかを判定します。.
     *
     * @param argFamily ファミリー名
     * @return TRUE:汎用ファミリーである FALSE:汎用ファミリーでない
     */
    public static boolean isGenericFamily(@Nullable final String argFamily) {
        // A null family returns false straight away, before the fourteen lookups are made.
        if (null == argFamily) {
            return false;
        }
        boolean ret = false;
        // The candidate array is rebuilt on every call, so it reflects whatever
        // CNMLPPDMatchingList.get returns at that moment. If a lookup yields null, that entry can
        // never match, because equals is called on the non-null argument with the entry as its
        // parameter.
        final String[] candidate = new String[]{
                CNMLPPDMatchingList.get(CNMLPrintDeviceStaticModelKey.VECTOR.get()),
                CNMLPPDMatchingList.get(CNMLPrintDeviceStaticModelKey.VECTOR_NCA.get()),
                CNMLPPDMatchingList.get(CNMLPrintDeviceStaticModelKey.VECTOR_NCAIJ.get()),
                CNMLPPDMatchingList.get(CNMLPrintDeviceStaticModelKey.VECTOR_NCAIJ_A4.get()),
                CNMLPPDMatchingList.get(CNMLPrintDeviceStaticModelKey.VECTOR_XPT2LITE.get()),
                CNMLPPDMatchingList.get(CNMLPrintDeviceStaticModelKey.BDL_JPEG.get()),
                CNMLPPDMatchingList.get(CNMLPrintDeviceStaticModelKey.BDL_JPEG_RESEND.get()),
                CNMLPPDMatchingList.get(CNMLPrintDeviceStaticModelKey.BDL_JPEG_RESEND_BIDI.get()),
                CNMLPPDMatchingList.get(CNMLPrintDeviceStaticModelKey.PDF_DIRECT.get()),
                CNMLPPDMatchingList.get(CNMLPrintDeviceStaticModelKey.PDF_DIRECT_BDL_JPEG_RESEND.get()),
                CNMLPPDMatchingList.get(CNMLPrintDeviceStaticModelKey.PDF_DIRECT_NCA.get()),
                CNMLPPDMatchingList.get(CNMLPrintDeviceStaticModelKey.PDF_DIRECT_NCAIJ.get()),
                CNMLPPDMatchingList.get(CNMLPrintDeviceStaticModelKey.PDF_DIRECT_NCAIJ_A4.get()),
                CNMLPPDMatchingList.get(CNMLPrintDeviceStaticModelKey.PDF_DIRECT_XPT2LITE.get())};

        // This is a linear scan that stops at the first match. The comparison is exact and
        // case-sensitive, so a family name that matches a mapped value except for letter case
        // returns false.
        for (String family : candidate) {
            if (argFamily.equals(family)) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * モデル名を取得します。.
     *
     * @return モデル名
     */
    @NonNull
    public String get() {
        // This returns the raw model name, not the family name. Callers that want the family pass
        // this value to CNMLPPDMatchingList.get, as isGenericFamily does.
        return mKey;
    }

}
