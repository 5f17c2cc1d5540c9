package app.print2;

import android.content.Context;

import java.util.HashMap;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

public final class ScanLabels {

    // Maps setting keys to string resource ids
    public static final HashMap<String, Integer> labels = new HashMap<String, Integer>() {
        {
            put("ACS_GRAY_SCALE", 2131886324);
            put("FULL_COLOR", 2131886331);

            put("BLACK_AND_WHITE", 2131886334);

            put("SIMPLEX_TO_SIMPLEX", 2131886337);
            put("SIMPLEX_TO_PLEX_LEFTANDRIGHT_OPEN", 2131886335);
            put("SIMPLEX_TO_PLEX_UPANDDOWN_OPEN", 2131886336);

            put("PLEX_LEFTANDRIGHT_OPEN_TO_SIMPLEX", 2131886327);
            put("PLEX_LEFTANDRIGHT_OPEN_TO_PLEX_LEFTANDRIGHT_OPEN", 2131886325);
            put("PLEX_LEFTANDRIGHT_OPEN_TO_PLEX_UPANDDOWN_OPEN", 2131886326);

            put("PLEX_UPANDDOWN_OPEN_TO_SIMPLEX", 2131886330);
            put("PLEX_UPANDDOWN_OPEN_TO_PLEX_LEFTANDRIGHT_OPEN", 2131886328);
            put("PLEX_UPANDDOWN_OPEN_TO_PLEX_UPANDDOWN_OPEN", 2131886329);

            put("STAPLE_TOP_LEFT", 2131886364);
            put("STAPLE_BOTTOM_LEFT", 2131886363);
            put("STAPLE_NONE", 2131886362);

            put("MAGNIFICATION_NONE", 2131886348);
            put("MAGNIFICATION_200_AB", 2131886352);
            put("MAGNIFICATION_141_AB", 2131886351);
            put("MAGNIFICATION_70_AB", 2131886357);
            put("MAGNIFICATION_50_AB", 2131886354);
            put("MAGNIFICATION_200_INCH", 2131886353);
            put("MAGNIFICATION_129_INCH", 2131886350);
            put("MAGNIFICATION_121_INCH", 2131886349);
            put("MAGNIFICATION_78_INCH", 2131886359);
            put("MAGNIFICATION_73_INCH", 2131886358);
            put("MAGNIFICATION_64_INCH", 2131886356);
            put("MAGNIFICATION_50_INCH", 2131886355);

            put("PAPER_SELECT_AUTO", 2131886339);
            put("PAPER_SELECT_BYPASS", 2131886340);
            put("PAPER_SELECT_DRAWER_1", 2131886341);
            put("PAPER_SELECT_DRAWER_2", 2131886342);
            put("PAPER_SELECT_DRAWER_3", 2131886343);
            put("PAPER_SELECT_DRAWER_4", 2131886344);

            put("SIZE_A3_PORTRAIT", 2131886153);
            put("SIZE_A4_PORTRAIT", 2131886155);
            put("SIZE_A4R_PORTRAIT", 2131886154);
            put("SIZE_A5_PORTRAIT", 2131886157);
            put("SIZE_A5R_PORTRAIT", 2131886156);
            put("SIZE_A6_PORTRAIT", 2131886159);
            put("SIZE_B4_PORTRAIT", 2131886160);
            put("SIZE_B5_PORTRAIT", 2131886162);
            put("SIZE_B5R_PORTRAIT", 2131886161);

            put("SIZE_11X17_PORTRAIT", 2131886152);
            put("SIZE_LEGAL_PORTRAIT", 2131886163);
            put("SIZE_LETTER_PORTRAIT", 2131886164);
            put("SIZE_LTRR_PORTRAIT", 2131886165);
            put("SIZE_STMT_PORTRAIT", 2131886167);
            put("SIZE_STMTR_PORTRAIT", 2131886166);
        }
    };

    /**
     * Returns null if there is no application context yet, or if the key is unmapped or null.
     */
    public static String getLabel(String key) {
        Context ctx;
        if ((ctx = MyApplication.getAppContext()) == null) {
            return null;
        }

        Integer resId;
        return ((resId = labels.get(key)) != null) ? ctx.getString(resId) : null;
    }

}
