/*
 * Holds the remote pixel format reported by the native client and returned by the wrapper's
 * getPixelFormatInfo. All ten values are ints set once in the constructor and read through
 * getters; the two flags are kept as ints, not booleans.
 */
package cpb.jp.co.canon.oip.android.cms.vnc.data;

/**
 * PixelFormatの情報を保持するクラス
 */
public class CNDEVncPixelFormatInfo {
    /** BitPerPixel Length */
    private int mBitsPerPixel;
    /** Depth length　*/
    private int mDepth;
    /** BigEndian flag */
    private int mBigEndianFlag;
    /** True Color flg */
    private int mTrueColorFrag;

    /** Red Max値 */
    private int mRedMax;
    /** Green Max値 */
    private int mGreenMax;
    /** Blue Max値 */
    private int mBlueMax;
    /** Red Shift値 */
    private int mRedShift;
    /** Green Shift値 */
    private int mGreenShift;
    /** Blue Shift値 */
    private int mBlueShift;

    /**
     * Arguments are positional and all int, so the compiler cannot catch two of them swapped; the
     * order is bits-per-pixel, depth, the two flags, the three maxima, then the three shifts.
     */
    public CNDEVncPixelFormatInfo(int bitsPerPixel,
                                  int depth,
                                  int bigEndianFlag,
                                  int trueColorFlag,
                                  int redMax,
                                  int greenMax,
                                  int blueMax,
                                  int redShift,
                                  int greenShift,
                                  int blueShift) {
        this.mBitsPerPixel = bitsPerPixel;
        this.mDepth = depth;
        this.mBigEndianFlag = bigEndianFlag;
        this.mTrueColorFrag = trueColorFlag;
        this.mRedMax = redMax;
        this.mGreenMax = greenMax;
        this.mBlueMax = blueMax;
        // Under the RFB pixel format that VNC uses, a component is (pixel >> shift) & max; for
        // example pixel 0x00FF8000 with redShift 16 and redMax 255 gives red 255, and with
        // greenShift 8 and greenMax 255 gives green 0x80 = 128.
        this.mRedShift = redShift;
        this.mGreenShift = greenShift;
        this.mBlueShift = blueShift;
    }

    public int getBigEndianFlag() {
        return mBigEndianFlag;
    }

    public int getBitsPerPixel() {
        return mBitsPerPixel;
    }

    public int getBlueMax() {
        return mBlueMax;
    }

    public int getBlueShift() {
        return mBlueShift;
    }

    public int getDepth() {
        return mDepth;
    }

    public int getGreenMax() {
        return mGreenMax;
    }

    public int getGreenShift() {
        return mGreenShift;
    }

    public int getRedMax() {
        return mRedMax;
    }

    public int getRedShift() {
        return mRedShift;
    }

    public int getTrueColorFrag() {
        return mTrueColorFrag;
    }
}
