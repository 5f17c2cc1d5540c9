/*
 * Turns scan setting keys into display text: a static table pairs each key with an Android string
 * resource id, and getLabel looks the key up and resolves it through the application context. Keys
 * cover color modes, duplex pairings, staple positions, magnifications, paper sources and paper
 * sizes, and the size keys are the same strings DocumentSizeMap yields as values. Keys absent from
 * the table, such as scanSetting_Auto, OneSide or DPI_200X200, give null.
 */
package app.print2;

import android.content.Context;

import java.util.HashMap;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

public final class ScanLabels {

    // Maps setting keys to string resource ids
    public static final HashMap<String, Integer> labels = new HashMap<String, Integer>() {
        {
            // The table is filled once, by the instance initializer of an anonymous HashMap
            // subclass, when the class loads; a HashMap keeps no insertion order, so this table
            // serves lookups, not ordered option lists.
            put("ACS_GRAY_SCALE", R.string.scan_labels_acs_gray_scale);
            put("FULL_COLOR", R.string.scan_labels_full_color);

            put("BLACK_AND_WHITE", R.string.scan_labels_black_and_white);

            // The nine duplex keys cover every pairing of SIMPLEX, PLEX_LEFTANDRIGHT_OPEN and
            // PLEX_UPANDDOWN_OPEN on each side of _TO_.
            put("SIMPLEX_TO_SIMPLEX", R.string.scan_labels_simplex_to_simplex);
            put("SIMPLEX_TO_PLEX_LEFTANDRIGHT_OPEN", R.string.scan_labels_simplex_to_plex_leftandright_open);
            put("SIMPLEX_TO_PLEX_UPANDDOWN_OPEN", R.string.scan_labels_simplex_to_plex_upanddown_open);

            put("PLEX_LEFTANDRIGHT_OPEN_TO_SIMPLEX", R.string.scan_labels_plex_leftandright_open_to_simplex);
            put("PLEX_LEFTANDRIGHT_OPEN_TO_PLEX_LEFTANDRIGHT_OPEN", R.string.scan_labels_plex_leftandright_open_to_plex_leftandright_open);
            put("PLEX_LEFTANDRIGHT_OPEN_TO_PLEX_UPANDDOWN_OPEN", R.string.scan_labels_plex_leftandright_open_to_plex_upanddown_open);

            put("PLEX_UPANDDOWN_OPEN_TO_SIMPLEX", R.string.scan_labels_plex_upanddown_open_to_simplex);
            put("PLEX_UPANDDOWN_OPEN_TO_PLEX_LEFTANDRIGHT_OPEN", R.string.scan_labels_plex_upanddown_open_to_plex_leftandright_open);
            put("PLEX_UPANDDOWN_OPEN_TO_PLEX_UPANDDOWN_OPEN", R.string.scan_labels_plex_upanddown_open_to_plex_upanddown_open);

            put("STAPLE_TOP_LEFT", R.string.scan_labels_staple_top_left);
            put("STAPLE_BOTTOM_LEFT", R.string.scan_labels_staple_bottom_left);
            put("STAPLE_NONE", R.string.scan_labels_staple_none);

            // Magnification keys come in an _AB series and an _INCH series, with the percentage in
            // the key; MAGNIFICATION_NONE belongs to neither.
            put("MAGNIFICATION_NONE", R.string.scan_labels_magnification_none);
            put("MAGNIFICATION_200_AB", R.string.scan_labels_magnification_200_ab);
            put("MAGNIFICATION_141_AB", R.string.scan_labels_magnification_141_ab);
            put("MAGNIFICATION_70_AB", R.string.scan_labels_magnification_70_ab);
            put("MAGNIFICATION_50_AB", R.string.scan_labels_magnification_50_ab);
            put("MAGNIFICATION_200_INCH", R.string.scan_labels_magnification_200_inch);
            put("MAGNIFICATION_129_INCH", R.string.scan_labels_magnification_129_inch);
            put("MAGNIFICATION_121_INCH", R.string.scan_labels_magnification_121_inch);
            put("MAGNIFICATION_78_INCH", R.string.scan_labels_magnification_78_inch);
            put("MAGNIFICATION_73_INCH", R.string.scan_labels_magnification_73_inch);
            put("MAGNIFICATION_64_INCH", R.string.scan_labels_magnification_64_inch);
            put("MAGNIFICATION_50_INCH", R.string.scan_labels_magnification_50_inch);

            put("PAPER_SELECT_AUTO", R.string.scan_labels_paper_select_auto);
            put("PAPER_SELECT_BYPASS", R.string.scan_labels_paper_select_bypass);
            put("PAPER_SELECT_DRAWER_1", R.string.scan_labels_paper_select_drawer_1);
            put("PAPER_SELECT_DRAWER_2", R.string.scan_labels_paper_select_drawer_2);
            put("PAPER_SELECT_DRAWER_3", R.string.scan_labels_paper_select_drawer_3);
            put("PAPER_SELECT_DRAWER_4", R.string.scan_labels_paper_select_drawer_4);

            // These fifteen size keys are exactly the non-auto values of DocumentSizeMap, so a
            // documentSize from ScanSettings2 can be passed straight to getLabel; scanSetting_Auto
            // alone gets null.
            put("SIZE_A3_PORTRAIT", R.string.scan_labels_size_a3_portrait);
            put("SIZE_A4_PORTRAIT", R.string.scan_labels_size_a4_portrait);
            put("SIZE_A4R_PORTRAIT", R.string.scan_labels_size_a4_r_portrait);
            put("SIZE_A5_PORTRAIT", R.string.scan_labels_size_a5_portrait);
            put("SIZE_A5R_PORTRAIT", R.string.scan_labels_size_a5_r_portrait);
            put("SIZE_A6_PORTRAIT", R.string.scan_labels_size_a6_portrait);
            put("SIZE_B4_PORTRAIT", R.string.scan_labels_size_b4_portrait);
            put("SIZE_B5_PORTRAIT", R.string.scan_labels_size_b5_portrait);
            put("SIZE_B5R_PORTRAIT", R.string.scan_labels_size_b5_r_portrait);

            put("SIZE_11X17_PORTRAIT", R.string.scan_labels_size_11_x17_portrait);
            put("SIZE_LEGAL_PORTRAIT", R.string.scan_labels_size_legal_portrait);
            put("SIZE_LETTER_PORTRAIT", R.string.scan_labels_size_letter_portrait);
            put("SIZE_LTRR_PORTRAIT", R.string.scan_labels_size_ltrr_portrait);
            put("SIZE_STMT_PORTRAIT", R.string.scan_labels_size_stmt_portrait);
            put("SIZE_STMTR_PORTRAIT", R.string.scan_labels_size_stmtr_portrait);
        }
    };

    /**
     * Gives the localized label for key, or null when there is no application context or the key
     * has no entry; a null key also gives null, since the table holds no null key.
     */
    public static String getLabel(String key) {
        Context ctx;
        // Returning early keeps getString from being called on a null context.
        if ((ctx = MyApplication.getAppContext()) == null) {
            return null;
        }

        Integer resId;
        // getString(int) unboxes resId only after the lookup succeeded, so an unknown key never
        // throws; for example SIZE_A4_PORTRAIT resolves through
        // R.string.scan_labels_size_a4_portrait.
        return ((resId = labels.get(key)) != null) ? ctx.getString(resId) : null;
    }

}
