package app.print2;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

/**
 * A utility class that provides the corresponding label for paper and scan settings.
 */
public final class PaperSettingLabels
{
    // A map that has the supported paper and scan settings and their labels.
    public static final PaperLabelMap labels;

    // Initialize the paper labels map.
    static
    {
        // Keys are matched by exact, case-sensitive string equality, so a setting value must
        // arrive spelled as here. Density keys are signed strings from "-4" to "4", with "0" as
        // standard. Resolution keys carry the DPI_ prefix, unlike JobSettingLabels, which keys
        // resolutions by bare numbers.
        labels = new PaperLabelMap();

        // 200dpi x 100dpi
        labels.put("DPI_200X100",        R.string.dpi_200_100);
        // 200dpi
        labels.put("DPI_200X200",         R.string.dpi_200);
        // 200dpi x 400dpi
        labels.put("DPI_200X400",        R.string.dpi_200_400);

        // 400dpi
        labels.put("DPI_400X400",         R.string.dpi_400);
        // Auto
        labels.put("scanSetting_Auto",     R.string.job_auto_paper_text);

        // Nominal Media Singles
        labels.put("SIZE_A3_PORTRAIT",    R.string.paper_a3_size);        // A3
        // Each R variant is its own key beside the plain size, such as SIZE_A4R_PORTRAIT next to
        // SIZE_A4_PORTRAIT. Dropping one leaves that feed direction without a label.
        labels.put("SIZE_A4_PORTRAIT",    R.string.paper_a4_size);        // A4
        labels.put("SIZE_A4R_PORTRAIT",   R.string.paper_a4r_size);       // A4 hLS(Short edge feed)
        labels.put("SIZE_A5_PORTRAIT",    R.string.paper_a5_size);        // A5
        labels.put("SIZE_A5R_PORTRAIT",   R.string.paper_a5r_size);       // A5 hLS(Short edge feed)
        labels.put("SIZE_A6_PORTRAIT",    R.string.paper_a6_size);        // A6
        labels.put("SIZE_B4_PORTRAIT",    R.string.paper_b4_size);        // B4
        labels.put("SIZE_B5_PORTRAIT",    R.string.paper_b5_size);        // B5
        labels.put("SIZE_B5R_PORTRAIT",   R.string.paper_b5r_size);       // B5 hLS(Short edge feed)
        labels.put("SIZE_LETTER_PORTRAIT",R.string.paper_letter_size);    // Letter
        // Letter short edge feed takes its label from the scanSetting_LTR_size resource rather
        // than a paper_ one. JobSettingLabels and PrintHelper.getPaperSizeName use the same
        // resource, so change them together.
        labels.put("SIZE_LTRR_PORTRAIT",  R.string.scanSetting_LTR_size); // Letter hLS(Short edge feed)
        labels.put("SIZE_LEGAL_PORTRAIT", R.string.paper_legal_size);     // Legal
        labels.put("SIZE_11X17_PORTRAIT", R.string.paper_11x17_size);     // Ledger
        labels.put("SIZE_STMT_PORTRAIT",  R.string.paper_stmt_size);      // STMT
        labels.put("SIZE_STMTR_PORTRAIT", R.string.paper_stmtr_size);     // STMT hLS(Short edge feed)

        // Scan Side is Single
        labels.put("OneSide",             R.string.scanSetting_Side_Single);

        // Scan Side is Double (Left-Right)
        labels.put("ReadSide_LeftRight",  R.string.options_scan_side_side_2sided_horizontal_options);
        // Scan Side is Double (Up-Bottom)
        labels.put("ReadSide_UpBottom",   R.string.options_scan_side_side_2sided_vertical_options);

        // Density is [-4]
        labels.put("-4",                  R.string.scanSetting_Density_4);
        // Density is [-3]
        labels.put("-3",                  R.string.scanSetting_Density_3);
        // Density is [-2]
        labels.put("-2",                  R.string.scanSetting_Density_2);
        // Density is [-1]
        labels.put("-1",                  R.string.scanSetting_Density_1);
        // Density is [0] (Standard)
        labels.put("0",                   R.string.scanSetting_Density_0);
        // Density is [1]
        labels.put("1",                   R.string.scanSetting_Density_n1);
        // Density is [2]
        labels.put("2",                   R.string.scanSetting_Density_n2);
        // Density is [3]
        labels.put("3",                   R.string.scanSetting_Density_n3);
        // Density is [4]
        labels.put("4",                   R.string.scanSetting_Density_n4);

        // Quality is [Text]
        labels.put("Text",                R.string.document_quality_1);
        // Quality is [Photo]
        labels.put("Photo",               R.string.document_quality_2);
    }

    /**
     * Has the paper label linked to the paper value if there is.
     * @param key Paper value.
     * @return The paper label. Null if there is no application context or the key does not exist in the map {@link #labels}.
     */
    @Nullable
    public static String getLabel(@NonNull final String key)
    {
        // The context is fetched and the string resolved on every call, so the label follows the
        // application's current resources. Without a context, nothing is resolved, even for a
        // known key.
        final Context context = MyApplication.getAppContext();
        if (null == context)
        {
            return null;
        }

        // The boxed Integer keeps an unknown key distinguishable as null, and it is unboxed only
        // after that check.
        final Integer resId = labels.get(key);
        return ((null != resId) ? context.getString(resId) : null);
    }

    /**
     * Class used for the map {@link #labels} <Paper value, Paper label>.
     */
    private static class PaperLabelMap
            extends HashMap<String, Integer>
    {
    }
}
