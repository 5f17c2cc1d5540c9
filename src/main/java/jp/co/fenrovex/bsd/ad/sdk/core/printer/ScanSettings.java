package jp.co.fenrovex.bsd.ad.sdk.core.printer;

import prefs.PrefKey2;

/**
 * スキャンに関する設定値を格納するクラスです。
 */
public class ScanSettings {
    private static final String PREF_SCANNER_SETTING_TYPE = "type";
    private static final String PREF_SCANNER_SETTING_COLOR = "color";
    private static final String PREF_SCANNER_SETTING_PS_BOOK = "book";
    private static final String PREF_SCANNER_SETTING_PS_BOOK_LIST_TYPE = "booklisttype";
    private static final String PREF_SCANNER_SETTING_PS_ADF = "adf";
    private static final String PREF_SCANNER_SETTING_DUPLEX = "duplex";
    private static final String PREF_SCANNER_SETTING_FORMAT = "format";


    /** 印刷対象のスキャンデータの種類: 印刷対象がテキスト */
    public static final int TYPE_TEXT = 0;
    /** 印刷対象のスキャンデータの種類: 印刷対象が写真 */
    public static final int TYPE_PHOTO = 1;

    /** 印刷対象のスキャンデータのカラータイプ: カラー */
    public static final int COLOR_RGB = 0;
    /** 印刷対象のスキャンデータのカラータイプ: モノクロ */
    public static final int COLOR_GRAY = 1;

    /** 原稿読み取り用紙サイズ: ブック CARD */
    public static final int PAPER_SIZE_FOR_BOOK_CARD = 0;
    /** 原稿読み取り用紙サイズ: ブック ランドユース_L判横 */
    public static final int PAPER_SIZE_FOR_BOOK_LANDSCAPE_L = 1;
    /** 原稿読み取り用紙サイズ: ブック ランドユース_L判縦 */
    public static final int PAPER_SIZE_FOR_BOOK_PORTRAIT_L = 2;
    /** 原稿読み取り用紙サイズ: ブック ランドユース_2L判横 */
    public static final int PAPER_SIZE_FOR_BOOK_LANDSCAPE_2L = 7;
    /** 原稿読み取り用紙サイズ: ブック ランドユース_2L判縦 */
    public static final int PAPER_SIZE_FOR_BOOK_PORTRAIT_2L = 8;
    /** 原稿読み取り用紙サイズ: ブック ランドユース_ハガキ横 */
    public static final int PAPER_SIZE_FOR_BOOK_LANDSCAPE_HAGAKI = 5;
    /** 原稿読み取り用紙サイズ: ブック ランドユース_ハガキ縦 */
    public static final int PAPER_SIZE_FOR_BOOK_PORTRAIT_HAGAKI = 6;
    /** 原稿読み取り用紙サイズ: ブック ランドユース_L4X6 横 */
    public static final int PAPER_SIZE_FOR_BOOK_LANDSCAPE_4X6 = 3;
    /** 原稿読み取り用紙サイズ: ブック ランドユース_L4X6 縦 */
    public static final int PAPER_SIZE_FOR_BOOK_PORTRAIT_4X6 = 4;
    /** 原稿読み取り用紙サイズ: ブック ランドユース_B5 */
    public static final int PAPER_SIZE_FOR_BOOK_B5 = 10;
    /** 原稿読み取り用紙サイズ: ブック ランドユース_STATEMENT */
    public static final int PAPER_SIZE_FOR_BOOK_STATEMENT = 12;
    /** 原稿読み取り用紙サイズ: ブック ランドユース_A4 */
    public static final int PAPER_SIZE_FOR_BOOK_A4 = 11;
    /** 原稿読み取り用紙サイズ: ブック ランドユース_LETTER */
    public static final int PAPER_SIZE_FOR_BOOK_LETTER = 13;

    /** 原稿読み取り用紙サイズ: ブック ランドユース_A5 */
    public static final int PAPER_SIZE_FOR_BOOK_A5 = 9;

    /** 原稿読み取り用紙サイズ: ADF ランドユース_A4 */
    public static final int PAPER_SIZE_FOR_ADF_A4 = 0;
    /** 原稿読み取り用紙サイズ: ADF ランドユース_LETTER */
    public static final int PAPER_SIZE_FOR_ADF_LETTER = 1;
    /** A5以下サイズリストを表しているかを示す値:A5以下ではない（A4以上） */
    public static final int PAPER_SIZE_LIST_TYPE_DEFAULT = 0;
    /** A5以下サイズリストを表しているかを示す値:A5以下 */
    public static final int PAPER_SIZE_LIST_TYPE_UNDER_A5 = 1;

    /** 原稿読み取り用紙サイズ: ブック ランドユース_CARD */
    public static final int PAPER_SIZE_UNDER_A5_FOR_BOOK_CARD = 0;
    /** 原稿読み取り用紙サイズ: ブック ランドユース_L判横 */
    public static final int PAPER_SIZE_UNDER_A5_FOR_BOOK_LANDSCAPE_L = 1;
    /** 原稿読み取り用紙サイズ: ランドユース_L判縦 */
    public static final int PAPER_SIZE_UNDER_A5_FOR_BOOK_PORTRAIT_L = 2;
    /** 原稿読み取り用紙サイズ: ランドユース_LANDSCAPE_2L */
    public static final int PAPER_SIZE_UNDER_A5_FOR_BOOK_LANDSCAPE_2L = 7;
    /** 原稿読み取り用紙サイズ: ランドユース_2L判縦 */
    public static final int PAPER_SIZE_UNDER_A5_FOR_BOOK_PORTRAIT_2L = 8;
    /** 原稿読み取り用紙サイズ: ランドユース_ハガキ横 */
    public static final int PAPER_SIZE_UNDER_A5_FOR_BOOK_LANDSCAPE_HAGAKI = 5;
    /** 原稿読み取り用紙サイズ: ランドユース_ハガキ縦 */
    public static final int PAPER_SIZE_UNDER_A5_FOR_BOOK_PORTRAIT_HAGAKI = 6;
    /** 原稿読み取り用紙サイズ: ランドユース_L4X6 横 */
    public static final int PAPER_SIZE_UNDER_A5_FOR_BOOK_LANDSCAPE_4X6 = 3;
    /** 原稿読み取り用紙サイズ: ランドユース_L4X6 縦 */
    public static final int PAPER_SIZE_UNDER_A5_FOR_BOOK_PORTRAIT_4X6 = 4;
    /** 原稿読み取り用紙サイズ: ランドユース_A5 */
    public static final int PAPER_SIZE_UNDER_A5_FOR_BOOK_A5 = 9;
    /** 原稿読み取り用紙サイズ: ランドユース_STATEMENT */
    public static final int PAPER_SIZE_UNDER_A5_FOR_BOOK_STATEMENT = 10;

    /** 両面: 片面 */
    public static final int DUPLEX_SIMPLEX = 0;
    /** 両面: 長辺綴じ */
    public static final int DUPLEX_LONG_EDGE = 1;
    /** 両面: 短辺綴じ */
    public static final int DUPLEX_SHORT_EDGE = 2;

    /** 受信データのフォーマット: JPEG */
    public static final int FORMAT_JPEG = 0;
    /** 受信データのフォーマット: PDF */
    public static final int FORMAT_PDF = 1;

    /** 印刷対象のスキャンデータの種類 */
    @PrefKey2(key = PREF_SCANNER_SETTING_TYPE)
    private int mType = -1;
    /** 印刷対象のスキャンデータのカラータイプ */
    @PrefKey2(key = PREF_SCANNER_SETTING_COLOR)
    private int mColor = -1;
    /** 原稿読み取り用紙サイズ(ブック) */
    @PrefKey2(key = PREF_SCANNER_SETTING_PS_BOOK)
    private int mPaperSizeForBook = -1;
    /** 原稿読み取り用紙サイズのリストの種類(ブック)*/
    @PrefKey2(key = PREF_SCANNER_SETTING_PS_BOOK_LIST_TYPE)
    private int mPaperSizeForBookListType = -1;
    /** 原稿読み取り用紙サイズ(ADF) */
    @PrefKey2(key = PREF_SCANNER_SETTING_PS_ADF)
    private int mPaperSizeForAdf = -1;
    /** 両面 */
    @PrefKey2(key = PREF_SCANNER_SETTING_DUPLEX)
    private int mDuplex = -1;
    /** 受信データのフォーマット */
    @PrefKey2(key = PREF_SCANNER_SETTING_FORMAT)
    private int mFormat = -1;

    /**
     * ScanSettingsのコンストラクタ
     */
    public ScanSettings() {}

    /**
     * コピーコンストラクタ
     * @param settings コピーするスキャン設定値
     */
    public ScanSettings(ScanSettings settings) {
        // A null source fails here with IllegalArgumentException, before any field is read.
        if (settings == null) {
            throw new IllegalArgumentException("settings cannot be null");
        }

        // Every field is an int, so the copy shares no state with the source. A field added to
        // this class must also be copied here, or the copy keeps its -1 initial value.
        this.mType = settings.mType;
        this.mColor = settings.mColor;
        this.mPaperSizeForBook = settings.mPaperSizeForBook;
        this.mPaperSizeForBookListType = settings.mPaperSizeForBookListType;
        this.mPaperSizeForAdf = settings.mPaperSizeForAdf;
        this.mDuplex = settings.mDuplex;
        this.mFormat = settings.mFormat;
    }

    /**
     * 印刷対象のスキャンデータの種類を取得します。
     * @return 種類
     */
    public int getType() {
        // This returns -1 while the value has never been assigned, because -1 is the initial value
        // of every field.
        return mType;
    }

    /**
     * 印刷対象のスキャンデータのカラータイプを取得します。
     * @return カラータイプ
     */
    public int getColor() {
        return mColor;
    }

    /**
     * サイズリストの種類を取得します。
     * @return サイズリストの種類
     */
    public int getPaperSizeForBookListType() {
        // This value decides how getPaperSizeForBook is read. Both lists use 0 to 9 for the same
        // sizes, but they differ above that: STATEMENT is 12 in the default list and 10 in the
        // under-A5 list, while 10 in the default list is B5.
        return mPaperSizeForBookListType;
    }

    /**
     * 原稿読み取り用紙サイズ(ブック)を取得します。
     * @return サイズ
     */
    public int getPaperSizeForBook() {
        // Read this number against getPaperSizeForBookListType. On its own it is ambiguous for
        // values of 10 and above.
        return mPaperSizeForBook;
    }

    /**
     * 原稿読み取り用紙サイズ(ADF)を取得します。
     * @return サイズ
     */
    public int getPaperSizeForAdf() {
        return this.mPaperSizeForAdf;
    }

    /**
     * 両面を取得します。
     * @return 両面
     */
    public int getDuplex() {
        return this.mDuplex;
    }

    /**
     * 受信データのフォーマットを取得します。
     * @return 受信データのフォーマット
     */
    public int getFormat() {
        return this.mFormat;
    }

    /**
     * 印刷対象のスキャンデータの種類を設定します。
     * @param type 種類
     */
    public void setType(int type) {
        // No setter checks its argument. Values outside the declared constants, including -1, are
        // stored as given.
        this.mType = type;
    }

    /**
     * 印刷対象のスキャンデータのカラータイプを設定します。
     * @param color カラータイプ
     */
    public void setColor(int color) {
        this.mColor = color;
    }

    /**
     * 原稿読み取り用紙サイズ(ブック)を設定します。
     * @param size サイズ
     */
    public void setPaperSizeForBook(int size) {
        // Set the matching list type with setPaperSizeForBookListType, because the same number
        // names different sizes in the two lists.
        this.mPaperSizeForBook = size;
    }

    /**
     * サイズリストの種類を設定します。
     * @param type サイズリストの種類
     */
    public void setPaperSizeForBookListType(int type) {
        // Expected values are PAPER_SIZE_LIST_TYPE_DEFAULT (0) and PAPER_SIZE_LIST_TYPE_UNDER_A5
        // (1).
        this.mPaperSizeForBookListType = type;
    }

    /**
     * 原稿読み取り用紙サイズ(ADF)を設定します。
     * @param size サイズ
     */
    public void setPaperSizeForAdf(int size) {
        this.mPaperSizeForAdf = size;
    }

    /**
     * 両面を設定します。
     * @param duplex 両面
     */
    public void setDuplex(int duplex) {
        this.mDuplex = duplex;
    }

    /**
     * 受信データのフォーマットを設定します。
     * @param format 受信データのフォーマット
     */
    public void setFormat(int format) {
        this.mFormat = format;
    }
}
