/*
 * Holds which of 25 hard keys are enabled, together with two tables of constants for those keys.
 * The HARDKEYBIT values are one-bit masks at bit positions 0 to 24, in the same order as the
 * fields and constructor parameters. The SEND_HARDKEYBIT values are key codes, and isEnable maps
 * one of those codes back to its stored flag. Volume has a mask and a flag but no key code, so
 * isEnable never reports it; flags are fixed at construction and have no setters.
 */
package cpb.jp.co.canon.oip.android.cms.vnc.data;

/**
 * ハードキーのステータスを保持するクラス
 */
public class CNDEVncHardKeyStatus {
    /**
     * ハードキーのビットの位置
     */
    public static final long HARDKEYBIT_NUM_0      = 0x00000001; // [0]
    /**
     * Each mask is 1 shifted left by the bit number in its trailing comment; for example bit 1 is
     * 1 << 1 = 0x2.
     */
    public static final long HARDKEYBIT_NUM_1      = 0x00000002; // [1]
    public static final long HARDKEYBIT_NUM_2      = 0x00000004; // [2]
    public static final long HARDKEYBIT_NUM_3      = 0x00000008; // [3]
    /**
     * From bit 4 on, the masks carry into the next hex digit: 1 << 4 = 0x10.
     */
    public static final long HARDKEYBIT_NUM_4      = 0x00000010; // [4]
    public static final long HARDKEYBIT_NUM_5      = 0x00000020; // [5]
    public static final long HARDKEYBIT_NUM_6      = 0x00000040; // [6]
    public static final long HARDKEYBIT_NUM_7      = 0x00000080; // [7]
    public static final long HARDKEYBIT_NUM_8      = 0x00000100; // [8]
    public static final long HARDKEYBIT_NUM_9      = 0x00000200; // [9]
    public static final long HARDKEYBIT_SHARP      = 0x00000400; // [10]
    public static final long HARDKEYBIT_ASTER      = 0x00000800; // [11]
    /**
     * START is bit 12, 1 << 12 = 0x1000; a key's bit is set in a status word w exactly when (w &
     * mask) != 0.
     */
    public static final long HARDKEYBIT_START      = 0x00001000; // [12]
    public static final long HARDKEYBIT_STOP       = 0x00002000; // [13]
    public static final long HARDKEYBIT_GIDE       = 0x00004000; // [14]
    public static final long HARDKEYBIT_USER       = 0x00008000; // [15]
    /**
     * Bit 16 is the first mask above the low 16 bits: 1 << 16 = 0x10000.
     */
    public static final long HARDKEYBIT_RESET      = 0x00010000; // [16]
    public static final long HARDKEYBIT_COUNTER    = 0x00020000; // [17]
    public static final long HARDKEYBIT_ECO        = 0x00040000; // [18]
    public static final long HARDKEYBIT_CLEAR      = 0x00080000; // [19]
    public static final long HARDKEYBIT_ID         = 0x00100000; // [20]
    public static final long HARDKEYBIT_PORTAL     = 0x00200000; // [21]
    public static final long HARDKEYBIT_MAIN       = 0x00400000; // [22]
    public static final long HARDKEYBIT_VOLUME     = 0x00800000; // [23]
    /**
     * SYSTEM at bit 24 is the highest mask; all 25 fit below bit 31, so they would also fit in an
     * int, though they are held as long.
     */
    public static final long HARDKEYBIT_SYSTEM     = 0x01000000; // [24]

    /** ハードキーのキーコード */
    public static final long SEND_HARDKEYBIT_NUM_0     = 0x00000030;
    /**
     * The digit codes run upward in key order, so SEND_HARDKEYBIT_NUM_n equals 0x30 + n; for
     * example NUM_1 is 0x30 + 1 = 0x31.
     */
    public static final long SEND_HARDKEYBIT_NUM_1     = 0x00000031;
    public static final long SEND_HARDKEYBIT_NUM_2     = 0x00000032;
    public static final long SEND_HARDKEYBIT_NUM_3     = 0x00000033;
    public static final long SEND_HARDKEYBIT_NUM_4     = 0x00000034;
    public static final long SEND_HARDKEYBIT_NUM_5     = 0x00000035;
    public static final long SEND_HARDKEYBIT_NUM_6     = 0x00000036;
    public static final long SEND_HARDKEYBIT_NUM_7     = 0x00000037;
    public static final long SEND_HARDKEYBIT_NUM_8     = 0x00000038;
    public static final long SEND_HARDKEYBIT_NUM_9     = 0x00000039;

    /**
     * The codes for keys other than digits are not in bit order and share no common base, so each
     * must be looked up by name.
     */
    public static final long SEND_HARDKEYBIT_SHARP     = 0x00000023;
    public static final long SEND_HARDKEYBIT_ASTER     = 0x0000002a;
    public static final long SEND_HARDKEYBIT_START     = 0x00000073;
    public static final long SEND_HARDKEYBIT_STOP      = 0x00000074;
    public static final long SEND_HARDKEYBIT_GIDE      = 0x00000067;
    public static final long SEND_HARDKEYBIT_USER      = 0x00000075;
    public static final long SEND_HARDKEYBIT_RESET     = 0x00000072;
    public static final long SEND_HARDKEYBIT_COUNTER   = 0x00000063;
    public static final long SEND_HARDKEYBIT_ECO       = 0x00000079;
    /**
     * CLEAR's code, 0xffff, is the only one above 0xff.
     */
    public static final long SEND_HARDKEYBIT_CLEAR     = 0x0000ffff;
    public static final long SEND_HARDKEYBIT_ID        = 0x00000069;
    public static final long SEND_HARDKEYBIT_PORTAL    = 0x00000070;
    public static final long SEND_HARDKEYBIT_MAIN      = 0x0000006d;
    /**
     * No code is defined for VOLUME, so no value reaches its flag through isEnable.
     */
    public static final long SEND_HARDKEYBIT_SYSTEM    = 0x0000006f;

    /**
     * 各ボタンが有効かを示すフラグ
     */
    private boolean mIsEnableNum0;
    /**
     * One flag per key, named like its mask, each holding the enabled state given to the
     * constructor.
     */
    private boolean mIsEnableNum1;
    private boolean mIsEnableNum2;
    private boolean mIsEnableNum3;
    private boolean mIsEnableNum4;
    private boolean mIsEnableNum5;
    private boolean mIsEnableNum6;
    private boolean mIsEnableNum7;
    private boolean mIsEnableNum8;
    private boolean mIsEnableNum9;
    private boolean mIsEnableSharp;
    private boolean mIsEnableAster;
    private boolean mIsEnableStart;
    private boolean mIsEnableStop;
    private boolean mIsEnableGide;
    private boolean mIsEnableUser;
    private boolean mIsEnableReset;
    private boolean mIsEnableCounter;
    private boolean mIsEnableEco;
    private boolean mIsEnableClear;
    private boolean mIsEnableId;
    private boolean mIsEnablePortal;
    private boolean mIsEnableMain;
    private boolean mIsEnableVolume;
    private boolean mIsEnableSystem;

    /**
     * コンストラクタ.
     * @param isEnableNum0 ハードキーのステータスフラグ
     * @param isEnableNum1 ハードキーのステータスフラグ
     * @param isEnableNum2 ハードキーのステータスフラグ
     * @param isEnableNum3 ハードキーのステータスフラグ
     * @param isEnableNum4 ハードキーのステータスフラグ
     * @param isEnableNum5 ハードキーのステータスフラグ
     * @param isEnableNum6 ハードキーのステータスフラグ
     * @param isEnableNum7 ハードキーのステータスフラグ
     * @param isEnableNum8 ハードキーのステータスフラグ
     * @param isEnableNum9 ハードキーのステータスフラグ
     * @param isEnableSharp ハードキーのステータスフラグ
     * @param isEnableAster ハードキーのステータスフラグ
     * @param isEnableStart ハードキーのステータスフラグ
     * @param isEnableStop ハードキーのステータスフラグ
     * @param isEnableGide ハードキーのステータスフラグ
     * @param isEnableUser ハードキーのステータスフラグ
     * @param isEnableReset ハードキーのステータスフラグ
     * @param isEnableCounter ハードキーのステータスフラグ
     * @param isEnableEco ハードキーのステータスフラグ
     * @param isEnableClear ハードキーのステータスフラグ
     * @param isEnableId ハードキーのステータスフラグ
     * @param isEnablePortal ハードキーのステータスフラグ
     * @param isEnableMain ハードキーのステータスフラグ
     * @param isEnableVolume ハードキーのステータスフラグ
     * @param isEnableSystem ハードキーのステータスフラグ
     */
    public CNDEVncHardKeyStatus(boolean isEnableNum0,
                                boolean isEnableNum1,
                                boolean isEnableNum2,
                                boolean isEnableNum3,
                                boolean isEnableNum4,
                                boolean isEnableNum5,
                                boolean isEnableNum6,
                                boolean isEnableNum7,
                                boolean isEnableNum8,
                                boolean isEnableNum9,
                                boolean isEnableSharp,
                                boolean isEnableAster,
                                boolean isEnableStart,
                                boolean isEnableStop,
                                boolean isEnableGide,
                                boolean isEnableUser,
                                boolean isEnableReset,
                                boolean isEnableCounter,
                                boolean isEnableEco,
                                boolean isEnableClear,
                                boolean isEnableId,
                                boolean isEnablePortal,
                                boolean isEnableMain,
                                boolean isEnableVolume,
                                boolean isEnableSystem) {
        // Parameters run in mask order from bit 0 to 24, so a caller unpacking a status word w
        // passes (w & HARDKEYBIT_X) != 0 for each key X in that order; swapping two arguments
        // silently swaps two keys' states.
        this.mIsEnableNum0 = isEnableNum0;
        this.mIsEnableNum1 = isEnableNum1;
        this.mIsEnableNum2 = isEnableNum2;
        this.mIsEnableNum3 = isEnableNum3;
        this.mIsEnableNum4 = isEnableNum4;
        this.mIsEnableNum5 = isEnableNum5;
        this.mIsEnableNum6 = isEnableNum6;
        this.mIsEnableNum7 = isEnableNum7;
        this.mIsEnableNum8 = isEnableNum8;
        this.mIsEnableNum9 = isEnableNum9;
        this.mIsEnableSharp = isEnableSharp;
        this.mIsEnableAster = isEnableAster;
        // Start and Stop are the 13th and 14th parameters, matching bits 12 and 13.
        this.mIsEnableStart = isEnableStart;
        this.mIsEnableStop = isEnableStop;
        this.mIsEnableGide = isEnableGide;
        this.mIsEnableUser = isEnableUser;
        this.mIsEnableReset = isEnableReset;
        this.mIsEnableCounter = isEnableCounter;
        this.mIsEnableEco = isEnableEco;
        this.mIsEnableClear = isEnableClear;
        this.mIsEnableId = isEnableId;
        this.mIsEnablePortal = isEnablePortal;
        this.mIsEnableMain = isEnableMain;
        this.mIsEnableVolume = isEnableVolume;
        // Volume (bit 23) comes before System (bit 24), matching the mask table.
        this.mIsEnableSystem = isEnableSystem;
    }

    /**
     * 指定したハードキーが利用可能かを返す.
     * @param keyCode ハードキーの種類
     * @return 操作が有効か
     */
    public boolean isEnable(long keyCode) {
        // Compares against key codes, not masks, and no mask value equals any key code, so passing
        // a HARDKEYBIT value yields false; for example HARDKEYBIT_NUM_4 is 0x10. All codes are
        // distinct, so at most one branch can match.
        if (keyCode == SEND_HARDKEYBIT_NUM_0) {
            return mIsEnableNum0;
        } else if (keyCode == SEND_HARDKEYBIT_NUM_1) {
            return mIsEnableNum1;
        } else if (keyCode == SEND_HARDKEYBIT_NUM_2) {
            return mIsEnableNum2;
        } else if (keyCode == SEND_HARDKEYBIT_NUM_3) {
            return mIsEnableNum3;
        } else if (keyCode == SEND_HARDKEYBIT_NUM_4) {
            return mIsEnableNum4;
        } else if (keyCode == SEND_HARDKEYBIT_NUM_5) {
            // For example isEnable(0x35) lands here, since 0x35 is 0x30 + 5.
            return mIsEnableNum5;
        } else if (keyCode == SEND_HARDKEYBIT_NUM_6) {
            return mIsEnableNum6;
        } else if (keyCode == SEND_HARDKEYBIT_NUM_7) {
            return mIsEnableNum7;
        } else if (keyCode == SEND_HARDKEYBIT_NUM_8) {
            return mIsEnableNum8;
        } else if (keyCode == SEND_HARDKEYBIT_NUM_9) {
            return mIsEnableNum9;
        } else if (keyCode == SEND_HARDKEYBIT_SHARP) {
            return mIsEnableSharp;
        } else if (keyCode == SEND_HARDKEYBIT_ASTER) {
            return mIsEnableAster;
        } else if (keyCode == SEND_HARDKEYBIT_START) {
            // START (0x73) returns the flag the constructor received as its 13th argument.
            return mIsEnableStart;
        } else if (keyCode == SEND_HARDKEYBIT_STOP) {
            return mIsEnableStop;
        } else if (keyCode == SEND_HARDKEYBIT_GIDE) {
            return mIsEnableGide;
        } else if (keyCode == SEND_HARDKEYBIT_USER) {
            return mIsEnableUser;
        } else if (keyCode == SEND_HARDKEYBIT_RESET) {
            return mIsEnableReset;
        } else if (keyCode == SEND_HARDKEYBIT_COUNTER) {
            return mIsEnableCounter;
        } else if (keyCode == SEND_HARDKEYBIT_ECO) {
            return mIsEnableEco;
        } else if (keyCode == SEND_HARDKEYBIT_CLEAR) {
            // CLEAR is matched through its 0xffff code like any other key.
            return mIsEnableClear;
        } else if (keyCode == SEND_HARDKEYBIT_ID) {
            return mIsEnableId;
        } else if (keyCode == SEND_HARDKEYBIT_PORTAL) {
            return mIsEnablePortal;
        } else if (keyCode == SEND_HARDKEYBIT_MAIN) {
            return mIsEnableMain;
            // ボリュームは判定対象外
        } else if (keyCode == SEND_HARDKEYBIT_SYSTEM) {
            return mIsEnableSystem;
        } else {
            // Any code not listed, including every mask value, gives false, so an unknown key
            // reads as disabled.
            return false;
        }
    }
}
