/*
 * Holds one scan job's target device and scanner settings, and can pass them between Android
 * components as a Parcelable. loadFromDevice fills the device fields from the IjPrinter that
 * ScanSettingsLoader returns, then fills every scan setting, using defaults for entries stored as
 * -1. If either step fails it clears the device fields. Scan settings are kept as enum name
 * strings; the public code setters and getters convert between integer codes and those enums.
 * Protected helpers turn the stored settings into resolution, pixel counts from a fixed table,
 * centering offsets, feed modes and byte codes, so scanMode, paperSize and the other strings must
 * be set before those helpers run.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.network.scan;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ij.IjPrinter;
import ij.ScanSettingsLoader;

import jp.co.fenrovex.bsd.ad.pixmaprint.common.AppLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.ContextHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.CommUtil;
import jp.co.fenrovex.bsd.ad.pixmaprint.network.FeedMode;
import jp.co.fenrovex.bsd.ad.pixmaprint.network.ScanSide;

/**
 * スキャンパラメータ<br>
 */
public class ScanParams implements Parcelable {

    /** 宛先デバイスデバイスID */
    private String deviceId = null;
    
    /** 宛先デバイスIPアドレス */ 
    private String ipAddress = null;
    
    /** 宛先デバイスMACアドレス */
    private String macAddress = null;
    
    /** 宛先デバイスデバイスCapability文字列 */
    private String capabilityString = null;
    
    /** 宛先デバイス: 給紙枚数 */
    private int copies = 1;
    
    /** 宛先デバイスモード: 両面給紙 */
    private int sideCount = 0;

    /** 宛先デバイスモード: ページ数制限 */
    private int pageLimit = -1;
    
    /** フラグ */
    private boolean[] flags = new boolean[1];
    
    /** 宛先デバイスデバイス名 */
    private String deviceName = null;
    
    /** スキャンパスワード */
    private String password = null;
    
    /** スキャナ機能: 品質 */
    private int quality = 0;
    
    /** スキャナ機能: スキャンモード */
    private String scanMode;
    
    /** スキャナ機能: 用紙サイズ */
    private String paperSize;
    
    /** スキャナ機能: 用紙サイズ(自動調整) */
    private String alternatePaperSize;
    
    /** スキャナ機能: 片面/両面 */
    private String duplexMode;
    
    /** スキャナ機能: カラーモード */
    private String colorMode;
    
    /** スキャナ機能: 出力形式  */
    private String fileFormat;
    

    /**
     * <p>コンストラクタ
     */
    public ScanParams() {
    }
    
    /**
     * <p>コンストラクタ<br>
     * 
     * @param parcel Parcel
     */
    public ScanParams(Parcel parcel) {
        // Fields are read in exactly the order writeToParcel writes them, so a field added to or
        // moved in one method must change in the other too. deviceName is not part of the parcel,
        // so it is null after unparceling.
        this.deviceId = parcel.readString();
        this.ipAddress = parcel.readString();
        this.macAddress = parcel.readString();
        this.capabilityString = parcel.readString();
        this.copies = parcel.readInt();
        this.sideCount = parcel.readInt();
        this.pageLimit = parcel.readInt();
        // Reads into the existing one-element array instead of making a new one, so the written
        // array must also have one element.
        parcel.readBooleanArray(this.flags);
        this.scanMode = parcel.readString();
        this.paperSize = parcel.readString();
        this.alternatePaperSize = parcel.readString();
        this.duplexMode = parcel.readString();
        this.colorMode = parcel.readString();
        this.password = parcel.readString();
        this.quality = parcel.readInt();
        this.fileFormat = parcel.readString();
    }

    /**
     * <p>スキャナ用紙サイズ取得<br>
     * 
     * @return PaperSize スキャナ用紙サイズ
     */
    protected PaperSize getPaperSize() {

        // Finds the enum constant whose name() equals the stored string and returns null if none
        // matches; a null paperSize throws NullPointerException at the equals call.
        PaperSize sz = null;
        for (PaperSize s : PaperSize.values()) {
            if (this.paperSize.equals(s.name())) {
                sz = s;
                break;
            }
        }
        return sz;
    }

    /**
     * <p>スキャナ用紙サイズ（自動調整）取得<br>
     * 
     * @return PaperSize スキャナ用紙サイズ（自動調整）
     */
    private PaperSize getAlternatePaperSize() {

        // Same name lookup as getPaperSize, applied to alternatePaperSize, which
        // setAlternatePaperSize limits to A4, LETTER or NOT_SUPPORTED.
        PaperSize sz = null;
        for (PaperSize s : PaperSize.values()) {
            if (this.alternatePaperSize.equals(s.name())) {
                sz = s;
                break;
            }
        }
        return sz;
    }

    /**
     * <p>スキャナ解像度取得<br>
     * 
     * @return Resolution スキャナ解像度
     */
    protected Resolution getResolution() {

        // Each branch yields DPI300, so the result is DPI300 for every scan mode. The getScanMode
        // call still throws NullPointerException when scanMode is unset, so every method built on
        // this one has that precondition.
        Resolution ppi = Resolution.DPI300;

        ScanMode mode = getScanMode();
        if (mode == ScanMode.PHOTO) {
            ppi = Resolution.DPI300;
        } else if (mode == ScanMode.TEXT) {
            ppi = Resolution.DPI300;
        }
        return ppi;
    }

    /**
     * <p>スキャナ設定情報リセット<br>
     */
    private void reset() {
        // Clears only the device fields and the flag. Scan mode, paper sizes, duplex, color, file
        // format, password and quality keep their values.
        deviceName = null;
        capabilityString = null;
        macAddress = null;
        ipAddress = null;
        deviceId = null;
        copies = 1;
        pageLimit = -1;
        sideCount = 0;
        flags = new boolean[1];
    }

    /**
     * <p>用紙サイズ既定値判定<br>
     * 
     * Capability文字列の PDR 値が 3 / 9 / B の場合は Letter を既定値に使用<br>
     * 
     * @return boolean Letter を既定値とするか否か
     */
    private boolean isLetterPreferred() {

        // Takes the PDR entry of the capability string via CommUtil. A null result, or any value
        // other than 3, 9 or B, means A4 is the default.
        String parameter = CommUtil.getCapabilityValue(capabilityString, "PDR");
        if (parameter != null && (parameter.equals("3") || parameter.equals("9") || parameter.equals("B"))) {
            return true;
        }
        return false;
    }
   
    /**
     * <p>出力画素数取得<br>
     * 
     * @param pzcode 用紙サイズコード
     * @param ppicode DPIコード
     * @param side X-axis / Y-axis code
     * @return int 出力画素数
     * @throws ParamException
     */
    // note: obtained through table lookup
    private int lookupPixelCount(PaperSize pzcode, Resolution ppicode, ScanSide side) throws ParamException {

        // Indexed as [paper][resolution][axis]. Paper rows run BOOKALL, CARD, LAND_L … LETTER,
        // LEGAL (0 to 14), resolution rows run DPI150, DPI300, DPI75, DPI600, DPI9600, and the
        // axis is X then Y. Example: A4, DPI300, X gives paper 12, dpi 1, index 0, which is 2480.
        int[][][] pixel_count = {
                {
                    { 1276, 1754, },
                    { 2552, 3508, },
                    { 638, 877, },
                    { 5104, 7016, },
                    { 81664, 112256, },
                },
                {
                    { 537, 324, },
                    { 1074, 649, },
                    { 268, 162, },
                    { 2149, 1299, },
                    { 34394, 20787, },
                },
                {
                    { 750, 525, },
                    { 1500, 1051, },
                    { 375, 262, },
                    { 3000, 2102, },
                    { 48000, 33638, },
                },
                {
                    { 525, 750, },
                    { 1051, 1500, },
                    { 262, 375, },
                    { 2102, 3000, },
                    { 33638, 48000, },
                },
                {
                    { 900, 600, },
                    { 1800, 1200, },
                    { 450, 300, },
                    { 3600, 2400, },
                    { 57600, 38400, },
                },
                {
                    { 600, 900, },
                    { 1200, 1800, },
                    { 300, 450, },
                    { 2400, 3600, },
                    { 38400, 57600, },
                },
                {
                    { 874, 590, },
                    { 1748, 1181, },
                    { 437, 295, },
                    { 3496, 2362, },
                    { 55937, 37795, },
                },
                {
                    { 590, 874, },
                    { 1181, 1748, },
                    { 295, 437, },
                    { 2362, 3496, },
                    { 37795, 55937, },
                },
                {
                    { 1051, 750, },
                    { 2102, 1500, },
                    { 525, 375, },
                    { 4204, 3000, },
                    { 67276, 48000, },
                },
                {
                    { 750, 1051, },
                    { 1500, 2102, },
                    { 375, 525, },
                    { 3000, 4204, },
                    { 48000, 67276, },
                },
                {
                    { 874, 1240, },
                    { 1748, 2480, },
                    { 437, 620, },
                    { 3496, 4960, },
                    { 55937, 79370, },
                },
                {
                    { 1074, 1517, },
                    { 2149, 3035, },
                    { 537, 758, },
                    { 4299, 6070, },
                    { 68787, 97134, },
                },
                {
                    { 1240, 1753, },
                    { 2480, 3507, },
                    { 620, 876, },
                    { 4960, 7015, },
                    { 79370, 112252, },
                },
                {
                    { 1275, 1650, },
                    { 2550, 3300, },
                    { 637, 825, },
                    { 5100, 6600, },
                    { 81600, 105600, },
                },
                {
                    { 1275, 2100, },
                    { 2550, 4200, },
                    { 637, 1050, },
                    { 5100, 8400, },
                    { -1, -1, },
                },
        };

        // Maps the paper size to its table row. The order here must match the row order of
        // pixel_count above.
        int paper = 0;
        if (pzcode == PaperSize.BOOKALL) {
            paper = 0;
        } else if (pzcode == PaperSize.CARD) {
            paper = 1;
        } else if (pzcode == PaperSize.LAND_L) {
            paper = 2;
        } else if (pzcode == PaperSize.PORT_L) {
            paper = 3;
        } else if (pzcode == PaperSize.LAND_4x6) {
            paper = 4;
        } else if (pzcode == PaperSize.PORT_4x6) {
            paper = 5;
        } else if (pzcode == PaperSize.LAND_HAGAKI) {
            paper = 6;
        } else if (pzcode == PaperSize.PORT_HAGAKI) {
            paper = 7;
        } else if (pzcode == PaperSize.LAND_2L) {
            paper = 8;
        } else if (pzcode == PaperSize.PORT_2L) {
            paper = 9;
        } else if (pzcode == PaperSize.A5) {
            paper = 10;
        } else if (pzcode == PaperSize.B5) {
            paper = 11;
        } else if (pzcode == PaperSize.A4) {
            paper = 12;
        } else if (pzcode == PaperSize.LETTER) {
            paper = 13;
        } else if (pzcode == PaperSize.LEGAL) {
            paper = 14;
        } else {
            // NOT_SUPPORTED, null, and any size not listed above land here, so an unset alternate
            // size makes every pixel lookup throw.
            throw new ParamException("unsupported");
        }

        // The initial 2 is always overwritten or the method throws; only the five listed
        // resolutions reach the table.
        int dpi = 2;
        if (ppicode == Resolution.DPI150) {
            dpi = 0;
        } else if (ppicode == Resolution.DPI300) {
            dpi = 1;
        } else if (ppicode == Resolution.DPI75) {
            dpi = 2;
        } else if (ppicode == Resolution.DPI600) {
            dpi = 3;
        } else if (ppicode == Resolution.DPI9600) {
            dpi = 4;
        } else {
            throw new ParamException("unsupported");
        }

        // Only X and Y are valid axes; anything else, including null, throws.
        int index = 0;
        if (side == ScanSide.X) {
            index = 0;
        } else if (side ==  ScanSide.Y) {
            index = 1;
        } else {
            throw new ParamException("unsupported");
        }

        // For LEGAL at DPI9600 this returns -1, the only negative entry in the table.
        return pixel_count[paper][dpi][index];
    }

    /**
     * <p>両面出力モード設定<br>
     * 
     * @param duplex 両面出力モード
     */
    private void setDuplexMode(DuplexMode duplex) {
        duplexMode = duplex.name();
    }
    
    /**
     * <p>出力モード設定<br>
     * 
     * @param mode 出力モード
     */
    private void setColorMode(ColorMode mode) {
        colorMode = mode.name();
    }

    /**
     * <p>スキャンモード設定<br>
     * 
     * @param mode スキャンモード
     */
    private void setScanMode(ScanMode mode) {
        scanMode = mode.name();
    }

    /**
     * <p>用紙サイズ設定<br>
     * 
     * @param size 用紙サイズ
     */
    private void setPaperSize(PaperSize size) {
        paperSize = size.name();
    }
    
    /**
     * <p>デバイス情報読み込み<br>
     * 
     * @param c Context
     * @return boolean (true: 反映成功、false: 反映失敗)
     */
    private boolean loadCapabilities(Context c, boolean isMono) {

        // Starts as true and becomes false on missing network identity, on missing capability data
        // for a device with sides, or on any exception.
        boolean result = true;
        try {
            ScanSettingsLoader l = new ScanSettingsLoader(c);

            IjPrinter ij;
            ij = l.loadPrinter(isMono);

            // The device ID is looked up with a key that ContextHelper derives from the context.
            deviceId = ij.getDeviceId(ContextHelper.getDeviceIdKey(c));
            ipAddress = ij.getIpAddress();
            macAddress = ij.getMacAddress();
            capabilityString = ij.getCapabilityString();
            copies = ij.getCopies();
            // -1 from the loader means unset: copies becomes 1 and sideCount becomes 0, matching
            // the constructor defaults. pageLimit, by contrast, is kept even when it is -1.
            if (copies == -1) {
                copies = 1;
            }

            sideCount = ij.getSideCount();
            if (sideCount == -1) {
                sideCount = 0;
            }

            pageLimit = ij.getPageLimit();
            // The flag is reset to a new one-element array, so any earlier setFlag value is lost
            // on reload.
            flags = new boolean[1];

            deviceName = ij.getDeviceName();

            // Fields assigned above stay set even when the result is false; loadFromDevice calls
            // reset afterwards to clear them.
            if (ipAddress == null || macAddress == null) {
                result = false;
            } else if (capabilityString == null && sideCount != 0) {
                result = false;
            }

        } catch (Exception ex) {

            // Exceptions are logged and turned into a false result, so callers see one failure
            // path for both cases.
            AppLog.log(ex.toString());
            result = false;
        }
        return result;
    }

    /**
     * <p>両面出力モードセット<br>
     * 
     * @param code 両面出力モードID
     */
    public void setDuplexModeCode(int code) {

        // Codes 0 to 2 map to DISABLE, ENABLE_LONG and ENABLE_SHORT. Any other code leaves
        // duplexMode unchanged, so it can stay null if it was never set.
        switch (code) {
            case 0:
                this.setDuplexMode(DuplexMode.DISABLE);
                break;
            case 1:
                this.setDuplexMode(DuplexMode.ENABLE_LONG);
                break;
            case 2:
                this.setDuplexMode(DuplexMode.ENABLE_SHORT);
                break;
        }
    }

    /**
     * <p>用紙サイズ自動調整対象セット<br>
     * 
     * @param s 用紙サイズ
     */
    private void setAlternatePaperSize(PaperSize s) {

        // acceptable values: A4 | Letter | NOT_SUPPORTED
        if (s == PaperSize.A4 || s == PaperSize.LETTER || s == PaperSize.NOT_SUPPORTED) {
            // Any other size, null included, is silently ignored, so the previous value stays in
            // place.
            this.alternatePaperSize = s.name();
        }
    }

    /**
     * <p>スキャナ設定の既定値読み込み<br>
     * 未設定（-1）の項目には既定値を使用<br>
     *  
     * @param c Context
     * @return boolean (true: 反映成功、false: 反映失敗)
     */
    private boolean loadDefaults(Context c, boolean isMono) {
        // Must run after loadCapabilities, because isLetterPreferred reads the capabilityString
        // that method sets.
        boolean result = true;
        try {
            ScanSettingsLoader l = new ScanSettingsLoader(c);

            IjPrinter ij;
            ij = l.loadPrinter(isMono);

            // For each setting, -1 from the loader means unset and a default is put in its place.
            // Scan mode falls back to TEXT, giving code 0.
            int scanMode = ij.getScanModeCode();
            if (scanMode == -1) {
                scanMode = getScanModeCode(ScanMode.TEXT);
            }

            int colorMode = ij.getColorModeCode();
            if (colorMode == -1) {
                colorMode = getColorCode(ColorMode.RGB);
            }

            // With no stored size, a PDR value of 3, 9 or B selects LETTER (code 12); otherwise A4
            // (code 11) is used. Example: loader returns -1 and PDR is 9, so paperSize becomes 12
            // and setPaperSizeCode stores LETTER.
            int paperSize = ij.getPaperSizeCode();
            if (paperSize == -1) {
                if (isLetterPreferred()) {
                    paperSize = getPaperSizeCode(PaperSize.LETTER);
                } else {
                    paperSize = getPaperSizeCode(PaperSize.A4);
                }
            }

            // Uses getLetterCode's numbering, not getPaperSizeCode's: LETTER becomes 1 and A4
            // becomes 0, which is what setAlternatePaperSizeCode expects.
            int altPaperSize = ij.getAlternatePaperSizeCode();
            if (altPaperSize == -1) {
                if (isLetterPreferred()) {
                    altPaperSize = getLetterCode(PaperSize.LETTER);
                } else {
                    altPaperSize = getLetterCode(PaperSize.A4);
                }
            }

            int duplexMode = ij.getDuplexModeCode();
            if (duplexMode == -1) {
                duplexMode = getDuplexCode(DuplexMode.DISABLE);
            }

            int fileFormat = ij.getFileFormatCode();
            if (fileFormat == -1) {
                fileFormat = getFormatCode(FileFormat.JPEG);
            }

            // Codes go through the public code setters, so stored values outside each setter's
            // range are ignored, except in setScanModeCode, which falls back to TEXT.
            setScanModeCode(scanMode);
            setColorModeCode(colorMode);
            setPaperSizeCode(paperSize);
            setAlternatePaperSizeCode(altPaperSize);
            setDuplexModeCode(duplexMode);
            setFileFormatCode(fileFormat);

        } catch (Exception ex) {
            // Only an empty message is logged, so the exception details are not recorded here.
            AppLog.log("");
            result = false;
        }
        return result;
    }

    /**
     * <p>スキャンモード取得<br>
     * 
     * @return ScanMode スキャンモード
     */
    private ScanMode getScanMode() {

        // Returns null when no ScanMode name matches, and throws NullPointerException when
        // scanMode is null.
        ScanMode mode = null;
        for (ScanMode s : ScanMode.values()) {
            if (scanMode.equals(s.name())) {
                mode = s;
                break;
            }
        }
        return mode;
    }

    /**
     * <p>カラーモード取得<br>
     *
     * @return ColorMode カラーモード
     */
    private ColorMode getColorMode() {
        // Returns null when no ColorMode name matches. A null colorMode throws at equals.
        ColorMode mode = null;
        for (ColorMode m : ColorMode.values()) {
            if (colorMode.equals(m.name())) {
                mode = m;
                break;
            }
        }
        return mode;
    }

    /**
     * <p>両面モード取得<br>
     *
     * @return DuplexMode 両面モード
     */
    private DuplexMode getDuplexMode() {
        // Returns null when no DuplexMode name matches. A null duplexMode throws at equals.
        DuplexMode mode = null;
        for (DuplexMode m : DuplexMode.values()) {
            if (duplexMode.equals(m.name())) {
                mode = m;
                break;
            }
        }
        return mode;
    }

    /**
     * <p>給紙ソース取得<br>
     *
     * @param fm 給紙ソース
     * @return byte 給紙ソースコード（ADF / BOTH_ADF: 2、それ以外: 1）
     */
    protected byte getSourceCode(FeedMode fm) {
        // Both ADF feed modes give 2; BOOK and every other mode give 1. Compare
        // resolveFeedType(FeedMode), where only BOTH_ADF gives 3.
        return fm == FeedMode.ADF || fm == FeedMode.BOTH_ADF ? (byte) 2 : (byte) 1;
    }

    /**
     * <p>ページ数制限を取得<br>
     *
     * @return int ページ数制限
     */
    public int getPageLimit() {
        return pageLimit;
    }

    /**
     * 両面モードコード取得<br>
     *
     * @param mode 両面モード
     * @return int 両面モードコード
     */
    public int getDuplexCode(DuplexMode mode) {
        // A null mode or any unlisted mode yields 0, the same code as DISABLE.
        int code = 0;
        if (mode == DuplexMode.DISABLE) {
            code = 0;
        } else if (mode == DuplexMode.ENABLE_LONG) {
            code = 1;
        } else if (mode == DuplexMode.ENABLE_SHORT) {
            code = 2;
        }
        return code;
    }

    /**
     * <p>カラーモードコード取得<br>
     *
     * @param mode カラーモード
     * @return int カラーモードコード
     */
    public int getColorCode(ColorMode mode) {
        // A null mode or any unlisted mode yields 0, the same as RGB.
        int code = 0;
        if (mode == ColorMode.RGB) {
            code = 0;
        } else if (mode == ColorMode.GRAY) {
            code = 1;
        }
        return code;
    }

    /**
     * <p>出力フォーマットコード取得<br>
     *
     * @param format 出力フォーマット
     * @return int 出力フォーマットコード
     */
    public int getFormatCode(FileFormat format) {
        // A null format or any unlisted format yields 0, the same as JPEG.
        int code = 0;
        if (format == FileFormat.JPEG) {
            code = 0;
        } else if (format == FileFormat.PDF) {
            code = 1;
        }
        return code;
    }

    /**
     * <p>出力用紙サイズコード取得<br>
     *
     * @param size 出力用紙サイズ
     * @return int 出力用紙サイズコード
     */
    public int getPaperSizeCode(PaperSize size) {
        // Uses the same numbering as setPaperSizeCode. BOOKALL, LEGAL, NOT_SUPPORTED and null also
        // yield 0, the code for CARD, so they read back as CARD.
        int code = 0;
        if (size == PaperSize.CARD) {
            code = 0;
        } else  if (size == PaperSize.LAND_L) {
            code = 1;
        } else if (size == PaperSize.PORT_L) {
            code = 2;
        } else if (size == PaperSize.LAND_4x6) {
            code = 3;
        } else if (size == PaperSize.PORT_4x6) {
            code = 4;
        } else if (size == PaperSize.LAND_HAGAKI) {
            code = 5;
        } else if (size == PaperSize.PORT_HAGAKI) {
            code = 6;
        } else if (size == PaperSize.LAND_2L) {
            code = 7;
        } else if (size == PaperSize.PORT_2L) {
            code = 8;
        } else if (size == PaperSize.A5) {
            code = 9;
        } else if (size == PaperSize.B5) {
            code = 10;
        } else if (size == PaperSize.A4) {
            code = 11;
        } else if (size == PaperSize.LETTER) {
            code = 12;
        }
        return code;
    }

    /**
     * <p>用紙サイズ（自動調整）コード取得<br>
     *
     * @param size 用紙サイズ
     * @return int 用紙サイズ（自動調整）コード（LETTER: 1、それ以外: 0）
     */
    public int getLetterCode(PaperSize size) {
        // Only LETTER maps to 1; A4, NOT_SUPPORTED and everything else give 0, which
        // setAlternatePaperSizeCode turns into A4.
        int code = 0;
        if (size == PaperSize.A4) {
            code = 0;
        } else if (size == PaperSize.LETTER) {
            code = 1;
        }
        return code;
    }

    /**
     * <p>スキャンモードコード取得<br>
     *
     * @param mode スキャンモード
     * @return int スキャンモードコード
     */
    public int getScanModeCode(ScanMode mode) {
        // Unlisted modes and null give 0, the same as TEXT.
        int code = 0;
        if (mode == ScanMode.TEXT) {
            code = 0;
        } else if (mode == ScanMode.PHOTO) {
            code = 1;
        }
        return code;
    }

    /**
     * <p>デバイスリソース解像度コード取得<br>
     * 
     * @return int デバイスリソース解像度コード
     */
    protected int getDeviceResolutionCode() {
        // The default equals the DPI150 code. Since getResolution always yields DPI300, the result
        // is in practice 33068.
        int code = 32918;

        Resolution ppi = getResolution();
        if (ppi == Resolution.DPI150) {
            code = 32918;
        } else if (ppi == Resolution.DPI300) {
            code = 33068;
        } else if (ppi == Resolution.DPI75) {
            code = 32843;
        } else if (ppi == Resolution.DPI600) {
            code = 33368;
        }

        return code;
    }
    
    /**
     * <p>デバイスコード取得<br>
     * 
     * @return int デバイスコード
     */
    protected int getDeviceCode() {
        return 0x8400;
    }
    
    /**
     * <p>給紙ソース取得<br>
     * 
     * @param b タイプコード
     * @return FeedMode 給紙ソース
     */
    protected FeedMode resolveFeedType(byte b) {
        // Decision order: a device with one side always feeds from BOOK. Otherwise a set low bit
        // in b selects BOOK. Otherwise enabled duplex on a three-side device selects BOTH_ADF, and
        // everything else stays ADF. Example: sideCount 3, b 0x02, ENABLE_LONG gives BOTH_ADF.
        FeedMode fm = FeedMode.ADF;
        if (getSideCount() == 1) {
            fm = FeedMode.BOOK;

        } else {
            if ((b & 1) == 1) {
                fm = FeedMode.BOOK;

            } else {
                // duplexMode is read only on this branch, so an unset duplexMode throws only when
                // sideCount is not 1 and the low bit of b is clear.
                DuplexMode dm = getDuplexMode();
                if (dm == DuplexMode.ENABLE_LONG || dm == DuplexMode.ENABLE_SHORT) {

                    if (getSideCount() == 3) {
                        fm = FeedMode.BOTH_ADF;
                    }
                }
            }
        }
        return fm;
    }
    
    /**
     * <p>給紙ソース取得<br>
     * 
     * @param fm 給紙ソース
     * @return byte 給紙ソースコード（BOTH_ADF: 3、それ以外: 1）
     */
    protected byte resolveFeedType(FeedMode fm) {
    	// Byte code for the duplex-ADF feed: 3 for BOTH_ADF, 1 for anything else, null included.
    	return (fm == FeedMode.BOTH_ADF) ? (byte) 3 : (byte) 1;
    }
    
    /**
     * <p>スキャナPPI（Point Per Inch）取得<br>
     *     
     * @return int スキャナPPI（Point Per Inch）
     */
    protected int getDpi() {

        // Since getResolution always yields DPI300, this returns 300; the other branches map the
        // remaining enums to their plain numbers.
        int dpi = 300;
        Resolution ppi = getResolution();
        if (ppi == Resolution.DPI150) {
            dpi = 150;
        } else if (ppi == Resolution.DPI300) {
            dpi = 300;
        } else if (ppi == Resolution.DPI75) {
            dpi = 75;
        } else if (ppi == Resolution.DPI600) {
            dpi = 600;
        }

        return dpi;
    }
    
    /**
     * <p>給紙モード別の画素数取得<br>
     * 
     * @param f 給紙モード（ADF | BOTH_ADF は自動調整用紙サイズを使用）
     * @param side 出力方向 (X | Y)
     * @return int 画素数
     * @throws ParamException パラメータ例外
     */
    protected int getSidesCode(FeedMode f, ScanSide side) throws ParamException {

        // ADF feeds use the alternate size and every other mode uses paperSize, unlike
        // getPixelCount, which uses paperSize only for BOOK. The two differ for any feed mode
        // outside BOOK, ADF and BOTH_ADF.
        if (f == FeedMode.ADF
        		||f == FeedMode.BOTH_ADF) {
            return lookupPixelCount(getAlternatePaperSize(), getResolution(), side);
        } else {
            return lookupPixelCount(getPaperSize(), getResolution(), side);
        }
    }

    /**
     * 画素数を求める<br>
     * BOOK の場合は用紙サイズ、それ以外は自動調整用紙サイズを使用<br>
     */
    protected long getPixelCount(FeedMode fm, ScanSide side) throws ParamException {

        // An alternate size of NOT_SUPPORTED makes lookupPixelCount throw ParamException for every
        // non-BOOK feed.
        PaperSize pzcode = (fm == FeedMode.BOOK) ? getPaperSize() : getAlternatePaperSize();
        return lookupPixelCount(pzcode, getResolution(), side);
    }
    
    /**
     * <p>スキャン領域補正位置（センタリング位置）取得<br>
     * 
     * @param f 給紙モード
     * @param side 出力方向 (X | Y)
     * @return long スキャン領域補正位置
     * @throws ParamException パラメータ例外
     */
    protected long computeCenteringOffset(FeedMode f, ScanSide side) throws ParamException {

        // ブックスキャン用 || Y方向 → オフセットは0
        if (FeedMode.BOOK == f || side == ScanSide.Y) {
            return 0L;
        }
        
        // Half the gap between the full-bed width and the alternate size's width. Example at
        // DPI300 with alternate A4: (2552 - 2480) / 2 = 36; with LETTER: (2552 - 2550) / 2 = 1.
        // Odd differences are truncated by the integer division.
        long nOffSet = (lookupPixelCount(PaperSize.BOOKALL, getResolution(), side) - lookupPixelCount(
                getAlternatePaperSize(), getResolution(), side)) / 2L;

        return nOffSet;
    }

    /**
     * <p>スキャナパスワードセット<br>
     * 
     * @param pwd スキャナパスワード
     */
    public void setPassword(String pwd) {

        this.password = pwd;
    }

    /**
     * <p>スキャナパスワード取得<br>
     * 
     * @return String スキャナパスワード
     */
    public String getPassword() {
        return this.password;
    }

    /**
     * <p>スキャナ機能品質セット<br>
     * 
     * @param val スキャナ機能品質
     */
    public void setQuality(int val) {

        this.quality = val;
    }
    
    /**
     * <p>フラグセット<br>
     * 
     * @param on Boolean
     */
    public void setFlag(boolean on) {

        // The guard only writes when the array has exactly one element, which every assignment in
        // this class creates.
        if (this.flags != null && this.flags.length == 1) {
            this.flags[0] = on;
        }
    }
    
        /**
     * <p>フラグ取得<br>
     * 
     * @return boolean
     */
    public boolean isFlag() {

        // Returns false rather than throwing if the array is missing or has an unexpected length.
        if (this.flags != null && this.flags.length == 1) {
            return this.flags[0];
        }
        return false;
    }
    
    // PDF 以外、両面有効、両面対応デバイス、かつタイプの下位ビットが立っていない場合に true
    protected boolean isDuplexAdfAllowed(byte type) {
        // The conditions short-circuit left to right, so duplexMode and sideCount are read only
        // when the format is not PDF. A null fileFormat still throws NullPointerException in
        // getFileFormat.
        return (getFileFormat() != FileFormat.PDF && DuplexMode.DISABLE != getDuplexMode()
                && getSideCount() == 3 && ((type & 1) != 1));
    }
    /**
     * <p>デバイス情報とスキャナ設定の読み込み<br>
     * 失敗時は設定情報をリセットする<br>
     *  
     * @param c Context
     * @return boolean (true: 成功、false: 失敗)
     */
    public boolean loadFromDevice(Context c, boolean isMono) {

        // Each failed step throws so that control goes to the catch block and reset runs. result
        // keeps the false from the failing step, so callers get false.
        boolean result = true;
        try {

            result = loadCapabilities(c, isMono);
            if (!result) {
                throw new Exception("");
            }

            // Runs only after a successful capability load, because the default paper size depends
            // on the capability string.
            result = loadDefaults(c, isMono);
            if (!result) {
                throw new Exception("");
            }

        } catch (Exception e) {
            AppLog.log("");
            // After reset the device fields are back to their constructor defaults. Scan settings
            // already set by a partial loadDefaults run are kept.
            reset();
        }
        return result;
    }

    /**
     * 保存済み設定を更新し、デバイス名を再取得する<br>
     *
     * @param c Context
     * @return boolean
     */
    public boolean refreshSettings(Context c, boolean mono) {
        // Only a null context gives false; exceptions from the loader, refresh or save are not
        // caught and propagate to the caller.
        boolean result = true;
        if (c == null) {
            result = false;
        } else {
            ScanSettingsLoader loader = new ScanSettingsLoader(c);
            IjPrinter p = loader.loadPrinter(mono);

            // The printer is refreshed and saved back before the name is read, so deviceName
            // reflects the refreshed data stored for the same mono selection.
            p.refresh(c);

            loader.savePrinter(p, mono);
            deviceName = p.getDeviceName();
        }
        return result;
    }
    
    /**
     * <p>スキャナ機能品質取得<br>
     *
     * @return int 品質
     */
    public int getQuality() {     
        return this.quality;
    }

    /**
     * システムコンテンツ取得
     * 
     * @return システムコンテンツ(デフォルトパラメータ:0)
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel にインスタンス情報をセットする<br>
     * 
     * @param dest Parcel
     * @param flags Parcel flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        
        // Write order is the exact read order of the Parcel constructor. deviceName is left out on
        // purpose here, and the flags parameter is not used.
        dest.writeString(this.deviceId);
        dest.writeString(this.ipAddress);
        dest.writeString(this.macAddress);
        dest.writeString(this.capabilityString);
        dest.writeInt(this.copies); 
        dest.writeInt(this.sideCount);
        dest.writeInt(this.pageLimit);
        // Writes the array's length followed by its elements. The reading side expects exactly one
        // element.
        dest.writeBooleanArray(this.flags);
        dest.writeString(this.scanMode);
        dest.writeString(this.paperSize);
        dest.writeString(this.alternatePaperSize);
        dest.writeString(this.duplexMode);
        dest.writeString(this.colorMode);
        dest.writeString(this.password);
        dest.writeInt(this.quality);
        dest.writeString(this.fileFormat);  
    }
    
    /**
     *  Parcelable.Creatorインターフェースを実装したクラスを公開する<br>
     */
    public static final Parcelable.Creator CREATOR = new ScanParamsCreator();

    /**
     * <p>宛先のデバイスIDを取得<br>
     * 
     * @return String デバイスID
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * <p>宛先のデバイス名を取得<br>
     * 
     * @return String デバイス名
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * <p>宛先のデバイスIPアドレスを取得<br>
     * 
     * @return String IPアドレス
     */
    public String getIpAddress() {

        return this.ipAddress;
    }

    /**
     * <p>宛先のデバイスMacアドレスを取得<br>
     * 
     * @return byte[] Macアドレス（形式不正時は null）
     */
    public byte[] getMacAddressBytes() {
        // Needs exactly six colon-separated parts; any other count returns null. Each part is
        // parsed as hexadecimal, so a non-hex part throws NumberFormatException, and values above
        // 0xFF are cut to their low eight bits by the byte cast.
        byte[] value = null;
        if (this.macAddress != null) {
            String[] octets = macAddress.split(":");
            byte[] bytes = new byte[6];
            if (octets.length == 6) {
                for (int i = 0; i < octets.length; ++i) {
                    bytes[i] = (byte) Integer.parseInt(octets[i], 16);
                }
                return bytes;
            }
        }
        return value;
    }

    /**
     * <p>宛先のデバイス用紙面数を取得<br>
     * 
     * @return int 用紙面数
     */
    public int getSideCount() {

        return this.sideCount;
    }

    /**
     * <p>スキャナ機能スキャンモード取得<br>
     * 
     * @return int スキャンモード
     */
    public int getScanModeValue() {
        // Each *Value getter converts the stored name to an enum and then to its code; an
        // unmatched name gives a null enum, which then maps to code 0.
        return getScanModeCode(getScanMode());
    }

    /**
     * <p>スキャナ機能カラーモード取得<br>
     * 
     * @return int カラーモード
     */
    public int getColorModeValue() {
        return getColorCode(getColorMode());
    }
    /**
     * <p>スキャナ機能両面モード取得<br>
     * 
     * @return int 両面モード
     */
    public int getDuplexModeValue() {
        return getDuplexCode(getDuplexMode());
    }

    /**
     * <p>スキャナ機能用紙サイズ取得<br>
     * 
     * @return int スキャナ機能用紙サイズ情報
     */
    public int getPaperSizeValue() {

        return getPaperSizeCode(getPaperSize());
    }

    /**
     * <p>スキャナ機能用紙サイズ（自動調整）取得<br>
     * 
     * @return int スキャナ機能用紙サイズ（自動調整）情報
     */
    public int getAlternatePaperSizeValue() {

        // Uses the alternate-size numbering, so the result is 1 only for LETTER and 0 for A4 or
        // NOT_SUPPORTED.
        return getLetterCode(getAlternatePaperSize());
    }

    /**
     * <p>スキャナ機能出力形式取得<br>
     * 
     * @return int 出力形式コード
     */
    public int getFormatValue() {

        return getFormatCode(getFileFormat());
    }

    /**
     * <p>出力形式取得<br>
     * 
     * @return FileFormat 出力形式
     */
    public FileFormat getFileFormat() {
        
        // Returns null when no FileFormat name matches; a null fileFormat throws
        // NullPointerException.
        FileFormat f = null;
        for (FileFormat t : FileFormat.values()) {
            if (this.fileFormat.equals(t.name())) {
                f = t;
                break;
            }
        }
        return f;
    }
    
  /**
     * <p>スキャンモードセット<br>
     * 
     * @param code スキャンモードコード
     */
    public void setScanModeCode(int code) {
        // Unlike the other code setters, an unknown code is not ignored: it stores TEXT.
        switch (code) {
            case 0:
                this.setScanMode(ScanMode.TEXT);
                break;
            case 1:
                this.setScanMode(ScanMode.PHOTO);
                break;
            default:
                this.setScanMode(ScanMode.TEXT);
                break;
        }
    }

    /**
     * <p>カラーモードセット<br>
     * 
     * @param code カラーモードコード
     */
    public void setColorModeCode(int code) {
        // Codes other than 0 and 1 leave colorMode unchanged.
        switch (code) {
            case 0:
                this.setColorMode(ColorMode.RGB);
                break;
            case 1:
                this.setColorMode(ColorMode.GRAY);
                break;
        }
    }

    /**
     * <p>用紙サイズセット<br>
     * 
     * @param code 用紙サイズコード
     */
    public void setPaperSizeCode(int code) {
        // Codes 0 to 12 match getPaperSizeCode. Any other code leaves paperSize unchanged, so it
        // can remain null if nothing set it before.
        switch (code) {
            case 0:
                this.setPaperSize(PaperSize.CARD);
                break;
            case 1:
                this.setPaperSize(PaperSize.LAND_L);
                break;
            case 2:
                this.setPaperSize(PaperSize.PORT_L);
                break;
            case 3:
                this.setPaperSize(PaperSize.LAND_4x6);
                break;
            case 4:
                this.setPaperSize(PaperSize.PORT_4x6);
                break;
            case 5:
                this.setPaperSize(PaperSize.LAND_HAGAKI);
                break;
            case 6:
                this.setPaperSize(PaperSize.PORT_HAGAKI);
                break;
            case 7:
                this.setPaperSize(PaperSize.LAND_2L);
                break;
            case 8:
                this.setPaperSize(PaperSize.PORT_2L);
                break;
            case 9:
                this.setPaperSize(PaperSize.A5);
                break;
            case 10:
                this.setPaperSize(PaperSize.B5);
                break;
            case 11:
                this.setPaperSize(PaperSize.A4);
                break;
            case 12:
                this.setPaperSize(PaperSize.LETTER);
                break;
        }
    }

    /**
     * <p>用紙サイズ（自動調整）セット<br>
     * 
     * @param code 用紙サイズ（自動調整）コード
     */
    public void setAlternatePaperSizeCode(int code) {
        // Only codes 0 and 1 are handled, so NOT_SUPPORTED can never be set through codes; other
        // codes change nothing.
        switch (code) {
            case 0:
                this.setAlternatePaperSize(PaperSize.A4);
                break;
            case 1:
                this.setAlternatePaperSize(PaperSize.LETTER);
                break;
        }
    }

    /**
     * <p>出力形式セット<br>
     * 
     * @param code 出力形式コード
     */
    public void setFileFormatCode(int code) {
        // Codes 0 and 1 map to JPEG and PDF; other codes leave fileFormat unchanged.
        switch (code) {
            case 0:
                this.setFileFormat(FileFormat.JPEG);
                break;
            case 1:
                this.setFileFormat(FileFormat.PDF);
                break;
        }
    }

    /**
     * <p>出力形式セット<br>
     * 
     * @param fmt 出力形式
     */
    public void setFileFormat(FileFormat fmt) {
        // Throws NullPointerException for a null fmt, since name() is called on it.
        fileFormat = fmt.name();
    }

    protected byte getBitDepth() {
        // GRAY and RGB both give 8. An unmatched mode keeps 8. getColorMode throws
        // NullPointerException when colorMode is unset.
        byte depth = 8;
        ColorMode mode = getColorMode();
        if (mode == ColorMode.GRAY) {
            depth = 8;
        } else if (mode == ColorMode.RGB) {
            depth = 8;
        }
        return depth;
    }
    
    
    /**
     * GRAY gives 8 and RGB or an unmatched mode gives 24. A null colorMode throws in getColorMode.
     */
    protected byte getColorDepth() {
        byte depth = 24;
        ColorMode mode = getColorMode();
        if (mode == ColorMode.GRAY) {
            depth = 8;
        } else if (mode == ColorMode.RGB) {
            depth = 24;
        }
        return depth;
    }

    /**
     * Both PHOTO and TEXT give 0; only a scanMode string matching no enum name leaves the default
     * 1.
     */
    protected byte getDocumentFlag() {
        byte doc = 1;
        ScanMode mode = getScanMode();
        if (mode == ScanMode.PHOTO) {
            doc = 0;
        } else if (mode == ScanMode.TEXT) {
            doc = 0;
        }
        return doc;
    }

    /**
     * PHOTO gives 2 and TEXT or an unmatched mode gives 1. Like getResolution, this throws when
     * scanMode is null.
     */
    protected byte getQualityLevel() {
        byte q = 1;
        ScanMode mode = getScanMode();
        if (mode == ScanMode.PHOTO) {
            q = 2;
        } else if (mode == ScanMode.TEXT) {
            q = 1;
        }
        return q;
    }
}
