/*
 * Holds only constant int arrays, with no methods or logic, each built once when the class is
 * initialized. Within every array the entries ascend with no repeats, so where an array mixes
 * eight-digit and ten-digit values the eight-digit ones come first. Many values recur across
 * arrays, and some arrays match or contain others exactly, yet each field is its own array object.
 * Because these are plain arrays, any reader that indexes them depends on each entry's position,
 * so inserting or removing a value shifts every later index.
 */
package app.resources.ids;

public final class StyleableIds {
    /**
     * Eight entries at indices 0 to 7: three eight-digit values, then five ten-digit ones. Index 3
     * holds 2130968902, which also appears in twelfthIds, seventeenthIds, upperFirstIds and
     * upperFifthIds.
     */
    public static final int[] firstIds = {
            16842964,
            16843919,
            16844096,
            2130968902,
            2130968930,
            2130969143,
            2130969144,
            2130969415
    };

    /**
     * The trailing comma after the last entry is allowed by Java and adds no element, so the
     * length stays 2.
     */
    public static final int[] secondIds = {
            2130969141,
            2130969142,
    };

    /**
     * Seven ten-digit values spread from 2130968646 to 2130969574, with no runs of consecutive
     * numbers as other arrays have.
     */
    public static final int[] thirdIds = {
            2130968646,
            2130968656,
            2130968658,
            2130969015,
            2130969197,
            2130969255,
            2130969574,
    };

    /**
     * A single-element array, so its only valid index is 0.
     */
    public static final int[] fourthIds = {
            2130969047,
    };

    /**
     * Eighteen entries, where index 2 holds 2130968654 and indices 3 to 10 run from 2130968665 to
     * 2130968673 but skip 2130968670, the single entry of upperThirdIds. The last two, 2130969363
     * and 2130969366, recur in several other arrays.
     */
    public static final int[] fifthIds = {
            16843039,
            16843840,
            2130968654,
            2130968665,
            2130968666,
            2130968667,
            2130968668,
            2130968669,
            2130968671,
            2130968672,
            2130968673,
            2130968994,
            2130969268,
            2130969270,
            2130969271,
            2130969274,
            2130969363,
            2130969366,
    };

    /**
     * Forty-two entries, second in length only to upperNinthIds: seven eight-digit values at
     * indices 0 to 6, then 35 ten-digit ones. It shares 2130968917, 2130969006, 2130969341,
     * 2130969363, 2130969366 and 2130969374 with twelfthIds.
     */
    public static final int[] sixthIds = {
            16842804,
            16842901,
            16842904,
            16842923,
            16843039,
            16843087,
            16843237,
            2130968722,
            2130968723,
            2130968726,
            2130968727,
            2130968729,
            2130968730,
            2130968731,
            2130968733,
            2130968734,
            2130968735,
            2130968736,
            2130968737,
            2130968738,
            2130968739,
            2130968744,
            2130968745,
            2130968746,
            2130968748,
            2130968758,
            2130968759,
            2130968760,
            2130968761,
            2130968762,
            2130968763,
            2130968764,
            2130968917,
            2130969006,
            2130969018,
            2130969023,
            2130969341,
            2130969363,
            2130969366,
            2130969374,
            2130969498,
            2130969502,
    };

    public static final int[] seventhIds = {
            2130968721,
            2130968740,
            2130968741,
            2130968742,
            2130969361,
            2130969381,
            2130969383,
    };

    /**
     * Two values three apart; 2130968755, which lies between them, is in ninthIds instead.
     */
    public static final int[] eighthIds = {
            2130968754,
            2130968757,
    };

    /**
     * Its middle value, 2130969189, is also the single entry of upperSecondIds.
     */
    public static final int[] ninthIds = {
            2130968755,
            2130969189,
            2130969362,
    };

    public static final int[] tenthIds = {
            2130969085,
            2130969086,
    };

    /**
     * Its first value, 2130968663, is the single entry of thirteenthIds, so thirteenthIds equals
     * this array cut to length 1.
     */
    public static final int[] eleventhIds = {
            2130968663,
            2130968664,
    };

    /**
     * Seventeen entries, with the only eight-digit value at index 0, followed by the consecutive
     * pair 2130968654 and 2130968655, which seventeenthIds also has.
     */
    public static final int[] twelfthIds = {
            16842766,
            2130968654,
            2130968655,
            2130968674,
            2130968902,
            2130968917,
            2130968947,
            2130968948,
            2130969006,
            2130969016,
            2130969200,
            2130969322,
            2130969341,
            2130969363,
            2130969366,
            2130969374,
            2130969570,
    };

    public static final int[] thirteenthIds = {
            2130968663,
    };

    public static final int[] fourteenthIds = {
            2130969061,
            2130969147,
    };

    public static final int[] fifteenthIds = {
            16843017,
            16843264,
            2130968990,
    };

    public static final int[] sixteenthIds = {
            16843296,
    };

    /**
     * Twenty-one entries; indices 1 to 4 hold the run 16843191 to 16843194, the same four values
     * that open twentiethIds.
     */
    public static final int[] seventeenthIds = {
            16842964,
            16843191,
            16843192,
            16843193,
            16843194,
            16843237,
            2130968654,
            2130968655,
            2130968825,
            2130968902,
            2130969017,
            2130969019,
            2130969020,
            2130969021,
            2130969024,
            2130969025,
            2130969341,
            2130969363,
            2130969366,
            2130969417,
            2130969418,
    };

    /**
     * Apart from 2130968720 it repeats the last two values of seventhIds, 2130969361 and
     * 2130969383, so the two arrays differ only in their leading entries.
     */
    public static final int[] eighteenthIds = {
            2130968720,
            2130969361,
            2130969383,
    };

    /**
     * Ten entries ending in the run 2130969599 to 2130969601, the largest values in this class.
     * Index 0 holds its only eight-digit value.
     */
    public static final int[] nineteenthIds = {
            16843277,
            2130968851,
            2130968852,
            2130968853,
            2130968854,
            2130969253,
            2130969330,
            2130969599,
            2130969600,
            2130969601,
    };

    /**
     * Four eight-digit values, then six ten-digit ones, the last of which, 2130969067, also
     * appears in upperFirstIds.
     */
    public static final int[] twentiethIds = {
            16843191,
            16843192,
            16843193,
            16843194,
            2130969045,
            2130969054,
            2130969055,
            2130969062,
            2130969063,
            2130969067,
    };

    /**
     * Same two values in the same order as twentySecondIds. They are separate array objects, so
     * changing an element of one leaves the other as it was.
     */
    public static final int[] twentyFirstIds = {
            2130968704,
            2130969571,
    };

    public static final int[] twentySecondIds = {
            2130968704,
            2130969571,
    };

    /**
     * Only the pair 2130969363 and 2130969366, which also appears in fifthIds, sixthIds,
     * twelfthIds, seventeenthIds and upperNinthIds.
     */
    public static final int[] twentyThirdIds = {
            2130969363,
            2130969366,
    };

    /**
     * Shares its last two values, 16844159 and 2130969146, with twentyFifthIds. The two arrays
     * differ only at index 0.
     */
    public static final int[] twentyFourthIds = {
            16843958,
            16844159,
            2130969146,
    };

    public static final int[] twentyFifthIds = {
            16842804,
            16844159,
            2130969146,
    };

    public static final int[] twentySixthIds = {
            2130969246,
            2130969422,
            2130969524,
    };

    /**
     * Eleven ten-digit entries with no eight-digit part; indices 6 to 8 hold the run 2130969065 to
     * 2130969067.
     */
    public static final int[] upperFirstIds = {
            2130968654,
            2130968902,
            2130969044,
            2130969049,
            2130969050,
            2130969053,
            2130969065,
            2130969066,
            2130969067,
            2130969075,
            2130969206,
    };

    public static final int[] upperSecondIds = {
            2130969189,
    };

    public static final int[] upperThirdIds = {
            2130968670,
    };

    /**
     * Ten entries covering 2130968820 to 2130968830 with 2130968825 left out; that value is found
     * in seventeenthIds instead.
     */
    public static final int[] upperFourthIds = {
            2130968820,
            2130968821,
            2130968822,
            2130968823,
            2130968824,
            2130968826,
            2130968827,
            2130968828,
            2130968829,
            2130968830,
    };

    /**
     * One eight-digit value, then seven ten-digit ones starting at 2130968611, the smallest
     * ten-digit value in this class.
     */
    public static final int[] upperFifthIds = {
            16843039,
            2130968611,
            2130968630,
            2130968651,
            2130968654,
            2130968655,
            2130968902,
            2130969195,
    };

    /**
     * Twenty-six entries from 2130969441 to 2130969467, with only 2130969464 skipped. Index i
     * therefore holds 2130969441 + i up to index 22 (2130969463), and 2130969442 + i from index 23
     * on (2130969465).
     */
    public static final int[] upperSixthIds = {
            2130969441,
            2130969442,
            2130969443,
            2130969444,
            2130969445,
            2130969446,
            2130969447,
            2130969448,
            2130969449,
            2130969450,
            2130969451,
            2130969452,
            2130969453,
            2130969454,
            2130969455,
            2130969456,
            2130969457,
            2130969458,
            2130969459,
            2130969460,
            2130969461,
            2130969462,
            2130969463,
            2130969465,
            2130969466,
            2130969467,
    };

    /**
     * Sixteen entries: twelve eight-digit values, then four ten-digit ones.
     */
    public static final int[] upperSeventhIds = {
            16842901,
            16842902,
            16842903,
            16842904,
            16842906,
            16842907,
            16843105,
            16843106,
            16843107,
            16843108,
            16843692,
            16844165,
            2130968978,
            2130968987,
            2130969473,
            2130969501,
    };

    public static final int[] upperEighthIds = {
            2130969499,
    };

    /**
     * The largest array, with 65 entries: five eight-digit values at indices 0 to 4, then 60
     * ten-digit ones, mostly in runs of consecutive numbers. For example, 2130968680 to 2130968690
     * fills indices 5 to 15.
     */
    public static final int[] upperNinthIds = {
            16842766,
            16842906,
            16843039,
            16843071,
            16843088,
            2130968680,
            2130968681,
            2130968682,
            2130968683,
            2130968684,
            2130968685,
            2130968686,
            2130968687,
            2130968688,
            2130968689,
            2130968690,
            2130968831,
            2130968832,
            2130968833,
            2130968834,
            2130968835,
            2130968836,
            2130968909,
            2130968910,
            2130968911,
            2130968912,
            2130968913,
            2130968914,
            2130968921,
            2130968922,
            2130968923,
            2130968924,
            2130968925,
            2130968926,
            2130968927,
            2130968931,
            2130969001,
            2130969002,
            2130969003,
            2130969004,
            2130969009,
            2130969010,
            2130969011,
            2130969012,
            2130969278,
            2130969279,
            2130969280,
            2130969281,
            2130969282,
            2130969293,
            2130969294,
            2130969295,
            2130969318,
            2130969319,
            2130969320,
            2130969363,
            2130969366,
            2130969403,
            2130969404,
            2130969405,
            2130969406,
            2130969407,
            2130969426,
            2130969427,
            2130969428,
    };

    /**
     * One eight-digit value, then the consecutive pair 2130968915 and 2130968916.
     */
    public static final int[] upperTenthIds = {
            16842804,
            2130968915,
            2130968916,
    };

}
