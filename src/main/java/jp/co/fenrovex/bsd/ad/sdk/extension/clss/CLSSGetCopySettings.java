/*
 * Resolves a model name to an int that ORs one type bit with at most one sub-type bit. It then
 * fills an eleven-slot table of CLSSCopyElement lists for that value and passes caller settings,
 * plus a matching CLSSCopyInfoConflict list, to a native routine. getType does the lookup by
 * scanning fixed name lists in order. The constructor rejects unknown names, then branches on the
 * bits to fill the static table of the type and to set mConflict, with isLtr changing only slot 1.
 * getDefaultSettings wraps the filled table in a new CLSSCopySettings, and updateConflicts hands a
 * settings object and the conflict list to WrapperCLSSGetInfoCopySettings; both store their
 * settings object in mCurrent.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.clss;

import androidx.annotation.VisibleForTesting;

import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.CLSSCopyElement;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.CLSSCopyInfoConflict;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.CLSSCopySettings;

/**
 * Maps a model name to a static copy capability table and a conflict table, then hands the current
 * settings and that conflict table to the native check. Each instance fixes its type in the
 * constructor. The capability tables are static, so every instance of the same type writes the
 * same arrays; types A, F and G read the copy their constructor took.
 */
public class CLSSGetCopySettings {

    /**
     * Message of the CLSS_Exception thrown by updateConflicts when calling the native method
     * raises UnsatisfiedLinkError, which the JVM does when no loaded library provides its
     * implementation.
     */
    final static private String ERROR_STRING =
            "load library Error( nothing code \" System.loadLibrary();\" or nothing JNI folder)";

    /**
     * Settings object last created by getDefaultSettings or last passed to updateConflicts;
     * updateConflicts returns it after a non-negative native result. It is null until one of those
     * two methods runs, and each call replaces it.
     */
    private CLSSCopySettings mCurrent;

    /**
     * Result of getType for the constructor's model name, never TYPE_UNSUPPORTED once construction
     * succeeds. Its type bit picks the table in getDefaultSettings; its sub-type bit is read only
     * inside the constructor.
     */
    private int mType;

    /**
     * Conflict list given to the native call, chosen once in the constructor. It is null for type
     * C, in which case updateConflicts passes a count of 0. Several instances can hold the same
     * static array, since each type or sub-type has one list.
     */
    private CLSSCopyInfoConflict[] mConflict;

    /**
     * This instance's own copy of the slots of the array shared by types A, F and G, taken at the
     * end of the constructor. It is null for the other types.
     */
    private CLSSCopyElement[][] mCapa;

    /**
     * Type bits are the powers of two from 1 to 64 (bits 0 to 6) and sub-type bits run from 128 to
     * 262144 (bits 7 to 18). The ranges do not overlap, so getType can OR one of each into a
     * single int and the constructor can test each with & on its own.
     */
    @VisibleForTesting
    static final int TYPE_A =1;
    @VisibleForTesting
    static final int TYPE_B =2;
    @VisibleForTesting
    static final int TYPE_C =4;
    @VisibleForTesting
    static final int TYPE_D =8;
    @VisibleForTesting
    static final int TYPE_E =16;
    static final int TYPE_F =32;
    static final int TYPE_G =64;

    /**
     * The same sub-type bit means different things under different types: SUB_TYPE_1 picks other
     * lists under TYPE_A than under TYPE_C, TYPE_E, TYPE_F or TYPE_G. That is why each sub-type
     * test in the constructor sits inside the branch for its type bit.
     */
    @VisibleForTesting
    static final int SUB_TYPE_1 =128;
    @VisibleForTesting
    static final int SUB_TYPE_2 =256;
    @VisibleForTesting
    static final int SUB_TYPE_3 =512;
    @VisibleForTesting
    static final int SUB_TYPE_4 =1024;
    @VisibleForTesting
    static final int SUB_TYPE_5 =2048;
    @VisibleForTesting
    static final int SUB_TYPE_6 =4096;
    @VisibleForTesting
    static final int SUB_TYPE_7 =8192;
    @VisibleForTesting
    static final int SUB_TYPE_8 =16384;
    @VisibleForTesting
    static final int SUB_TYPE_9 =32768;
    @VisibleForTesting
    static final int SUB_TYPE_10 =65536;
    @VisibleForTesting
    static final int SUB_TYPE_11 =131072;
    @VisibleForTesting
    static final int SUB_TYPE_12 =262144;

    /**
     * Returned by getType when no list holds the name. In two's complement -1 has every bit set,
     * so code must compare against it with == before applying any & test.
     */
    private static final int TYPE_UNSUPPORTED = -1;

    /**
     * getType returns TYPE_A | SUB_TYPE_1, 129, for these names. All lists are matched with
     * String.equals, so spelling, case and the trailing " series" must match exactly; a name
     * placed in two lists resolves to the one getType scans first, which follows the order of
     * these declarations.
     */
    private static final String[] TYPE_A_1_MODELS = {
            "MG7700 series",
            "MG6900 series",
            "MG6800 series",
            "MG5700 series",
            "TS5000 series"
    };

    /**
     * Maps to TYPE_A | SUB_TYPE_2, 257. These names share the size lists of sub type 3 and the
     * media list of sub type 1.
     */
    private static final String[] TYPE_A_2_MODELS = {
            "TS9000 series",
            "TS8000 series",
            "TS6000 series"
    };

    /**
     * Maps to TYPE_A | SUB_TYPE_3, 513. Size lists are shared with sub type 2, but the media list
     * is shared with sub type 4, so the two groupings differ.
     */
    private static final String[] TYPE_A_3_MODELS = {
            "XK70 series",
            "TS9100 series",
            "TS9180 series",
            "XK50 series",
            "TS8100 series",
            "TS8130 series",
            "TS8180 series",
            "TS6100 series",
            "TS6130 series",
            "TS6180 series",
            "TS5100 series"
    };

    /**
     * Maps to TYPE_A | SUB_TYPE_4, 1025, sharing size lists with sub type 5 and the media list
     * with sub type 3.
     */
    private static final String[] TYPE_A_4_MODELS = {
            "TR8500 series",
            "TR8530 series",
            "TR8580 series",
            "TR7500 series",
            "TR7530 series"
    };

    /**
     * Maps to TYPE_A | SUB_TYPE_5, 2049. It shares size lists with sub type 4 but gets its own
     * media list, capaTypeA_media_sub_type_5.
     */
    private static final String[] TYPE_A_5_MODELS = {
            "G4010 series"
    };

    /**
     * Maps to TYPE_A | SUB_TYPE_6, 4097. This is the only sub type given
     * capaTypeA_magni_fixed_sub_type_6 in slot 4.
     */
    private static final String[] TYPE_A_6_MODELS = {
            "TS9500 series",
            "TR9530 series",
            "TS9580 series"
    };

    /**
     * Maps to TYPE_A | SUB_TYPE_7, 8193; its size lists are shared with sub type 10 and its media
     * list with sub types 6, 8, 9 and 11.
     */
    private static final String[] TYPE_A_7_MODELS = {
            "TS8200 series",
            "XK80 series",
            "TS8230 series",
            "TS8280 series",
            "TS6200 series",
            "TS6230 series",
            "TS6280 series"
    };

    /**
     * Maps to TYPE_A | SUB_TYPE_8, 16385.
     */
    private static final String[] TYPE_A_8_MODELS = {
            "TR4500 series",
            "E4200 series"
    };

    /**
     * Maps to TYPE_A | SUB_TYPE_9, 32769; it takes capaTypeA_quality_sub_type_9_11_12 in slot 8
     * instead of the list used by sub types 1 to 8 and 10.
     */
    private static final String[] TYPE_A_9_MODELS = {
            "G6000 series",
            "G6080 series"
    };

    /**
     * Maps to TYPE_A | SUB_TYPE_10, 65537. It is the only type A sub type given
     * capaTypeA_media_sub_type_10.
     */
    private static final String[] TYPE_A_10_MODELS = {
            "TS5300 series",
            "TS5380 series",
            "TS6300 series",
            "TS6380 series",
            "TS7330 series",
            "TS6330 series",
            "TS8300 series",
            "TS8380 series",
            "TS8330 series",
            "XK60 series",
            "TS5400 series",
            "TS6400 series",
            "TS5350i series"
    };

    /**
     * Maps to TYPE_A | SUB_TYPE_11, 131073.
     */
    private static final String[] TYPE_A_11_MODELS = {
            "G7000 series",
            "G7080 series"
    };

    /**
     * Maps to TYPE_A | SUB_TYPE_12, 262145, which uses the highest bit getType ever sets. It is
     * the only sub type given capaTypeA_media_sub_type_12 and capaTypeA_color_12.
     */
    private static final String[] TYPE_A_12_MODELS = {
            "GM4000 series",
            "GM4080 series"
    };

    /**
     * Maps to TYPE_B, 2, with no sub-type bit; every type B instance gets the same lists apart
     * from the LTR or A4 size list.
     */
    private static final String[] TYPE_B_MODELS = {
            "MG3600 series"
    };

    /**
     * Maps to TYPE_C | SUB_TYPE_1, 132. The three type C groups differ only in the copies list
     * placed in slot 0.
     */
    private static final String[] TYPE_C_1_MODELS = {
            "G3000 series"
    };

    /**
     * Maps to TYPE_C | SUB_TYPE_2, 260.
     */
    private static final String[] TYPE_C_2_MODELS = {
            "MG3000 series",
            "E470 series"
    };

    /**
     * Maps to TYPE_C | SUB_TYPE_3, 516.
     */
    private static final String[] TYPE_C_3_MODELS = {
            "G3010 series"
    };

    /**
     * Maps to TYPE_D, 8, with no sub-type bit.
     */
    private static final String[] TYPE_D_MODELS = {
            "G4000 series"
    };

    /**
     * Maps to TYPE_E | SUB_TYPE_1, 144. The two type E groups differ only in the size lists placed
     * in slot 1.
     */
    private static final String[] TYPE_E_1_MODELS = {
            "TS3100 series",
            "E3100 series"
    };

    /**
     * Maps to TYPE_E | SUB_TYPE_2, 272.
     */
    private static final String[] TYPE_E_2_MODELS = {
            "TS3300 series",
            "E3300 series"
    };

    /**
     * Maps to TYPE_F | SUB_TYPE_1, 160, which selects conflictTypeUxmal and capaTypeF_1_media.
     */
    private static final String[] TYPE_F_1_MODELS = {
            "TS3400 series",
            "E3400 series",
            "TS3500 series",
            "TS3600 series",
            "E3600 series",
            "TS3700 series"
    };

    /**
     * Maps to TYPE_F | SUB_TYPE_2, 288, which selects conflictTypeFes.
     */
    private static final String[] TYPE_F_2_MODELS = {
            "TR7000 series",
            "TS7400 series",
            "TS7450i series"
    };

    /**
     * Maps to TYPE_F | SUB_TYPE_3, 544, which selects conflictTypeFlint but reuses the media list
     * of sub type 2.
     */
    private static final String[] TYPE_F_3_MODELS = {
            "TS7430 series"
    };

    /**
     * Maps to TYPE_F | SUB_TYPE_4, 1056, which selects conflictTypeEluru.
     */
    private static final String[] TYPE_F_4_MODELS = {
            "G3060 series",
            "G3020 series"
    };

    /**
     * Maps to TYPE_F | SUB_TYPE_5, 2080, which selects conflictTypeDelhi.
     */
    private static final String[] TYPE_F_5_MODELS = {
            "G600 series"
    };

    /**
     * Maps to TYPE_G | SUB_TYPE_1, 192, which selects conflictTypeEdeaCW.
     */
    private static final String[] TYPE_G_1_MODELS = {
            "G3030 series"
    };

    /**
     * Maps to TYPE_G | SUB_TYPE_2, 320, which selects conflictTypeV514MC.
     */
    private static final String[] TYPE_G_2_MODELS = {
            "TS4300 series",
            "TS4100i series",
            "TS4000 series"
    };

    /**
     * Maps to TYPE_G | SUB_TYPE_3, 576, which selects conflictTypeV516MAMD and the type C quality
     * list.
     */
    private static final String[] TYPE_G_3_MODELS = {
            "GH3000 series",
            "GH3010 series"
    };

    /**
     * Implemented in native code. updateConflicts passes conflict.length as conflict_cnt, or 0
     * when the array is null, and treats a negative return as failure. If no implementation is
     * linked, the first call raises UnsatisfiedLinkError.
     */
    public native int WrapperCLSSGetInfoCopySettings(CLSSCopySettings current,CLSSCopyInfoConflict conflict[],int conflict_cnt);

    /**
     * Builds the instance for one model. getType gives the bits; one branch per type fills the
     * static table of that type slot by slot and sets mConflict; types A, F and G then snapshot
     * that table into mCapa. isLtr only selects between the LTR and A4 size lists for slot 1.
     * Example: a name from TYPE_F_5_MODELS with isLtr true gives 2080 and runs the TYPE_F branch
     * with SUB_TYPE_5. That branch sets conflictTypeDelhi, capaTypeF_5_size_default_LTR,
     * capaTypeF_4_media and capaType_quality_fine_normal.
     */
    public CLSSGetCopySettings(String modelName, boolean isLtr) {
        // getType never throws: a null or unknown name comes back as TYPE_UNSUPPORTED and is
        // turned into IllegalArgumentException just below.
        mType = getType(modelName);
        // This test must stay ahead of the bit tests. TYPE_UNSUPPORTED is -1, so (mType & TYPE_A)
        // would be non-zero and an unknown name would otherwise run the TYPE_A branch.
        if (mType == TYPE_UNSUPPORTED) {
            throw new IllegalArgumentException("Unsupported model name");
        }
        // Every value that reaches here carries exactly one type bit, so exactly one of these
        // branches runs and the order in which the types are tested does not change the result.
        if((mType & TYPE_A) != 0){

            // All twelve type A sub types share this one conflict list.
            mConflict = conflictTypeA;

            // Every branch fills the slots in the same order, going by the names of the lists put
            // there. Slot 0 gets copies, 1 size, 2 media, 3 magni setting, 4 magni fixed, 5 magni
            // value, 6 thickness, 7 thickness value, 8 quality, 9 print type and 10 color.
            capaTypeA[0] = capaTypeA_copies;
            // Each sub-type chain in this branch covers all twelve sub types. Every slot of the
            // shared array is therefore rewritten, and nothing left in it by an earlier type F or
            // G instance survives. A new type A sub type has to be added to every chain for the
            // same to hold.
            if((mType & SUB_TYPE_1) != 0){
                // The LTR and A4 lists chosen here hold the same entries in the same order. They
                // differ only in which of the first-argument-1 and first-argument-2 entries has 6
                // as its second argument.
                capaTypeA[1]  = (isLtr)?capaTypeA_size_sub_type_1_default_LTR:
                        capaTypeA_size_sub_type_1_default_A4;
            }else if((mType & SUB_TYPE_2) != 0 || (mType & SUB_TYPE_3) != 0){
                // Sub types 2 and 3 share these lists, which are the sub type 1 lists with (11,2)
                // appended.
                capaTypeA[1]  = (isLtr)?capaTypeA_size_sub_type_2_3_default_LTR:
                        capaTypeA_size_sub_type_2_3_default_A4;
            }else if((mType & SUB_TYPE_4) != 0 || (mType & SUB_TYPE_5) != 0){
                // Sub types 4 and 5 share these lists: the sub type 2 and 3 lists with (12,2)
                // inserted after the first entry.
                capaTypeA[1]  = (isLtr)?capaTypeA_size_sub_type_4_5_default_LTR:
                        capaTypeA_size_sub_type_4_5_default_A4;
            }else if((mType & SUB_TYPE_6) != 0){
                // Sub type 6 lists are the only type A size lists with entries whose first
                // argument is 14, 15 or 16.
                capaTypeA[1]  = (isLtr)?capaTypeA_size_sub_type_6_default_LTR:
                        capaTypeA_size_sub_type_6_default_A4;
            }else if((mType & SUB_TYPE_7) != 0 || (mType & SUB_TYPE_10) != 0){
                // Sub types 7 and 10 share these lists. From sub type 6 on, every size list starts
                // with (5,2),(6,2) instead of the first-argument-1 entry.
                capaTypeA[1]  = (isLtr)?capaTypeA_size_sub_type_7_10_default_LTR:
                        capaTypeA_size_sub_type_7_10_default_A4;
            }else if((mType & SUB_TYPE_8) != 0){
                // Sub type 8 lists hold the sub type 7 and 10 entries with (12,2) added after
                // (6,2) and without (11,2).
                capaTypeA[1]  = (isLtr)?capaTypeA_size_sub_type_8_default_LTR:
                        capaTypeA_size_sub_type_8_default_A4;
            }else if((mType & SUB_TYPE_9) != 0){
                // Sub type 9 lists hold the same entries in the same order as the sub type 7 and
                // 10 lists, but as separate arrays.
                capaTypeA[1]  = (isLtr)?capaTypeA_size_sub_type_9_default_LTR:
                        capaTypeA_size_sub_type_9_default_A4;
            }else if((mType & SUB_TYPE_11) != 0){
                // Sub type 11 lists are the sub type 7 and 10 lists with (12,2) inserted after
                // (6,2).
                capaTypeA[1]  = (isLtr)?capaTypeA_size_sub_type_11_default_LTR:
                        capaTypeA_size_sub_type_11_default_A4;
            }else if((mType & SUB_TYPE_12) != 0){
                // Sub type 12 lists are the shortest type A size lists, with seven entries each.
                capaTypeA[1] = (isLtr)?capaTypeA_size_sub_type_12_default_LTR:
                        capaTypeA_size_sub_type_12_default_A4;
            }

            // The media grouping differs from the size grouping above: sub type 3 goes with 4 here
            // but with 2 for size, and sub type 5 stands on its own here.
            if((mType & SUB_TYPE_1) != 0 ||(mType & SUB_TYPE_2) != 0){
                capaTypeA[2] = capaTypeA_media_sub_type_1_2;
            }else if((mType & SUB_TYPE_3) != 0 || (mType & SUB_TYPE_4) != 0 ){
                // Holds the entries of the sub type 1 and 2 list plus (9,2) after (3,2).
                capaTypeA[2] = capaTypeA_media_sub_type_3_4;
            }else if((mType & SUB_TYPE_5) != 0 ){
                // Sub type 5 alone gets the sub type 1 and 2 list without (3,2).
                capaTypeA[2] = capaTypeA_media_sub_type_5;
            }else if((mType & SUB_TYPE_6) != 0 || (mType & SUB_TYPE_7) != 0 ||
                    (mType & SUB_TYPE_8) != 0 || (mType & SUB_TYPE_9) != 0 ||
                    (mType & SUB_TYPE_11) != 0 ){
                // Holds the same entries as the sub type 3 and 4 list, in a different order.
                capaTypeA[2] = capaTypeA_media_sub_type_6_7_8_9_11;
            }else if((mType & SUB_TYPE_10) != 0 ){
                // Sub type 10 alone gets the list used by sub types 6 to 9 and 11, with (10,2)
                // inserted before (7,2).
                capaTypeA[2] = capaTypeA_media_sub_type_10;
            }else if((mType & SUB_TYPE_12) != 0 ){
                // Sub type 12 gets the two-entry media list.
                capaTypeA[2] = capaTypeA_media_sub_type_12;
            }
            // Slot 3 does not depend on the sub type.
            capaTypeA[3] = capaTypeA_magni_setting;
            // The three magni-fixed lists nest. The sub type 7 to 12 list adds entries 10, 9 and 8
            // to the sub type 1 to 5 list, and the sub type 6 list adds 11, 12, 14 and 13 to that.
            if((mType & SUB_TYPE_1) != 0 ||(mType & SUB_TYPE_2) != 0||
                    (mType & SUB_TYPE_3) != 0 || (mType & SUB_TYPE_4) != 0||
                    (mType & SUB_TYPE_5) != 0 ){
                capaTypeA[4] = capaTypeA_magni_fixed_sub_type_1_2_3_4_5;
            }else if((mType & SUB_TYPE_6) != 0 ){
                capaTypeA[4] = capaTypeA_magni_fixed_sub_type_6;
            }else if((mType & SUB_TYPE_7) != 0 || (mType & SUB_TYPE_8) != 0||
                    (mType & SUB_TYPE_9) != 0 || (mType & SUB_TYPE_10) != 0||
                    (mType & SUB_TYPE_11) != 0 || (mType & SUB_TYPE_12) != 0 ){
                capaTypeA[4] = capaTypeA_magni_fixed_sub_type_7_8_9_10_11_12;
            }

            // Slots 5, 6 and 7 get the same lists for every type A sub type.
            capaTypeA[5] = capaTypeA_magni_value;
            capaTypeA[6] = capaTypeA_thickness;
            capaTypeA[7] = capaTypeA_thickness_value;
            // Quality splits the sub types in two; sub types 9, 11 and 12 get the list whose last
            // entry is (4,2) instead of (1,2).
            if((mType & SUB_TYPE_1) != 0 ||(mType & SUB_TYPE_2) != 0||
                    (mType & SUB_TYPE_3) != 0 || (mType & SUB_TYPE_4) != 0||
                    (mType & SUB_TYPE_5) != 0 || (mType & SUB_TYPE_6) != 0||
                    (mType & SUB_TYPE_7) != 0|| (mType & SUB_TYPE_8) != 0||
                    (mType & SUB_TYPE_10) != 0 ){
                capaTypeA[8] = capaTypeA_quality_sub_type_1_2_3_4_5_6_7_8_10;
            }else if((mType & SUB_TYPE_9) != 0 || (mType & SUB_TYPE_11) != 0 ||
                    (mType & SUB_TYPE_12) != 0 ){
                capaTypeA[8] = capaTypeA_quality_sub_type_9_11_12;
            }
            // Slot 9 is the same for all type A sub types.
            capaTypeA[9] = capaTypeA_print_type;
            // Only sub type 12 takes capaTypeA_color_12, whose 6 sits on the first-argument-2
            // entry; every other sub type takes the list with 6 on the first-argument-1 entry.
            if((mType & SUB_TYPE_1) != 0 ||(mType & SUB_TYPE_2) != 0||
                    (mType & SUB_TYPE_3) != 0 || (mType & SUB_TYPE_4) != 0||
                    (mType & SUB_TYPE_5) != 0 || (mType & SUB_TYPE_6) != 0||
                    (mType & SUB_TYPE_7) != 0|| (mType & SUB_TYPE_8) != 0||
                    (mType & SUB_TYPE_9) != 0 || (mType & SUB_TYPE_10) != 0||
                    (mType & SUB_TYPE_11) != 0 ){
                capaTypeA[10] = capaTypeA_color_1_2_3_4_5_6_7_8_9_10_11;
            }else if((mType & SUB_TYPE_12) != 0 ){
                capaTypeA[10] =  capaTypeA_color_12;
            }
        }else if ((mType & TYPE_B) != 0) {

            // Type B carries no sub-type bit, so the only choice in this branch is the LTR or A4
            // size list.
            mConflict = conflictTypeB;

            capaTypeB[0] = capaTypeB_copies;
            capaTypeB[1] = (isLtr)?capaTypeB_size_default_LTR:
                    capaTypeB_size_default_A4;
            // Two-entry media list, shorter than any type A media list.
            capaTypeB[2] = capaTypeB_media;
            capaTypeB[3] = capaTypeB_magni_setting;
            capaTypeB[4] = capaTypeB_magni_fixed;
            // capaTypeB_magni_value, capaTypeB_thickness and capaTypeB_thickness_value are all
            // null, so slots 5, 6 and 7 of the type B table hold null rather than an empty list.
            capaTypeB[5] = capaTypeB_magni_value;
            capaTypeB[6] = capaTypeB_thickness;
            capaTypeB[7] = capaTypeB_thickness_value;
            // capaTypeB_quality is also reached as capaType_quality_normal_draft by type F sub
            // type 1.
            capaTypeB[8] = capaTypeB_quality;
            capaTypeB[9] = capaTypeB_print_type;
            capaTypeB[10] = capaTypeB_color;

        }else if ((mType & TYPE_C) != 0) {

            // Type C has no conflict list, so updateConflicts passes null with a count of 0 to the
            // native call.
            mConflict = null;

            // Type C sub types differ only here: each gets a one-entry copies list whose first
            // argument matches the sub-type number, 1, 2 or 3.
            if((mType & SUB_TYPE_1) != 0 ){
                capaTypeC[0] = capaTypeC_copies_sub_type_1;
            }else if((mType & SUB_TYPE_2) != 0){
                capaTypeC[0] = capaTypeC_copies_sub_type_2;
            }else if((mType & SUB_TYPE_3) != 0){
                capaTypeC[0] = capaTypeC_copies_sub_type_3;
            }
            // Two-entry size lists, shorter than the size lists of every other type.
            capaTypeC[1] = (isLtr)?capaTypeC_size_default_LTR:
                    capaTypeC_size_default_A4;
            capaTypeC[2] = capaTypeC_media;
            capaTypeC[3] = capaTypeC_magni_setting;
            capaTypeC[4] = capaTypeC_magni_fixed;
            // Slots 5, 6 and 7 hold null for type C, as for types B and E.
            capaTypeC[5] = capaTypeC_magni_value;
            capaTypeC[6] = capaTypeC_thickness;
            capaTypeC[7] = capaTypeC_thickness_value;
            capaTypeC[8] = capaTypeC_quality;
            // capaTypeC_print_type has one entry and is also used for types F and G through
            // aliases.
            capaTypeC[9] = capaTypeC_print_type;
            capaTypeC[10] = capaTypeC_color;


        }else if ((mType & TYPE_D) != 0) {

            // Type D has no sub-type bit; apart from the size list every slot is fixed.
            mConflict = conflictTypeD;

            capaTypeD[0] = capaTypeD_copies;
            // These lists hold the same entries as the type A sub type 4 and 5 size lists, as
            // separate arrays.
            capaTypeD[1] = (isLtr)?capaTypeD_size_default_LTR:
                    capaTypeD_size_default_A4;
            // Same entries as capaTypeA_media_sub_type_5.
            capaTypeD[2] = capaTypeD_media;
            // capaTypeD_magni_setting is the type A magni-setting list without its (3,2) entry.
            capaTypeD[3] = capaTypeD_magni_setting;
            // capaTypeD_magni_fixed holds the same entries as the type A sub type 1 to 5
            // magni-fixed list.
            capaTypeD[4] = capaTypeD_magni_fixed;
            capaTypeD[5] = capaTypeD_magni_value;
            // Unlike the two-entry type A thickness list, capaTypeD_thickness has one entry; type
            // G reuses it through capaTypeG_thickness.
            capaTypeD[6] = capaTypeD_thickness;
            capaTypeD[7] = capaTypeD_thickness_value;
            capaTypeD[8] = capaTypeD_quality;
            capaTypeD[9] = capaTypeD_print_type;
            capaTypeD[10] = capaTypeD_color;

        }else if ((mType & TYPE_E) != 0) {

            // Both type E sub types share conflictTypeE.
            mConflict = conflictTypeE;

            // Set Capability
            capaTypeE[0] = capaTypeE_copies;
            // Slot 1 is the only slot that depends on the type E sub type.
            if((mType & SUB_TYPE_1) != 0 ){
                capaTypeE[1] = (isLtr)?capaTypeE_1_size_default_LTR:
                        capaTypeE_1_size_default_A4;
            }else if((mType & SUB_TYPE_2) != 0 ){
                capaTypeE[1] = (isLtr)?capaTypeE_2_size_default_LTR:
                        capaTypeE_2_size_default_A4;
            }
            // capaTypeE_media is also the media list of type F sub type 1, through the alias
            // capaTypeF_1_media.
            capaTypeE[2] = capaTypeE_media;
            capaTypeE[3] = capaTypeE_magni_setting;
            capaTypeE[4] = capaTypeE_magni_fixed;
            // Slots 5, 6 and 7 hold null for type E, since the three lists assigned here are null.
            capaTypeE[5] = capaTypeE_magni_value;
            capaTypeE[6] = capaTypeE_thickness;
            capaTypeE[7] = capaTypeE_thickness_value;
            capaTypeE[8] = capaTypeE_quality;
            capaTypeE[9] = capaTypeE_print_type;
            capaTypeE[10] = capaTypeE_color;


        }else if ((mType & TYPE_F) != 0) {

            // Each type F sub type has its own conflict list; the chain covers sub types 1 to 5,
            // all that getType produces with TYPE_F.
            if((mType & SUB_TYPE_1) != 0 ){
                mConflict = conflictTypeUxmal;
            }else if((mType & SUB_TYPE_2) != 0 ){
                mConflict = conflictTypeFes;
            }else if((mType & SUB_TYPE_3) != 0 ){
                mConflict = conflictTypeFlint;
            }else if((mType & SUB_TYPE_4) != 0 ){
                mConflict = conflictTypeEluru;
            }else if((mType & SUB_TYPE_5) != 0 ){
                mConflict = conflictTypeDelhi;
            }

            // capaTypeF is the capaTypeA array, so every write in this branch replaces what a type
            // A or G constructor left there. capaType_copies_1_99 is capaTypeA_copies under
            // another name.
            capaTypeF[0] = capaType_copies_1_99;

            // Size lists follow the sub-type number, but media lists do not. Sub types 2 and 3
            // both take capaTypeF_2_media, sub type 4 takes capaTypeF_3_media and sub type 5 takes
            // capaTypeF_4_media.
            if ((mType & SUB_TYPE_1) != 0 ){
                capaTypeF[1] = (isLtr)?capaTypeF_1_size_default_LTR:
                        capaTypeF_1_size_default_A4;
                // capaTypeF_1_media is the same array as capaTypeE_media.
                capaTypeF[2] = capaTypeF_1_media;
            } else if ((mType & SUB_TYPE_2) != 0){
                capaTypeF[1] = (isLtr)?capaTypeF_2_size_default_LTR:
                        capaTypeF_2_size_default_A4;
                capaTypeF[2] = capaTypeF_2_media;
            } else if ((mType & SUB_TYPE_3) != 0){
                capaTypeF[1] = (isLtr)?capaTypeF_3_size_default_LTR:
                        capaTypeF_3_size_default_A4;
                capaTypeF[2] = capaTypeF_2_media;
            } else if ((mType & SUB_TYPE_4) != 0){
                capaTypeF[1] = (isLtr)?capaTypeF_4_size_default_LTR:
                        capaTypeF_4_size_default_A4;
                capaTypeF[2] = capaTypeF_3_media;
            } else if ((mType & SUB_TYPE_5) != 0){
                capaTypeF[1] = (isLtr)?capaTypeF_5_size_default_LTR:
                        capaTypeF_5_size_default_A4;
                capaTypeF[2] = capaTypeF_4_media;
            }

            // Slots 3 to 7 are the same for all type F sub types; each list here either aliases,
            // or holds the same entries as, a list declared for type A, D or G.
            capaTypeF[3] = capaTypeF_magni_setting;
            capaTypeF[4] = capaTypeF_magni_fixed;
            // capaTypeF_magni_value is its own array, with the same single entry as
            // capaTypeA_magni_value.
            capaTypeF[5] = capaTypeF_magni_value;
            // Type F uses the two-entry type A thickness list, whereas type G uses the one-entry
            // type D list.
            capaTypeF[6] = capaTypeF_thickness;
            capaTypeF[7] = capaTypeF_thickness_value;

            // Every type F sub type gets its own quality list except sub types 2 and 3, which
            // share capaType_quality_fine_normal_draft.
            if ((mType & SUB_TYPE_1) != 0 ){
                capaTypeF[8] = capaType_quality_normal_draft;
            } else if ((mType & SUB_TYPE_2) != 0 || (mType & SUB_TYPE_3) != 0){
                capaTypeF[8] = capaType_quality_fine_normal_draft;
            } else if ((mType & SUB_TYPE_4) != 0){
                capaTypeF[8] = capaType_quality_fine_normal_economy;
            } else if ((mType & SUB_TYPE_5) != 0){
                capaTypeF[8] = capaType_quality_fine_normal;
            }

            // Print type and color come through capaTypeG_print_type and capaTypeG_color. They are
            // therefore the one-entry type C print-type list and the type A sub type 1 to 11 color
            // list.
            capaTypeF[9] = capaTypeF_print_type;
            capaTypeF[10] = capaTypeF_color;

        }else if ((mType & TYPE_G) != 0) {

            // Each type G sub type has its own conflict list.
            if((mType & SUB_TYPE_1) != 0 ){
                mConflict = conflictTypeEdeaCW;
            }else if((mType & SUB_TYPE_2) != 0 ){
                mConflict = conflictTypeV514MC;
            }else if((mType & SUB_TYPE_3) != 0 ){
                mConflict = conflictTypeV516MAMD;
            }

            // Same single copies list as types A and F.
            capaTypeG[0] = capaType_copies_1_99;

            // Type G media lists shrink with the sub type. Sub type 2 drops (12,2) and (11,2) from
            // the sub type 1 list, and sub type 3 also drops (8,2).
            if ((mType & SUB_TYPE_1) != 0 ){
                capaTypeG[1] = (isLtr)?capaTypeG_1_size_default_LTR:
                        capaTypeG_1_size_default_A4;
                capaTypeG[2] = capaTypeG_1_media;
            } else if ((mType & SUB_TYPE_2) != 0){
                capaTypeG[1] = (isLtr)?capaTypeG_2_size_default_LTR:
                        capaTypeG_2_size_default_A4;
                capaTypeG[2] = capaTypeG_2_media;
            } else if ((mType & SUB_TYPE_3) != 0){
                capaTypeG[1] = (isLtr)?capaTypeG_3_size_default_LTR:
                        capaTypeG_3_size_default_A4;
                capaTypeG[2] = capaTypeG_3_media;
            }

            // Slots 3 to 7 hold the same lists for all type G sub types.
            capaTypeG[3] = capaTypeG_magni_setting;
            capaTypeG[4] = capaTypeG_magni_fixed;
            capaTypeG[5] = capaTypeG_magni_value;
            // capaTypeG_thickness is capaTypeD_thickness, so type G gets the one-entry list.
            capaTypeG[6] = capaTypeG_thickness;
            capaTypeG[7] = capaTypeG_thickness_value;

            // Only sub type 3 gets the type C quality list; the else branch serves sub types 1 and
            // 2.
            if ((mType & SUB_TYPE_3) != 0 ){
                capaTypeG[8] = capaTypeG_quality_sub_type_3;
            } else {
                // capaTypeG_quality_sub_type_1_2 is capaTypeA_quality_sub_type_1_2_3_4_5_6_7_8_10
                // under another name.
                capaTypeG[8] = capaTypeG_quality_sub_type_1_2;
            }
            capaTypeG[9] = capaTypeG_print_type;
            capaTypeG[10] = capaTypeG_color;

        }else {
            throw new IllegalArgumentException("Unsupported model name");
        }
        // Types A, F and G share one static array, so this instance keeps its own copy of it.
        if ((mType & (TYPE_A | TYPE_F | TYPE_G)) != 0) {
            // Array clone copies the eleven slot references, not the lists they point to. mCapa
            // therefore keeps this instance's choices after a later constructor rewrites the
            // shared array, while the CLSSCopyElement lists themselves stay shared with the static
            // fields. It runs after every slot has been written, so the snapshot is complete.
            mCapa = capaTypeA.clone();
        }
    }

    /**
     * Looks the name up in each list in declaration order and returns the type bit ORed with the
     * sub-type bit of the first list that holds it. A name in TYPE_A_2_MODELS, for example, gives
     * TYPE_A | SUB_TYPE_2 = 1 | 256 = 257. It returns TYPE_UNSUPPORTED, -1, for null or for any
     * name in no list, after comparing it with every entry.
     */
    @VisibleForTesting
    public static int getType(String modelName) {

        // This value is never changed; every match returns from inside its loop, so reaching the
        // end means no list matched.
        int type = TYPE_UNSUPPORTED;

        // The list entry is the receiver of equals, so a null modelName compares unequal with
        // every entry instead of throwing NullPointerException.
        for(String model : TYPE_A_1_MODELS){
            if(model.equals(modelName)) {
                return TYPE_A | SUB_TYPE_1;
            }
        }
        for(String model : TYPE_A_2_MODELS){
            if(model.equals(modelName)) {
                return TYPE_A | SUB_TYPE_2;
            }
        }

        for(String model : TYPE_A_3_MODELS){
            if(model.equals(modelName)){
                return TYPE_A | SUB_TYPE_3;
            }
        }
        for(String model : TYPE_A_4_MODELS){
            if(model.equals(modelName)){
                return TYPE_A | SUB_TYPE_4;
            }
        }
        for(String model : TYPE_A_5_MODELS){
            if(model.equals(modelName)){
                return TYPE_A | SUB_TYPE_5;
            }
        }

        for(String model : TYPE_A_6_MODELS){
            if(model.equals(modelName)) {
                return TYPE_A | SUB_TYPE_6;
            }
        }
        for(String model : TYPE_A_7_MODELS){
            if(model.equals(modelName)) {
                return TYPE_A | SUB_TYPE_7;
            }
        }
        for(String model : TYPE_A_8_MODELS){
            if(model.equals(modelName)) {
                return TYPE_A | SUB_TYPE_8;
            }
        }
        for(String model : TYPE_A_9_MODELS){
            if(model.equals(modelName)) {
                return TYPE_A | SUB_TYPE_9;
            }
        }

        for(String model : TYPE_A_10_MODELS){
            if(model.equals(modelName)) {
                return TYPE_A | SUB_TYPE_10;
            }
        }

        for(String model : TYPE_A_11_MODELS){
            if(model.equals(modelName)) {
                return TYPE_A | SUB_TYPE_11;
            }
        }

        for(String model : TYPE_A_12_MODELS){
            if(model.equals(modelName)) {
                return TYPE_A | SUB_TYPE_12;
            }
        }

        // Types B and D come back without a sub-type bit.
        for(String model : TYPE_B_MODELS){
            if(model.equals(modelName)) {
                return TYPE_B;
            }
        }

        for(String model : TYPE_C_1_MODELS){
            if(model.equals(modelName)) {
                return TYPE_C | SUB_TYPE_1;
            }
        }

        for(String model : TYPE_C_2_MODELS){
            if(model.equals(modelName)) {
                return TYPE_C | SUB_TYPE_2;
            }
        }

        for(String model : TYPE_C_3_MODELS){
            if(model.equals(modelName)) {
                return TYPE_C | SUB_TYPE_3;
            }
        }

        for(String model : TYPE_D_MODELS){
            if(model.equals(modelName)) {
                return TYPE_D;
            }
        }

        // The type E, F and G lists come after every type A to D list, so a name shared with an
        // earlier list would resolve to the earlier type.
        for(String model : TYPE_E_1_MODELS){
            if(model.equals(modelName)) {
                return TYPE_E | SUB_TYPE_1;
            }
        }
        for(String model : TYPE_E_2_MODELS){
            if(model.equals(modelName)) {
                return TYPE_E | SUB_TYPE_2;
            }
        }
        for(String model : TYPE_F_1_MODELS){
            if(model.equals(modelName)) {
                return TYPE_F | SUB_TYPE_1;
            }
        }
        for(String model : TYPE_F_2_MODELS){
            if(model.equals(modelName)) {
                return TYPE_F | SUB_TYPE_2;
            }
        }
        for(String model : TYPE_F_3_MODELS){
            if(model.equals(modelName)) {
                return TYPE_F | SUB_TYPE_3;
            }
        }
        for(String model : TYPE_F_4_MODELS){
            if(model.equals(modelName)) {
                return TYPE_F | SUB_TYPE_4;
            }
        }
        for(String model : TYPE_F_5_MODELS){
            if(model.equals(modelName)) {
                return TYPE_F | SUB_TYPE_5;
            }
        }

        for(String model : TYPE_G_1_MODELS){
            if(model.equals(modelName)) {
                return TYPE_G | SUB_TYPE_1;
            }
        }
        for(String model : TYPE_G_2_MODELS){
            if(model.equals(modelName)) {
                return TYPE_G | SUB_TYPE_2;
            }
        }
        for(String model : TYPE_G_3_MODELS){
            if(model.equals(modelName)) {
                return TYPE_G | SUB_TYPE_3;
            }
        }

        // Still TYPE_UNSUPPORTED here, since no loop matched.
        return type;
    }

    /**
     * Uses the same lookup as the constructor without filling any table, so it returns true
     * exactly for the names the constructor accepts, and false for null.
     */
    public static boolean supportCopy(String modelName){

        int type = getType(modelName);

        // Only TYPE_UNSUPPORTED means unsupported; any other value, with or without a sub-type
        // bit, counts as supported.
        if(type == TYPE_UNSUPPORTED) return false;
        return true;
    }

    /**
     * <p>Get the default CLSSCopySettings</p>
     * @return the default CLSSCopySettings
     */
    public CLSSCopySettings getDefaultSettings() {
        // Builds from the table of this instance's type. Types A, F and G use the copy this
        // instance's constructor took of their shared array, so later constructors do not change
        // the result. Each call creates a new CLSSCopySettings.
        CLSSCopySettings settings = null;

        // Tests the type bits in the same order as the constructor; since only one type bit is
        // set, exactly one branch matches.
        if((mType & TYPE_A) != 0){
            settings = new CLSSCopySettings(mCapa);
        }else if((mType & TYPE_B) != 0){
            // Types B to E pass their static table itself, not a per-instance copy; its slots are
            // whatever the last constructor of the same type wrote.
            settings = new CLSSCopySettings(capaTypeB);
        }else if((mType & TYPE_C) != 0){
            settings = new CLSSCopySettings(capaTypeC);
        }else if((mType & TYPE_D) != 0){
            settings = new CLSSCopySettings(capaTypeD);
        }else if((mType & TYPE_E) != 0){
            settings = new CLSSCopySettings(capaTypeE);
        }else if((mType & TYPE_F) != 0){
            // mCapa for type F holds the same kind of snapshot as for type A, because capaTypeF is
            // the capaTypeA array.
            settings = new CLSSCopySettings(mCapa);
        }else if((mType & TYPE_G) != 0){
            settings = new CLSSCopySettings(mCapa);
        }else{
            return null;
        }

        // mCurrent now points at this new object; a later updateConflicts call replaces it with
        // whatever settings that call is given.
        mCurrent = settings;

        return settings;
    }

    /**
     * <p>Resolves the conflicts of the given settings with the conflict table of the model</p>
     * @param current Copy parameter settings
     * @return the updated settings, or null if the native check fails
     */
    public CLSSCopySettings updateConflicts(CLSSCopySettings current) throws CLSS_Exception{

        // Stays 0 when the type has no conflict list, which is what the native call then receives.
        int cnt=0;
        // The null check comes before mCurrent is assigned, so a null argument leaves mCurrent as
        // it was.
        if(current == null) {
            throw new IllegalArgumentException("current cannot be null");
        }

        // Reads the list chosen by the constructor; for type C this is null.
        CLSSCopyInfoConflict[] check_conflict = mConflict;

        // Assigned before the native call, so mCurrent holds the caller's object even when the
        // call returns a negative code or throws.
        mCurrent = current;

        // The catch covers only UnsatisfiedLinkError; other throwables from the native call
        // propagate unchanged.
        try {
            if (check_conflict != null) {
                cnt = check_conflict.length;
            }

            // The native routine receives the caller's own object and the static conflict array
            // itself, not copies.
            int ret = WrapperCLSSGetInfoCopySettings(current, check_conflict, cnt);
            // Only negative codes count as failure; zero and positive codes both fall through to
            // the return below.
            if (ret < 0) {
                return null;
            }
        } catch (UnsatisfiedLinkError error) {
            // UnsatisfiedLinkError is an Error, so it is wrapped in the checked CLSS_Exception
            // this method declares, with ERROR_STRING as its message.
            throw new CLSS_Exception(ERROR_STRING);
        }
        // Returns the same object that was passed in as current, since mCurrent was set to it
        // above; no new settings object is built.
        return mCurrent;
    }

    /*
     * Type A
     */
    private static final CLSSCopyInfoConflict conflictTypeA[] = {
            new CLSSCopyInfoConflict(2, 2, 8, 1),
            new CLSSCopyInfoConflict(2, 3, 8, 1),
            new CLSSCopyInfoConflict(2, 4, 8, 1),
            new CLSSCopyInfoConflict(2, 5, 8, 1),
            new CLSSCopyInfoConflict(2, 10, 8, 1),
            new CLSSCopyInfoConflict(2, 6, 8, 1),
            new CLSSCopyInfoConflict(2, 7, 8, 1),
            new CLSSCopyInfoConflict(2, 8, 8, 1),
            new CLSSCopyInfoConflict(2, 9, 8, 1),
            new CLSSCopyInfoConflict(2, 2, 8, 4),
            new CLSSCopyInfoConflict(2, 3, 8, 4),
            new CLSSCopyInfoConflict(2, 4, 8, 4),
            new CLSSCopyInfoConflict(2, 5, 8, 4),
            new CLSSCopyInfoConflict(2, 6, 8, 4),
            new CLSSCopyInfoConflict(2, 7, 8, 4),
            new CLSSCopyInfoConflict(2, 8, 8, 4),
            new CLSSCopyInfoConflict(2, 9, 8, 4),
            new CLSSCopyInfoConflict(1, 1, 2, 7),
            new CLSSCopyInfoConflict(1, 2, 2, 7),
            new CLSSCopyInfoConflict(1, 3, 2, 7),
            new CLSSCopyInfoConflict(1, 4, 2, 7),
            new CLSSCopyInfoConflict(1, 5, 2, 7),
            new CLSSCopyInfoConflict(1, 6, 2, 7),
            new CLSSCopyInfoConflict(1, 7, 2, 7),
            new CLSSCopyInfoConflict(1, 8, 2, 7),
            new CLSSCopyInfoConflict(1, 10, 2, 7),
            new CLSSCopyInfoConflict(1, 11, 2, 7),
            new CLSSCopyInfoConflict(1, 12, 2, 7),
            new CLSSCopyInfoConflict(1, 14, 2, 7),
            new CLSSCopyInfoConflict(1, 15, 2, 7),
            new CLSSCopyInfoConflict(1, 16, 2, 7),
            new CLSSCopyInfoConflict(1, 13, 2, 7),
            new CLSSCopyInfoConflict(1, 1, 2, 8),
            new CLSSCopyInfoConflict(1, 2, 2, 8),
            new CLSSCopyInfoConflict(1, 3, 2, 8),
            new CLSSCopyInfoConflict(1, 4, 2, 8),
            new CLSSCopyInfoConflict(1, 5, 2, 8),
            new CLSSCopyInfoConflict(1, 6, 2, 8),
            new CLSSCopyInfoConflict(1, 7, 2, 8),
            new CLSSCopyInfoConflict(1, 8, 2, 8),
            new CLSSCopyInfoConflict(1, 10, 2, 8),
            new CLSSCopyInfoConflict(1, 11, 2, 8),
            new CLSSCopyInfoConflict(1, 12, 2, 8),
            new CLSSCopyInfoConflict(1, 14, 2, 8),
            new CLSSCopyInfoConflict(1, 15, 2, 8),
            new CLSSCopyInfoConflict(1, 16, 2, 8),
            new CLSSCopyInfoConflict(1, 13, 2, 8),
            new CLSSCopyInfoConflict(3, 1, 4, 65534),
            new CLSSCopyInfoConflict(3, 3, 4, 65534),
            new CLSSCopyInfoConflict(3, 2, 5, 65534),
            new CLSSCopyInfoConflict(3, 3, 4, 65534),
            new CLSSCopyInfoConflict(6, 2, 7, 65534)
    };

    /**
     * Eleven slots, null until a type A, F or G constructor fills them. capaTypeF and capaTypeG
     * refer to this same array object, so all three types write here.
     */
    private static final CLSSCopyElement capaTypeA[][] = new CLSSCopyElement[11][];

    /**
     * One-entry list, also reached as capaType_copies_1_99 by types F and G.
     */
    private static final CLSSCopyElement capaTypeA_copies[] = {
            new CLSSCopyElement(1, 6)
    };

    /*
     * Sub type 1 is "MG7700 series","MG6900 series","MG6800 series","MG5700 series","TS5000 series"
     */
    private static final CLSSCopyElement capaTypeA_size_sub_type_1_default_LTR[] = {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(9, 2)
    };
    /**
     * Same entries as the sub type 1 LTR list; only the second arguments of the first two entries
     * are swapped.
     */
    private static final CLSSCopyElement capaTypeA_size_sub_type_1_default_A4[] = {
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(9, 2)
    };

    /*
     * Sub type 2 is "TS9000 series","TS8000 series","TS6000 series"
     * Sub type 3 is "XK70 series","TS9100 series","TS9180 series","XK50 series",
     *               "TS8100 series","TS8130 series","TS8180 series",
     *               "TS6100 series","TS6130 series","TS6180 series","TS5100 series"
     */
    private static final CLSSCopyElement capaTypeA_size_sub_type_2_3_default_LTR[] = {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };
    /**
     * A4 list for sub types 2 and 3: the entries of the LTR list above with the 6 moved from the
     * first-argument-1 entry to the first-argument-2 entry.
     */
    private static final CLSSCopyElement capaTypeA_size_sub_type_2_3_default_A4[] = {
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };

    /*
     * Sub type 4 is "TR8500 series","TR8530 series","TR8580 series","TR7500 series","TR7530 series"
     * Sub type 5 is "G4010 series"
     */
    private static final CLSSCopyElement capaTypeA_size_sub_type_4_5_default_LTR[] = {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };
    /**
     * A4 list for sub types 4 and 5, identical in content to capaTypeD_size_default_A4.
     */
    private static final CLSSCopyElement capaTypeA_size_sub_type_4_5_default_A4[] = {
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };

    /*
     * Sub type 6 is "TS9500 series","TR9530 series","TS9580 series"
     */
    private static final CLSSCopyElement capaTypeA_size_sub_type_6_default_LTR[] = {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(14, 2),
            new CLSSCopyElement(15, 2),
            new CLSSCopyElement(16, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };
    /**
     * A4 list for sub type 6; here the first-argument-2 and first-argument-1 entries are fourth
     * and fifth, not first and second.
     */
    private static final CLSSCopyElement capaTypeA_size_sub_type_6_default_A4[] = {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(14, 2),
            new CLSSCopyElement(15, 2),
            new CLSSCopyElement(16, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };

    /*
     * Sub type 7 is "TS8200 series","XK80 series","TS8230 series","TS8280 series",
     *               "TS6200 series","TS6230 series","TS6280 series"
     * Sub type 10 is "TS5300 series","TS5380 series","TS6300 series","TS6380 series",
     *                "TS7330 series","TS6330 series","TS8300 series","TS8380 series",
     *                "TS8330 series","XK60 series","TS5400 series","TS6400 series",
     *                "TS5350i series"
     */
    private static final CLSSCopyElement capaTypeA_size_sub_type_7_10_default_LTR[] = {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };
    /**
     * A4 list for sub types 7 and 10; its content matches capaTypeA_size_sub_type_9_default_A4.
     */
    private static final CLSSCopyElement capaTypeA_size_sub_type_7_10_default_A4[] = {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };

    /*
     * Sub type 8 is "TR4500 series","E4200 series"
     */
    private static final CLSSCopyElement capaTypeA_size_sub_type_8_default_LTR[] = {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(9, 2)
    };
    /**
     * A4 list for sub type 8, with (12,2) after (6,2) and no (11,2) entry.
     */
    private static final CLSSCopyElement capaTypeA_size_sub_type_8_default_A4[] = {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(9, 2)
    };

    /*
     * Sub type 9 is "G6000 series","G6080 series"
     */
    private static final CLSSCopyElement capaTypeA_size_sub_type_9_default_LTR[] = {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };
    /**
     * A4 list for sub type 9, the same entries as the sub type 7 and 10 A4 list.
     */
    private static final CLSSCopyElement capaTypeA_size_sub_type_9_default_A4[] = {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };

    /*
     * Sub type 11 is "G7000 series","G7080 series"
     */
    private static final CLSSCopyElement capaTypeA_size_sub_type_11_default_LTR[] = {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };
    /**
     * A4 list for sub type 11.
     */
    private static final CLSSCopyElement capaTypeA_size_sub_type_11_default_A4[] = {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };

    /*
     * Sub type 12 is "GM4000 series","GM4080 series"
     */
    private static final CLSSCopyElement capaTypeA_size_sub_type_12_default_LTR[] = {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };
    /**
     * A4 list for sub type 12; it lacks entries 3, 4, 7 and 8, which the other size lists from sub
     * type 6 on carry.
     */
    private static final CLSSCopyElement capaTypeA_size_sub_type_12_default_A4[] = {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };

    /*
     * Sub type 1 and sub type 2
     */
    private static final CLSSCopyElement capaTypeA_media_sub_type_1_2[] = {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(8, 2)
    };

    /*
     * Sub type 3 and sub type 4
     */
    private static final CLSSCopyElement capaTypeA_media_sub_type_3_4[] = {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(8, 2)
    };

    /*
     * Sub type 5 is "G4010 series"
     */
    private static final CLSSCopyElement capaTypeA_media_sub_type_5[] = {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(8, 2)
    };

    /*
     * Sub types 6, 7, 8, 9 and 11
     */
    private static final CLSSCopyElement capaTypeA_media_sub_type_6_7_8_9_11[] = {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(8, 2)
    };

    /*
     * Sub type 10
     */
    private static final CLSSCopyElement capaTypeA_media_sub_type_10[] = {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(10, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(8, 2)
    };

    /*
     * Sub type 12 is "GM4000 series","GM4080 series"
     */
    private static final CLSSCopyElement capaTypeA_media_sub_type_12[] = {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(7, 2)
    };

    /**
     * Shared by every type A sub type and, through capaTypeG_magni_setting and
     * capaTypeF_magni_setting, by types F and G.
     */
    private static final CLSSCopyElement capaTypeA_magni_setting[] = {
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(2, 6)
    };

    /*
     * Sub types 1 to 5
     */
    private static final CLSSCopyElement capaTypeA_magni_fixed_sub_type_1_2_3_4_5[] = {
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(7, 6),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(1, 2)
    };

    /*
     * Sub type 6 is "TS9500 series","TR9530 series","TS9580 series"
     */
    private static final CLSSCopyElement capaTypeA_magni_fixed_sub_type_6[] = {
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(10, 2),
            new CLSSCopyElement(7, 6),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(11, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(14, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(13, 2)
    };

    /*
     * Sub types 7 to 12
     */
    private static final CLSSCopyElement capaTypeA_magni_fixed_sub_type_7_8_9_10_11_12[] = {
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(10, 2),
            new CLSSCopyElement(7, 6),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(1, 2)
    };

    /**
     * One-entry list for slot 5 of all type A sub types.
     */
    private static final CLSSCopyElement capaTypeA_magni_value[] = {
            new CLSSCopyElement(1, 6)
    };

    /**
     * Two-entry thickness list; type F reuses it as capaTypeF_thickness.
     */
    private static final CLSSCopyElement capaTypeA_thickness[] = {
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(1, 6)
    };

    /**
     * Also reached as capaTypeG_thickness_value and, through that, as capaTypeF_thickness_value.
     */
    private static final CLSSCopyElement capaTypeA_thickness_value[] = {
            new CLSSCopyElement(1, 6)
    };

    /*
     * Sub types 1 to 8 and 10
     */
    private static final CLSSCopyElement capaTypeA_quality_sub_type_1_2_3_4_5_6_7_8_10[] = {
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2)
    };

    /*
     * Sub type 9 is "G6000 series","G6080 series"
     * Sub type 11 is "G7000 series","G7080 series"
     * Sub type 12 is "GM4000 series","GM4080 series"
     */
    private static final CLSSCopyElement capaTypeA_quality_sub_type_9_11_12[] = {
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(4, 2)
    };

    /**
     * Print-type list for all type A sub types; types F and G use the one-entry type C list
     * instead.
     */
    private static final CLSSCopyElement capaTypeA_print_type[] = {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2)
    };

    /*
     * Sub types 1 to 11
     */
    private static final CLSSCopyElement capaTypeA_color_1_2_3_4_5_6_7_8_9_10_11[] = {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2)
    };

    /*
     * Sub type 12 is "GM4000 series","GM4080 series"
     */
    private static final CLSSCopyElement capaTypeA_color_12[] = {
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(2, 6)
    };

    /*
     * Type B
     */
    private static final CLSSCopyInfoConflict conflictTypeB[] = {
            new CLSSCopyInfoConflict(2, 2, 8, 1),
            new CLSSCopyInfoConflict(1, 1, 2, 2),
            new CLSSCopyInfoConflict(1, 2, 2, 2),
            new CLSSCopyInfoConflict(1, 3, 2, 1),
            new CLSSCopyInfoConflict(1, 4, 2, 1),
            new CLSSCopyInfoConflict(2, 1, 3, 3),
            new CLSSCopyInfoConflict(2, 2, 4, 7)
    };

    /**
     * Eleven-slot table for type B, filled by each type B constructor and passed as-is by
     * getDefaultSettings.
     */
    private static final CLSSCopyElement capaTypeB[][] = new CLSSCopyElement[11][];

    /**
     * Same single entry as capaTypeA_copies, held in a separate array.
     */
    private static final CLSSCopyElement capaTypeB_copies[] = {
            new CLSSCopyElement(1, 6)
    };
    /**
     * Four-entry size list for LTR; the A4 list below swaps the second arguments of its first two
     * entries.
     */
    private static final CLSSCopyElement capaTypeB_size_default_LTR[] = {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(4, 2)
    };
    private static final CLSSCopyElement capaTypeB_size_default_A4[] = {
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(4, 2)
    };
    private static final CLSSCopyElement capaTypeB_media[] = {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2)
    };
    /**
     * Same entries as capaTypeE_magni_setting, in a separate array.
     */
    private static final CLSSCopyElement capaTypeB_magni_setting[] = {
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(2, 6)
    };
    /**
     * One-entry list; types C and E hold the same entry in their own arrays.
     */
    private static final CLSSCopyElement capaTypeB_magni_fixed[] = {
            new CLSSCopyElement(7, 6)
    };
    /**
     * These three are null, not empty arrays, and go straight into slots 5 to 7 of the type B
     * table.
     */
    private static final CLSSCopyElement capaTypeB_magni_value[] = null;
    private static final CLSSCopyElement capaTypeB_thickness[] = null;
    private static final CLSSCopyElement capaTypeB_thickness_value[] = null;
    /**
     * Also used for type F sub type 1 through capaType_quality_normal_draft.
     */
    private static final CLSSCopyElement capaTypeB_quality[] = {
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2)
    };
    private static final CLSSCopyElement capaTypeB_print_type[] = {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2)
    };
    private static final CLSSCopyElement capaTypeB_color[] = {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2)
    };

    /*
     * Type C
     */
    private static final CLSSCopyElement capaTypeC[][] = new CLSSCopyElement[11][];

    /**
     * Copies list for type C sub type 1; the two below differ only in their first argument.
     */
    private static final CLSSCopyElement capaTypeC_copies_sub_type_1[] = {
            new CLSSCopyElement(1, 6)
    };
    private static final CLSSCopyElement capaTypeC_copies_sub_type_2[] = {
            new CLSSCopyElement(2, 6)
    };
    private static final CLSSCopyElement capaTypeC_copies_sub_type_3[] = {
            new CLSSCopyElement(3, 6)
    };
    /**
     * Two-entry size lists shared by all three type C sub types.
     */
    private static final CLSSCopyElement capaTypeC_size_default_LTR[] = {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2)
    };
    private static final CLSSCopyElement capaTypeC_size_default_A4[] = {
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(2, 6)
    };
    /**
     * One-entry media list.
     */
    private static final CLSSCopyElement capaTypeC_media[] = {
            new CLSSCopyElement(1, 6)
    };
    /**
     * One-entry magni-setting list holding only the (2,6) entry that the type B and E lists also
     * carry.
     */
    private static final CLSSCopyElement capaTypeC_magni_setting[] = {
            new CLSSCopyElement(2, 6)
    };
    private static final CLSSCopyElement capaTypeC_magni_fixed[] = {
            new CLSSCopyElement(7, 6)
    };
    /**
     * Null like the matching type B and type E fields, so slots 5 to 7 of the type C table hold
     * null.
     */
    private static final CLSSCopyElement capaTypeC_magni_value[] = null;
    private static final CLSSCopyElement capaTypeC_thickness[] = null;
    private static final CLSSCopyElement capaTypeC_thickness_value[] = null;
    /**
     * Same entries as capaTypeB_quality and capaTypeE_quality; type G sub type 3 uses this array
     * through capaTypeG_quality_sub_type_3.
     */
    private static final CLSSCopyElement capaTypeC_quality[] = {
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2)
    };
    /**
     * One-entry list, also reached as capaTypeG_print_type and capaTypeF_print_type.
     */
    private static final CLSSCopyElement capaTypeC_print_type[] = {
            new CLSSCopyElement(1, 6)
    };
    private static final CLSSCopyElement capaTypeC_color[] = {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2)
    };

    /*
     * Type D
     */
    private static final CLSSCopyInfoConflict conflictTypeD[] = {
            new CLSSCopyInfoConflict(2, 2, 8, 1),
            new CLSSCopyInfoConflict(2, 4, 8, 1),
            new CLSSCopyInfoConflict(2, 5, 8, 1),
            new CLSSCopyInfoConflict(2, 6, 8, 1),
            new CLSSCopyInfoConflict(2, 7, 8, 1),
            new CLSSCopyInfoConflict(2, 8, 8, 1),
            new CLSSCopyInfoConflict(1, 1, 2, 7),
            new CLSSCopyInfoConflict(1, 2, 2, 7),
            new CLSSCopyInfoConflict(1, 3, 2, 7),
            new CLSSCopyInfoConflict(1, 4, 2, 7),
            new CLSSCopyInfoConflict(1, 5, 2, 7),
            new CLSSCopyInfoConflict(1, 6, 2, 7),
            new CLSSCopyInfoConflict(1, 7, 2, 7),
            new CLSSCopyInfoConflict(1, 8, 2, 7),
            new CLSSCopyInfoConflict(1, 10, 2, 7),
            new CLSSCopyInfoConflict(1, 11, 2, 7),
            new CLSSCopyInfoConflict(1, 12, 2, 7),
            new CLSSCopyInfoConflict(1, 1, 2, 8),
            new CLSSCopyInfoConflict(1, 2, 2, 8),
            new CLSSCopyInfoConflict(1, 3, 2, 8),
            new CLSSCopyInfoConflict(1, 4, 2, 8),
            new CLSSCopyInfoConflict(1, 5, 2, 8),
            new CLSSCopyInfoConflict(1, 6, 2, 8),
            new CLSSCopyInfoConflict(1, 7, 2, 8),
            new CLSSCopyInfoConflict(1, 8, 2, 8),
            new CLSSCopyInfoConflict(1, 10, 2, 8),
            new CLSSCopyInfoConflict(1, 11, 2, 8),
            new CLSSCopyInfoConflict(1, 12, 2, 8),
            new CLSSCopyInfoConflict(3, 1, 4, 65534),
            new CLSSCopyInfoConflict(3, 2, 5, 65534)
    };

    /**
     * Eleven-slot table for type D, passed as-is by getDefaultSettings.
     */
    private static final CLSSCopyElement capaTypeD[][] = new CLSSCopyElement[11][];

    private static final CLSSCopyElement capaTypeD_copies[] = {
            new CLSSCopyElement(1, 6)
    };
    /**
     * Same entries as the type A sub type 4 and 5 LTR size list.
     */
    private static final CLSSCopyElement capaTypeD_size_default_LTR[] = {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };
    private static final CLSSCopyElement capaTypeD_size_default_A4[] = {
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };
    /**
     * Seven-entry media list matching capaTypeA_media_sub_type_5.
     */
    private static final CLSSCopyElement capaTypeD_media[] = {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(8, 2)
    };
    private static final CLSSCopyElement capaTypeD_magni_setting[] = {
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(2, 6)
    };
    private static final CLSSCopyElement capaTypeD_magni_fixed[] = {
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(7, 6),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(1, 2)
    };
    /**
     * Unlike types B, C and E, type D fills slots 5 to 7 with one-entry lists instead of null.
     */
    private static final CLSSCopyElement capaTypeD_magni_value[] = {
            new CLSSCopyElement(1, 6)
    };
    private static final CLSSCopyElement capaTypeD_thickness[] = {
            new CLSSCopyElement(1, 6)
    };
    private static final CLSSCopyElement capaTypeD_thickness_value[] = {
            new CLSSCopyElement(1, 6)
    };
    /**
     * Same entries as capaTypeA_quality_sub_type_1_2_3_4_5_6_7_8_10.
     */
    private static final CLSSCopyElement capaTypeD_quality[] = {
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2)
    };
    private static final CLSSCopyElement capaTypeD_print_type[] = {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2)
    };
    private static final CLSSCopyElement capaTypeD_color[] = {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2)
    };

    /*
     * Type E
     */
    private static final CLSSCopyInfoConflict conflictTypeE[] = {
            new CLSSCopyInfoConflict(1, 1, 2, 7),
            new CLSSCopyInfoConflict(1, 2, 2, 7),
            new CLSSCopyInfoConflict(1, 3, 2, 7),
            new CLSSCopyInfoConflict(1, 4, 2, 7),
            new CLSSCopyInfoConflict(1, 5, 2, 7),
            new CLSSCopyInfoConflict(1, 6, 2, 7),
            new CLSSCopyInfoConflict(1, 7, 2, 7),
            new CLSSCopyInfoConflict(1, 8, 2, 7),
            new CLSSCopyInfoConflict(1, 10, 2, 7),
            new CLSSCopyInfoConflict(1, 13, 2, 7),
            new CLSSCopyInfoConflict(1, 3, 2, 1),
            new CLSSCopyInfoConflict(1, 4, 2, 1),
            new CLSSCopyInfoConflict(1, 8, 2, 1),
            new CLSSCopyInfoConflict(1, 7, 2, 1),
            new CLSSCopyInfoConflict(1, 9, 2, 1),
            new CLSSCopyInfoConflict(1, 13, 2, 1),
            new CLSSCopyInfoConflict(1, 1, 2, 2),
            new CLSSCopyInfoConflict(1, 2, 2, 2),
            new CLSSCopyInfoConflict(1, 5, 2, 2),
            new CLSSCopyInfoConflict(1, 6, 2, 2),
            new CLSSCopyInfoConflict(1, 9, 2, 2),
            new CLSSCopyInfoConflict(1, 3, 8, 1),
            new CLSSCopyInfoConflict(1, 4, 8, 1),
            new CLSSCopyInfoConflict(1, 8, 8, 1),
            new CLSSCopyInfoConflict(1, 7, 8, 1),
            new CLSSCopyInfoConflict(1, 9, 8, 1),
            new CLSSCopyInfoConflict(1, 13, 8, 1),
            new CLSSCopyInfoConflict(1, 1, 3, 3),
            new CLSSCopyInfoConflict(1, 2, 3, 3),
            new CLSSCopyInfoConflict(1, 5, 3, 3),
            new CLSSCopyInfoConflict(1, 6, 3, 3),
            new CLSSCopyInfoConflict(1, 3, 4, 7),
            new CLSSCopyInfoConflict(1, 4, 4, 7),
            new CLSSCopyInfoConflict(1, 8, 4, 7),
            new CLSSCopyInfoConflict(1, 7, 4, 7),
            new CLSSCopyInfoConflict(1, 9, 4, 7),
            new CLSSCopyInfoConflict(1, 13, 4, 7)
    };

    /**
     * Eleven-slot table for type E, passed as-is by getDefaultSettings.
     */
    private static final CLSSCopyElement capaTypeE[][] = new CLSSCopyElement[11][];

    /**
     * Single entry with first argument 3, unlike the first-argument-1 copies lists of types A, B,
     * D, F and G.
     */
    private static final CLSSCopyElement capaTypeE_copies[] = {
            new CLSSCopyElement(3, 6)
    };
    /**
     * Sub type 1 LTR list; the sub type 1 lists begin with the first-argument-1 and
     * first-argument-2 entries and end with (13,2).
     */
    private static final CLSSCopyElement capaTypeE_1_size_default_LTR[] = {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(13, 2)
    };
    private static final CLSSCopyElement capaTypeE_1_size_default_A4[] = {
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(13, 2)
    };
    /**
     * The sub type 2 lists hold the same ten entries as the sub type 1 lists in a different order,
     * starting with (5,2),(6,2).
     */
    private static final CLSSCopyElement capaTypeE_2_size_default_LTR[] = {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(13, 2),
            new CLSSCopyElement(9, 2)
    };
    private static final CLSSCopyElement capaTypeE_2_size_default_A4[] = {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(13, 2),
            new CLSSCopyElement(9, 2)
    };
    /**
     * Three-entry list, also the media list of type F sub type 1 through capaTypeF_1_media.
     */
    private static final CLSSCopyElement capaTypeE_media[] = {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(7, 2)
    };
    private static final CLSSCopyElement capaTypeE_magni_setting[] = {
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(2, 6)
    };
    private static final CLSSCopyElement capaTypeE_magni_fixed[] = {
            new CLSSCopyElement(7, 6)
    };
    /**
     * Null, as for types B and C, leaving slots 5 to 7 of the type E table null.
     */
    private static final CLSSCopyElement capaTypeE_magni_value[] = null;
    private static final CLSSCopyElement capaTypeE_thickness[] = null;
    private static final CLSSCopyElement capaTypeE_thickness_value[] = null;
    /**
     * Same entries as capaTypeB_quality.
     */
    private static final CLSSCopyElement capaTypeE_quality[] = {
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2)
    };
    private static final CLSSCopyElement capaTypeE_print_type[] = {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2)
    };
    private static final CLSSCopyElement capaTypeE_color[] = {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2)
    };

    /*
     * Type F (shares its capability table with type A)
     */
    private static final CLSSCopyElement capaTypeF[][] = capaTypeA;

    /**
     * Same array as capaTypeA_copies; types F and G put it in slot 0.
     */
    private static final CLSSCopyElement capaType_copies_1_99[] = capaTypeA_copies;

    /**
     * Same array as capaTypeE_media; used only by type F sub type 1.
     */
    private static final CLSSCopyElement capaTypeF_1_media[] = capaTypeE_media;

    /**
     * Used by type F sub types 2 and 3: the entries of capaTypeA_media_sub_type_10 followed by
     * (12,2) and (11,2).
     */
    private static final CLSSCopyElement capaTypeF_2_media[] = {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(10, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(11, 2)
    };

    /**
     * Used by type F sub type 4: capaTypeF_2_media without its (3,2) and (10,2) entries, holding
     * the same entries as capaTypeG_1_media.
     */
    private static final CLSSCopyElement capaTypeF_3_media[] = {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(11, 2)
    };

    /**
     * Used by type F sub type 5: capaTypeF_3_media with (13,2) inserted after (6,2).
     */
    private static final CLSSCopyElement capaTypeF_4_media[] = {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(13, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(11, 2)
    };

    /*
     * Type G (shares its capability table with type F)
     */
    private static final CLSSCopyElement capaTypeG[][] = capaTypeF;

    /**
     * These fields are second names for arrays declared above, so one array object sits in the
     * tables of several types. Java rejects an initializer that reads a static field by simple
     * name above its declaration, so each alias has to stay below its source.
     */
    private static final CLSSCopyElement capaTypeG_magni_setting[] = capaTypeA_magni_setting;
    /**
     * Types F and G share the type A sub type 7 to 12 magni-fixed list.
     */
    private static final CLSSCopyElement capaTypeG_magni_fixed[] = capaTypeA_magni_fixed_sub_type_7_8_9_10_11_12;
    /**
     * Its own array, with the same single entry as capaTypeA_magni_value.
     */
    private static final CLSSCopyElement capaTypeG_magni_value[] = {
            new CLSSCopyElement(1, 6)
    };
    /**
     * One-entry type D thickness list; type F uses the two-entry type A list instead.
     */
    private static final CLSSCopyElement capaTypeG_thickness[] = capaTypeD_thickness;
    private static final CLSSCopyElement capaTypeG_thickness_value[] = capaTypeA_thickness_value;
    private static final CLSSCopyElement capaTypeG_color[] = capaTypeA_color_1_2_3_4_5_6_7_8_9_10_11;
    private static final CLSSCopyElement capaTypeG_print_type[] = capaTypeC_print_type;
    /**
     * Used for type G sub types 1 and 2, and by type F sub types 2 and 3 through
     * capaType_quality_fine_normal_draft.
     */
    private static final CLSSCopyElement capaTypeG_quality_sub_type_1_2[] = capaTypeA_quality_sub_type_1_2_3_4_5_6_7_8_10;
    /**
     * Used only for type G sub type 3.
     */
    private static final CLSSCopyElement capaTypeG_quality_sub_type_3[] = capaTypeC_quality;

    /**
     * Sub type 1 media list, with the same entries as capaTypeF_3_media.
     */
    private static final CLSSCopyElement capaTypeG_1_media[] = {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(11, 2)
    };
    /**
     * Sub type 1 size list, with the same entries as the type F sub type 4 and 5 lists, including
     * 18 and 17.
     */
    private static final CLSSCopyElement capaTypeG_1_size_default_LTR[] = {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(18, 2),
            new CLSSCopyElement(17, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(13, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };
    private static final CLSSCopyElement capaTypeG_1_size_default_A4[] = {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(18, 2),
            new CLSSCopyElement(17, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(13, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };

    /**
     * Sub type 2 media: the sub type 1 list without (12,2) and (11,2).
     */
    private static final CLSSCopyElement capaTypeG_2_media[] = {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(8, 2)
    };
    /**
     * Same entries as capaTypeF_1_size_default_LTR and capaTypeE_2_size_default_LTR.
     */
    private static final CLSSCopyElement capaTypeG_2_size_default_LTR[] = {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(13, 2),
            new CLSSCopyElement(9, 2)
    };
    private static final CLSSCopyElement capaTypeG_2_size_default_A4[] = {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(13, 2),
            new CLSSCopyElement(9, 2)
    };

    /**
     * Sub type 3 media: the sub type 2 list without (8,2).
     */
    private static final CLSSCopyElement capaTypeG_3_media[] = {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(7, 2)
    };
    /**
     * Sub type 3 size: the sub type 1 list without (18,2) and (11,2).
     */
    private static final CLSSCopyElement capaTypeG_3_size_default_LTR[] = {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(17, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(13, 2),
            new CLSSCopyElement(9, 2)
    };
    private static final CLSSCopyElement capaTypeG_3_size_default_A4[] = {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(17, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(13, 2),
            new CLSSCopyElement(9, 2)
    };

    /*
     * Type F capabilities
     */
    private static final CLSSCopyElement capaTypeF_magni_setting[] = capaTypeG_magni_setting;
    /**
     * Both type F magni lists reach the type A arrays through the type G aliases, which is why
     * they sit below capaTypeG_magni_setting and capaTypeG_magni_fixed.
     */
    private static final CLSSCopyElement capaTypeF_magni_fixed[] = capaTypeG_magni_fixed;
    /**
     * Its own array with the same single entry as capaTypeG_magni_value.
     */
    private static final CLSSCopyElement capaTypeF_magni_value[] = {
            new CLSSCopyElement(1, 6)
    };

    /**
     * Sub type 1 size list, with the same entries as capaTypeE_2_size_default_LTR.
     */
    private static final CLSSCopyElement capaTypeF_1_size_default_LTR[] = {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(13, 2),
            new CLSSCopyElement(9, 2)
    };
    private static final CLSSCopyElement capaTypeF_1_size_default_A4[] = {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(13, 2),
            new CLSSCopyElement(9, 2)
    };
    /**
     * Sub type 2 size list: the sub type 3 list with (12,2) after (6,2).
     */
    private static final CLSSCopyElement capaTypeF_2_size_default_LTR[] = {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(13, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };
    private static final CLSSCopyElement capaTypeF_2_size_default_A4[] = {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(13, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };
    /**
     * Sub type 3 size list: the sub type 1 list with (11,2) appended.
     */
    private static final CLSSCopyElement capaTypeF_3_size_default_LTR[] = {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(13, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };
    private static final CLSSCopyElement capaTypeF_3_size_default_A4[] = {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(13, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };
    /**
     * Sub type 4 size list: the sub type 3 list with (18,2) and (17,2) after the first-argument-1
     * entry; sub type 5 holds the same entries.
     */
    private static final CLSSCopyElement capaTypeF_4_size_default_LTR[] = {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(18, 2),
            new CLSSCopyElement(17, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(13, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };
    private static final CLSSCopyElement capaTypeF_4_size_default_A4[] = {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(18, 2),
            new CLSSCopyElement(17, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(13, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };
    /**
     * Sub type 5 lists repeat the sub type 4 entries in separate arrays.
     */
    private static final CLSSCopyElement capaTypeF_5_size_default_LTR[] = {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(18, 2),
            new CLSSCopyElement(17, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(13, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };
    private static final CLSSCopyElement capaTypeF_5_size_default_A4[] = {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(18, 2),
            new CLSSCopyElement(17, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(13, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };

    /**
     * Two-entry type A list, unlike the one-entry list of type G.
     */
    private static final CLSSCopyElement capaTypeF_thickness[] = capaTypeA_thickness;
    /**
     * Resolves through capaTypeG_thickness_value to capaTypeA_thickness_value.
     */
    private static final CLSSCopyElement capaTypeF_thickness_value[] = capaTypeG_thickness_value;

    /**
     * Same array as capaTypeB_quality; used for type F sub type 1.
     */
    private static final CLSSCopyElement capaType_quality_normal_draft[] = capaTypeB_quality;
    /**
     * Used for type F sub types 2 and 3; same array as the type A sub type 1 to 8 and 10 quality
     * list.
     */
    private static final CLSSCopyElement capaType_quality_fine_normal_draft[] = capaTypeG_quality_sub_type_1_2;
    /**
     * Used for type F sub type 4; same array as capaTypeA_quality_sub_type_9_11_12.
     */
    private static final CLSSCopyElement capaType_quality_fine_normal_economy[] = capaTypeA_quality_sub_type_9_11_12;
    /**
     * Used only for type F sub type 5; it holds the first two entries of the type A quality lists.
     */
    private static final CLSSCopyElement capaType_quality_fine_normal[] = {
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(2, 6)
    };

    /**
     * Resolves to capaTypeA_color_1_2_3_4_5_6_7_8_9_10_11.
     */
    private static final CLSSCopyElement capaTypeF_color[] = capaTypeG_color;
    /**
     * Resolves to capaTypeC_print_type, the one-entry list.
     */
    private static final CLSSCopyElement capaTypeF_print_type[] = capaTypeG_print_type;

    /*
     * Type F conflicts
     */
    private static final CLSSCopyInfoConflict conflictTypeUxmal[] = {
            new CLSSCopyInfoConflict(2, 2, 8, 1),
            new CLSSCopyInfoConflict(2, 7, 8, 1),
            new CLSSCopyInfoConflict(1, 3, 2, 1),
            new CLSSCopyInfoConflict(1, 4, 2, 1),
            new CLSSCopyInfoConflict(1, 7, 2, 1),
            new CLSSCopyInfoConflict(1, 8, 2, 1),
            new CLSSCopyInfoConflict(1, 13, 2, 1),
            new CLSSCopyInfoConflict(1, 9, 2, 1),
            new CLSSCopyInfoConflict(1, 1, 2, 2),
            new CLSSCopyInfoConflict(1, 2, 2, 2),
            new CLSSCopyInfoConflict(1, 5, 2, 2),
            new CLSSCopyInfoConflict(1, 6, 2, 2),
            new CLSSCopyInfoConflict(1, 9, 2, 2),
            new CLSSCopyInfoConflict(1, 1, 2, 7),
            new CLSSCopyInfoConflict(1, 2, 2, 7),
            new CLSSCopyInfoConflict(1, 3, 2, 7),
            new CLSSCopyInfoConflict(1, 4, 2, 7),
            new CLSSCopyInfoConflict(1, 5, 2, 7),
            new CLSSCopyInfoConflict(1, 6, 2, 7),
            new CLSSCopyInfoConflict(1, 7, 2, 7),
            new CLSSCopyInfoConflict(1, 8, 2, 7),
            new CLSSCopyInfoConflict(1, 13, 2, 7)
    };

    /**
     * Type F sub type 2 conflicts. It begins with the same fourteen entries as conflictTypeFlint
     * and differs only in also listing (1,12,2,7) and (1,12,2,8).
     */
    private static final CLSSCopyInfoConflict conflictTypeFes[] = {
            new CLSSCopyInfoConflict(2, 10, 8, 2),
            new CLSSCopyInfoConflict(2, 12, 8, 2),
            new CLSSCopyInfoConflict(2, 11, 8, 2),
            new CLSSCopyInfoConflict(2, 3, 8, 1),
            new CLSSCopyInfoConflict(2, 9, 8, 1),
            new CLSSCopyInfoConflict(2, 4, 8, 1),
            new CLSSCopyInfoConflict(2, 6, 8, 1),
            new CLSSCopyInfoConflict(2, 2, 8, 1),
            new CLSSCopyInfoConflict(2, 5, 8, 1),
            new CLSSCopyInfoConflict(2, 10, 8, 1),
            new CLSSCopyInfoConflict(2, 7, 8, 1),
            new CLSSCopyInfoConflict(2, 8, 8, 1),
            new CLSSCopyInfoConflict(2, 12, 8, 1),
            new CLSSCopyInfoConflict(2, 11, 8, 1),
            new CLSSCopyInfoConflict(1, 1, 2, 7),
            new CLSSCopyInfoConflict(1, 2, 2, 7),
            new CLSSCopyInfoConflict(1, 3, 2, 7),
            new CLSSCopyInfoConflict(1, 4, 2, 7),
            new CLSSCopyInfoConflict(1, 5, 2, 7),
            new CLSSCopyInfoConflict(1, 6, 2, 7),
            new CLSSCopyInfoConflict(1, 7, 2, 7),
            new CLSSCopyInfoConflict(1, 8, 2, 7),
            new CLSSCopyInfoConflict(1, 13, 2, 7),
            new CLSSCopyInfoConflict(1, 12, 2, 7),
            new CLSSCopyInfoConflict(1, 11, 2, 7),
            new CLSSCopyInfoConflict(1, 1, 2, 8),
            new CLSSCopyInfoConflict(1, 2, 2, 8),
            new CLSSCopyInfoConflict(1, 3, 2, 8),
            new CLSSCopyInfoConflict(1, 4, 2, 8),
            new CLSSCopyInfoConflict(1, 5, 2, 8),
            new CLSSCopyInfoConflict(1, 6, 2, 8),
            new CLSSCopyInfoConflict(1, 7, 2, 8),
            new CLSSCopyInfoConflict(1, 8, 2, 8),
            new CLSSCopyInfoConflict(1, 13, 2, 8),
            new CLSSCopyInfoConflict(1, 12, 2, 8),
            new CLSSCopyInfoConflict(1, 11, 2, 8)
    };

    /**
     * Type F sub type 3 conflicts: conflictTypeFes without (1,12,2,7) and (1,12,2,8).
     */
    private static final CLSSCopyInfoConflict conflictTypeFlint[] = {
            new CLSSCopyInfoConflict(2, 10, 8, 2),
            new CLSSCopyInfoConflict(2, 12, 8, 2),
            new CLSSCopyInfoConflict(2, 11, 8, 2),
            new CLSSCopyInfoConflict(2, 3, 8, 1),
            new CLSSCopyInfoConflict(2, 9, 8, 1),
            new CLSSCopyInfoConflict(2, 4, 8, 1),
            new CLSSCopyInfoConflict(2, 6, 8, 1),
            new CLSSCopyInfoConflict(2, 2, 8, 1),
            new CLSSCopyInfoConflict(2, 5, 8, 1),
            new CLSSCopyInfoConflict(2, 10, 8, 1),
            new CLSSCopyInfoConflict(2, 7, 8, 1),
            new CLSSCopyInfoConflict(2, 8, 8, 1),
            new CLSSCopyInfoConflict(2, 12, 8, 1),
            new CLSSCopyInfoConflict(2, 11, 8, 1),
            new CLSSCopyInfoConflict(1, 1, 2, 7),
            new CLSSCopyInfoConflict(1, 2, 2, 7),
            new CLSSCopyInfoConflict(1, 3, 2, 7),
            new CLSSCopyInfoConflict(1, 4, 2, 7),
            new CLSSCopyInfoConflict(1, 5, 2, 7),
            new CLSSCopyInfoConflict(1, 6, 2, 7),
            new CLSSCopyInfoConflict(1, 7, 2, 7),
            new CLSSCopyInfoConflict(1, 8, 2, 7),
            new CLSSCopyInfoConflict(1, 13, 2, 7),
            new CLSSCopyInfoConflict(1, 11, 2, 7),
            new CLSSCopyInfoConflict(1, 1, 2, 8),
            new CLSSCopyInfoConflict(1, 2, 2, 8),
            new CLSSCopyInfoConflict(1, 3, 2, 8),
            new CLSSCopyInfoConflict(1, 4, 2, 8),
            new CLSSCopyInfoConflict(1, 5, 2, 8),
            new CLSSCopyInfoConflict(1, 6, 2, 8),
            new CLSSCopyInfoConflict(1, 7, 2, 8),
            new CLSSCopyInfoConflict(1, 8, 2, 8),
            new CLSSCopyInfoConflict(1, 13, 2, 8),
            new CLSSCopyInfoConflict(1, 11, 2, 8)
    };

    /**
     * Type F sub type 4 conflicts, including entries with 18 and 17 as second argument before the
     * fourth argument 7 and 8.
     */
    private static final CLSSCopyInfoConflict conflictTypeEluru[] = {
            new CLSSCopyInfoConflict(2, 12, 8, 2),
            new CLSSCopyInfoConflict(2, 11, 8, 2),
            new CLSSCopyInfoConflict(2, 9, 8, 4),
            new CLSSCopyInfoConflict(2, 4, 8, 4),
            new CLSSCopyInfoConflict(2, 6, 8, 4),
            new CLSSCopyInfoConflict(2, 2, 8, 4),
            new CLSSCopyInfoConflict(2, 5, 8, 4),
            new CLSSCopyInfoConflict(2, 7, 8, 4),
            new CLSSCopyInfoConflict(2, 8, 8, 4),
            new CLSSCopyInfoConflict(2, 12, 8, 4),
            new CLSSCopyInfoConflict(2, 11, 8, 4),
            new CLSSCopyInfoConflict(1, 1, 2, 7),
            new CLSSCopyInfoConflict(1, 2, 2, 7),
            new CLSSCopyInfoConflict(1, 3, 2, 7),
            new CLSSCopyInfoConflict(1, 4, 2, 7),
            new CLSSCopyInfoConflict(1, 5, 2, 7),
            new CLSSCopyInfoConflict(1, 6, 2, 7),
            new CLSSCopyInfoConflict(1, 7, 2, 7),
            new CLSSCopyInfoConflict(1, 8, 2, 7),
            new CLSSCopyInfoConflict(1, 13, 2, 7),
            new CLSSCopyInfoConflict(1, 11, 2, 7),
            new CLSSCopyInfoConflict(1, 18, 2, 7),
            new CLSSCopyInfoConflict(1, 17, 2, 7),
            new CLSSCopyInfoConflict(1, 1, 2, 8),
            new CLSSCopyInfoConflict(1, 2, 2, 8),
            new CLSSCopyInfoConflict(1, 3, 2, 8),
            new CLSSCopyInfoConflict(1, 4, 2, 8),
            new CLSSCopyInfoConflict(1, 5, 2, 8),
            new CLSSCopyInfoConflict(1, 6, 2, 8),
            new CLSSCopyInfoConflict(1, 7, 2, 8),
            new CLSSCopyInfoConflict(1, 8, 2, 8),
            new CLSSCopyInfoConflict(1, 13, 2, 8),
            new CLSSCopyInfoConflict(1, 11, 2, 8),
            new CLSSCopyInfoConflict(1, 18, 2, 8),
            new CLSSCopyInfoConflict(1, 17, 2, 8)
    };

    /**
     * Type F sub type 5 conflicts. It is the only type F list holding (2,13,8,4), and compared
     * with conflictTypeEluru it has no (1,17,2,7) or (1,17,2,8).
     */
    private static final CLSSCopyInfoConflict conflictTypeDelhi[] = {
            new CLSSCopyInfoConflict(2, 12, 8, 2),
            new CLSSCopyInfoConflict(2, 11, 8, 2),
            new CLSSCopyInfoConflict(2, 9, 8, 4),
            new CLSSCopyInfoConflict(2, 4, 8, 4),
            new CLSSCopyInfoConflict(2, 6, 8, 4),
            new CLSSCopyInfoConflict(2, 2, 8, 4),
            new CLSSCopyInfoConflict(2, 5, 8, 4),
            new CLSSCopyInfoConflict(2, 7, 8, 4),
            new CLSSCopyInfoConflict(2, 8, 8, 4),
            new CLSSCopyInfoConflict(2, 12, 8, 4),
            new CLSSCopyInfoConflict(2, 11, 8, 4),
            new CLSSCopyInfoConflict(2, 13, 8, 4),
            new CLSSCopyInfoConflict(1, 1, 2, 7),
            new CLSSCopyInfoConflict(1, 2, 2, 7),
            new CLSSCopyInfoConflict(1, 3, 2, 7),
            new CLSSCopyInfoConflict(1, 4, 2, 7),
            new CLSSCopyInfoConflict(1, 5, 2, 7),
            new CLSSCopyInfoConflict(1, 6, 2, 7),
            new CLSSCopyInfoConflict(1, 7, 2, 7),
            new CLSSCopyInfoConflict(1, 8, 2, 7),
            new CLSSCopyInfoConflict(1, 13, 2, 7),
            new CLSSCopyInfoConflict(1, 11, 2, 7),
            new CLSSCopyInfoConflict(1, 18, 2, 7),
            new CLSSCopyInfoConflict(1, 1, 2, 8),
            new CLSSCopyInfoConflict(1, 2, 2, 8),
            new CLSSCopyInfoConflict(1, 3, 2, 8),
            new CLSSCopyInfoConflict(1, 4, 2, 8),
            new CLSSCopyInfoConflict(1, 5, 2, 8),
            new CLSSCopyInfoConflict(1, 6, 2, 8),
            new CLSSCopyInfoConflict(1, 7, 2, 8),
            new CLSSCopyInfoConflict(1, 8, 2, 8),
            new CLSSCopyInfoConflict(1, 13, 2, 8),
            new CLSSCopyInfoConflict(1, 11, 2, 8),
            new CLSSCopyInfoConflict(1, 18, 2, 8)
    };

    /*
     * Type G conflicts
     */
    private static final CLSSCopyInfoConflict conflictTypeEdeaCW[] = {
            new CLSSCopyInfoConflict(2, 3, 8, 1),
            new CLSSCopyInfoConflict(2, 9, 8, 1),
            new CLSSCopyInfoConflict(2, 4, 8, 1),
            new CLSSCopyInfoConflict(2, 6, 8, 1),
            new CLSSCopyInfoConflict(2, 2, 8, 1),
            new CLSSCopyInfoConflict(2, 5, 8, 1),
            new CLSSCopyInfoConflict(2, 7, 8, 1),
            new CLSSCopyInfoConflict(2, 8, 8, 1),
            new CLSSCopyInfoConflict(2, 11, 8, 1),
            new CLSSCopyInfoConflict(2, 12, 8, 1),
            new CLSSCopyInfoConflict(2, 11, 8, 2),
            new CLSSCopyInfoConflict(2, 12, 8, 2),
            new CLSSCopyInfoConflict(2, 1, 8, 3),
            new CLSSCopyInfoConflict(2, 3, 8, 3),
            new CLSSCopyInfoConflict(2, 9, 8, 3),
            new CLSSCopyInfoConflict(2, 4, 8, 3),
            new CLSSCopyInfoConflict(2, 6, 8, 3),
            new CLSSCopyInfoConflict(2, 2, 8, 3),
            new CLSSCopyInfoConflict(2, 5, 8, 3),
            new CLSSCopyInfoConflict(2, 7, 8, 3),
            new CLSSCopyInfoConflict(2, 8, 8, 3),
            new CLSSCopyInfoConflict(1, 1, 2, 7),
            new CLSSCopyInfoConflict(1, 2, 2, 7),
            new CLSSCopyInfoConflict(1, 3, 2, 7),
            new CLSSCopyInfoConflict(1, 4, 2, 7),
            new CLSSCopyInfoConflict(1, 5, 2, 7),
            new CLSSCopyInfoConflict(1, 6, 2, 7),
            new CLSSCopyInfoConflict(1, 7, 2, 7),
            new CLSSCopyInfoConflict(1, 8, 2, 7),
            new CLSSCopyInfoConflict(1, 13, 2, 7),
            new CLSSCopyInfoConflict(1, 18, 2, 7),
            new CLSSCopyInfoConflict(1, 17, 2, 7),
            new CLSSCopyInfoConflict(1, 11, 2, 7),
            new CLSSCopyInfoConflict(1, 1, 2, 8),
            new CLSSCopyInfoConflict(1, 2, 2, 8),
            new CLSSCopyInfoConflict(1, 3, 2, 8),
            new CLSSCopyInfoConflict(1, 4, 2, 8),
            new CLSSCopyInfoConflict(1, 5, 2, 8),
            new CLSSCopyInfoConflict(1, 6, 2, 8),
            new CLSSCopyInfoConflict(1, 7, 2, 8),
            new CLSSCopyInfoConflict(1, 8, 2, 8),
            new CLSSCopyInfoConflict(1, 13, 2, 8),
            new CLSSCopyInfoConflict(1, 18, 2, 8),
            new CLSSCopyInfoConflict(1, 17, 2, 8),
            new CLSSCopyInfoConflict(1, 11, 2, 8)
    };

    /**
     * Type G sub type 2 conflicts; every entry here also appears in conflictTypeEdeaCW, which adds
     * further entries.
     */
    private static final CLSSCopyInfoConflict conflictTypeV514MC[] = {
            new CLSSCopyInfoConflict(2, 3, 8, 1),
            new CLSSCopyInfoConflict(2, 9, 8, 1),
            new CLSSCopyInfoConflict(2, 4, 8, 1),
            new CLSSCopyInfoConflict(2, 6, 8, 1),
            new CLSSCopyInfoConflict(2, 2, 8, 1),
            new CLSSCopyInfoConflict(2, 5, 8, 1),
            new CLSSCopyInfoConflict(2, 7, 8, 1),
            new CLSSCopyInfoConflict(2, 8, 8, 1),
            new CLSSCopyInfoConflict(1, 1, 2, 7),
            new CLSSCopyInfoConflict(1, 2, 2, 7),
            new CLSSCopyInfoConflict(1, 3, 2, 7),
            new CLSSCopyInfoConflict(1, 4, 2, 7),
            new CLSSCopyInfoConflict(1, 5, 2, 7),
            new CLSSCopyInfoConflict(1, 6, 2, 7),
            new CLSSCopyInfoConflict(1, 7, 2, 7),
            new CLSSCopyInfoConflict(1, 8, 2, 7),
            new CLSSCopyInfoConflict(1, 13, 2, 7),
            new CLSSCopyInfoConflict(1, 1, 2, 8),
            new CLSSCopyInfoConflict(1, 2, 2, 8),
            new CLSSCopyInfoConflict(1, 3, 2, 8),
            new CLSSCopyInfoConflict(1, 4, 2, 8),
            new CLSSCopyInfoConflict(1, 5, 2, 8),
            new CLSSCopyInfoConflict(1, 6, 2, 8),
            new CLSSCopyInfoConflict(1, 7, 2, 8),
            new CLSSCopyInfoConflict(1, 8, 2, 8),
            new CLSSCopyInfoConflict(1, 13, 2, 8)
    };

    /**
     * Type G sub type 3 conflicts. It ends with six entries whose first three arguments are 1, 9
     * and 2, and lacks (2,3,8,1) and (2,8,8,1), which both other type G lists carry. It also has
     * no entry whose third and fourth arguments are 2 and 8.
     */
    private static final CLSSCopyInfoConflict conflictTypeV516MAMD[] = {
            new CLSSCopyInfoConflict(2, 9, 8, 1),
            new CLSSCopyInfoConflict(2, 4, 8, 1),
            new CLSSCopyInfoConflict(2, 6, 8, 1),
            new CLSSCopyInfoConflict(2, 2, 8, 1),
            new CLSSCopyInfoConflict(2, 5, 8, 1),
            new CLSSCopyInfoConflict(2, 7, 8, 1),
            new CLSSCopyInfoConflict(1, 1, 2, 7),
            new CLSSCopyInfoConflict(1, 2, 2, 7),
            new CLSSCopyInfoConflict(1, 3, 2, 7),
            new CLSSCopyInfoConflict(1, 4, 2, 7),
            new CLSSCopyInfoConflict(1, 5, 2, 7),
            new CLSSCopyInfoConflict(1, 6, 2, 7),
            new CLSSCopyInfoConflict(1, 7, 2, 7),
            new CLSSCopyInfoConflict(1, 8, 2, 7),
            new CLSSCopyInfoConflict(1, 13, 2, 7),
            new CLSSCopyInfoConflict(1, 17, 2, 7),
            new CLSSCopyInfoConflict(1, 9, 2, 1),
            new CLSSCopyInfoConflict(1, 9, 2, 9),
            new CLSSCopyInfoConflict(1, 9, 2, 4),
            new CLSSCopyInfoConflict(1, 9, 2, 6),
            new CLSSCopyInfoConflict(1, 9, 2, 2),
            new CLSSCopyInfoConflict(1, 9, 2, 5)
    };
}
