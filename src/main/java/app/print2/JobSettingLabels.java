package app.print2;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

/**
 * A utility class that provides the corresponding label for Print and Scan settings.
 */
public final class JobSettingLabels
{
    // A map that has the supported job settings and their labels.
    public static final JobLabelMap labels;

    /**
     * Resolutions here are keyed by bare numbers such as "200" and "200_400", so a DPI_ key or a
     * density value like "-1" finds nothing in this map. "Auto" and "scanSetting_Auto" are
     * separate keys with different labels.
     */
    static
    {
        // Insertion order has no effect on lookup. A key put twice would quietly replace the
        // earlier label.
        labels = new JobLabelMap();

        // print White Black (Monochrome)
        labels.put("AutoGrayScale",       R.string.option_content_auto_grayscale);
        // print  Color
        labels.put("Color",               R.string.option_color);
        // print GrayScale
        labels.put("GrayScale",           R.string.option_grayscale);

        //Scan Resolution
        labels.put("100",                 R.string.dpi_100);
        labels.put("150",                 R.string.dpi_150);
        labels.put("200_100",             R.string.dpi_200_100);
        labels.put("200_400",             R.string.dpi_200_400);
        labels.put("300",                 R.string.dpi_300);
        labels.put("400",                 R.string.dpi_400);
        labels.put("600",                 R.string.dpi_600);
        labels.put("200",                 R.string.dpi_200);
        labels.put("scanSetting_Auto",    R.string.job_auto_paper_text);

        // Nominal Media Singles
        labels.put("SIZE_A3_PORTRAIT",    R.string.paper_a3_size);    // A3
        labels.put("SIZE_A4_PORTRAIT",    R.string.paper_a4_size);    // A4 LS
        labels.put("SIZE_A4R_PORTRAIT",   R.string.paper_a4r_size);   // A4 hLS(Short edge feed)
        labels.put("SIZE_A5_PORTRAIT",    R.string.paper_a5_size);    // A5 LS
        labels.put("SIZE_A5R_PORTRAIT",   R.string.paper_a5r_size);   // A5 hLS(Short edge feed)
        labels.put("SIZE_A6_PORTRAIT",    R.string.paper_a6_size);    // A6 LS
        labels.put("SIZE_B4_PORTRAIT",    R.string.paper_b4_size);    // B4
        labels.put("SIZE_B5_PORTRAIT",    R.string.paper_b5_size);    // B5
        labels.put("SIZE_B5R_PORTRAIT",   R.string.paper_b5r_size);   // B5 hLS(Short edge feed)
        labels.put("SIZE_LETTER_PORTRAIT",R.string.paper_letter_size);// Letter
        // Letter short edge feed uses scanSetting_LTR_size, the same resource as
        // PaperSettingLabels and PrintHelper.getPaperSizeName.
        labels.put("SIZE_LTRR_PORTRAIT",  R.string.scanSetting_LTR_size);  // Letter hLS(Short edge feed)
        labels.put("SIZE_LEGAL_PORTRAIT", R.string.paper_legal_size); // Legal
        labels.put("SIZE_11X17_PORTRAIT", R.string.paper_11x17_size); // Ledger
        labels.put("SIZE_STMT_PORTRAIT",  R.string.paper_stmt_size);  // STMT
        labels.put("SIZE_STMTR_PORTRAIT", R.string.paper_stmtr_size); // STMT hLS(Short edge feed)

        // Each PDF, OCR and compact combination is a whole key of its own. Nothing combines a base
        // format with a suffix, so a new format needs its own entry.
        labels.put("PDF",                 R.string.sdk_job_setting_document_format_pdf);
        labels.put("JPEG",                R.string.sdk_job_setting_document_format_jpeg);
        labels.put("PDF_OCR",             R.string.sdk_job_setting_document_format_pdf_ocr);
        labels.put("PDF_COMPACT",         R.string.sdk_job_setting_document_format_compactpdf);
        labels.put("PDF_COMPACT_OCR",     R.string.sdk_job_setting_document_format_compactpdf_ocr);


        // Lookup needs the exact string "Virtical" as spelled here.
        labels.put("Virtical",            R.string.job_vertical_orientation_text);
        labels.put("Auto",                R.string.auto_orientation_text);

        // Scan Side is Single
        labels.put("OneSide",             R.string.scanSetting_Side_Single);

        // Scan Side is Double (Left-Right)
        labels.put("ReadSide_LeftRight",  R.string.options_scan_side_side_2sided_horizontal_options);
        // Scan Side is Double (Up-Bottom)
        labels.put("ReadSide_UpBottom",   R.string.options_scan_side_side_2sided_vertical_options);
    }

    /**
     * @param key Scan or print job setting value.
     * @return {@link #labels} 's label according to setting key sent. return null if there is no application context
     *         or {@link #labels} does not contain key value.
     */
    @Nullable
    public static String getLabel(@NonNull final String key)
    {
        // The context is checked before the map, so null comes back both for a missing context and
        // for an unknown key, and callers cannot tell which.
        final Context context = MyApplication.getAppContext();
        if (null == context)
        {
            return null;
        }

        final Integer resId = labels.get(key);
        return ((null != resId) ? context.getString(resId) : null);

    }

    private static class JobLabelMap
         extends HashMap<String, Integer>
    {
    }
}
