package jp.co.fenrovex.android.cnml.file.type;

import androidx.annotation.NonNull;

/**
 * ファイルの種別一覧.<br>
 * List of file types.
 */
public final class CNMLFileType {

    // ==================================================================
    // ヘッダーチェック用
    /** バイナリをチェックするときのサイズ / Size of binary to check. */
    @SuppressWarnings("unused")
    public static final int BINARY_CHECK_SIZE        = 8;

    // ==================================================
    // マスク版

    /** PDFの種別文字列--- %PDF(0x25 0x50 0x44 0x46). */
    public static final long    MASK_PDF                    = 0xFFFFFFFF00000000L;

    /** PDFの種別文字列--- %PDF(for mac)(0x0A 0x25 0x50 0x44 0x46). */
    public static final long    MASK_PDF_MAC                = 0xFFFFFFFFFF000000L;

    /** PNGの種別文字列--- PNG(0x89 0x50 0x4E 0x47 0x0D 0x0A 0x1A 0x0A). */
    public static final long    MASK_PNG                    = 0xFFFFFFFFFFFFFFFFL;

    /** TIFFの種別文字列--- TIFF(0x49 0x49). */
    public static final long    MASK_TIFF_1                 = 0xFFFF000000000000L;

    /** TIFFの種別文字列--- TIFF(0x4D 0x4D). */
    public static final long    MASK_TIFF_2                 = 0xFFFF000000000000L;

    /** JPEGの種別文字列--- JPEG(0xFF 0xD8). */
    public static final long    MASK_JPEG                   = 0xFFFF000000000000L;

    /** BMPの種別文字列--- BMP(0x42 0x4D). */
    public static final long    MASK_BMP                    = 0xFFFF000000000000L;

    /** GIFの種別文字列--- GIF(0x47 0x49 0x46). */
    public static final long    MASK_GIF                    = 0xFFFFFF0000000000L;

    /** PICTの種別文字列--- PIC(0x50 0x49 0x43). */
    public static final long    MASK_PICT                   = 0xFFFFFF0000000000L;

    /** WebPの種別文字列--- RIFF(0x52 0x49 0x46 0x46). */
    public static final long    MASK_WEBP                   = 0xFFFFFFFF00000000L;

    // ==================================================
    // 値版

    /** PDFの種別文字列--- %PDF(0x25 0x50 0x44 0x46). */
    public static final long    VALUE_PDF                   = 0x2550444600000000L;

    /** PDFの種別文字列--- %PDF(for mac)(0x0A 0x25 0x50 0x44 0x46). */
    public static final long    VALUE_PDF_MAC               = 0x0A25504446000000L;

    /** PNGの種別文字列--- PNG(0x89 0x50 0x4E 0x47 0x0D 0x0A 0x1A 0x0A). */
    public static final long    VALUE_PNG                   = 0x89504E470D0A1A0AL;

    /** TIFFの種別文字列--- TIFF(0x49 0x49). */
    public static final long    VALUE_TIFF_1                = 0x4949000000000000L;

    /** TIFFの種別文字列--- TIFF(0x4D 0x4D). */
    public static final long    VALUE_TIFF_2                = 0x4D4D000000000000L;

    /** JPEGの種別文字列--- JPEG(0xFF 0xD8). */
    public static final long    VALUE_JPEG                  = 0xFFD8000000000000L;

    /** BMPの種別文字列--- BMP(0x42 0x4D). */
    public static final long    VALUE_BMP                   = 0x424D000000000000L;

    /** GIFの種別文字列--- GIF(0x47 0x49 0x46). */
    public static final long    VALUE_GIF                   = 0x4749460000000000L;

    /** PICTの種別文字列--- PIC(0x50 0x49 0x43). */
    public static final long    VALUE_PICT                  = 0x5049430000000000L;

    /** WebPの種別文字列--- RIFF(0x52 0x49 0x46 0x46). */
    public static final long    VALUE_WEBP                   = 0x5249464600000000L;

    // ==================================================
    // ファイルとMimeType版

    // イメージ
    /** 種別--- JPEG / Image类型. */
    @NonNull
    public static final String EXT_JPG                      = ".jpg";
    /** 種別--- JPEG / Image类型. */
    @NonNull
    public static final String EXT_JPEG                     = ".jpeg";
    /** 種別--- JPEG / Image类型. */
    @NonNull
    public static final String EXT_JPE                      = ".jpe";
    /** 種別--- JPEG MimeType / MimeType of Image类型. */
    @NonNull
    public static final String MIMETYPE_JPEG                = "image/jpeg";
    /** 種別--- BMP / Image类型. */
    @NonNull
    public static final String EXT_BMP                      = ".bmp";
    /** 種別--- BMP MimeType / MimeType of Image类型. */
    @NonNull
    public static final String MIMETYPE_BMP                 = "image/x-ms-bmp";
    /** 種別--- PNG / Image类型. */
    @NonNull
    public static final String EXT_PNG                      = ".png";
    /** 種別--- PNG MimeType / MimeType of Image类型. */
    @NonNull
    public static final String MIMETYPE_PNG                 = "image/png";
    /** 種別--- GIF / Image类型. */
    @NonNull
    public static final String EXT_GIF                      = ".gif";
    /** 種別--- GIF MimeType / MimeType of Image类型. */
    @NonNull
    public static final String MIMETYPE_GIF                 = "image/gif";
    /** 種別--- TIFF / Image类型. */
    @NonNull
    public static final String EXT_TIF                      = ".tif";
    /** 種別--- TIFF / Image类型. */
    @NonNull
    public static final String EXT_TIFF                     = ".tiff";
    /** 種別--- TIFF MimeType / MimeType of Image类型. */
    @NonNull
    public static final String MIMETYPE_TIFF                = "image/tiff";
    /** 種別--- PICT / Image类型. */
    @NonNull
    public static final String EXT_PICT                     = ".pict";
    /** 種別--- PICT MimeType / MimeType of Image类型. */
    @NonNull
    public static final String MIMETYPE_PICT                = "image/pict";
    /** 種別--- DAT / Image类型. */
    @NonNull
    public static final String EXT_DAT                      = ".dat";
    /** 種別--- WebP / Image类型. */
    @NonNull
    public static final String EXT_WEBP                     = ".webp";
    /** 種別--- WebP MimeType / MimeType of Image类型. */
    @NonNull
    public static final String MIMETYPE_WEBP                = "image/webp";

    // ドキュメント
    /** 種別--- PDF / 文档类型. */
    @NonNull
    public static final String EXT_PDF                      = ".pdf";
    /** 種別--- PDF MimeType / MimeType of 文档类型. */
    @NonNull
    public static final String MIMETYPE_PDF                 = "application/pdf";

    /** 種別--- Excel / 文档类型. */
    @NonNull
    public static final String EXT_XLS                      = ".xls";
    /** 種別--- Excel MimeType / MimeType of 文档类型. */
    @NonNull
    public static final String MIMETYPE_XLS                 = "application/vnd.ms-excel";
    /** 種別--- ExcelX（新種）/ 文档类型. */
    @NonNull
    public static final String EXT_XLSX                     = ".xlsx";
    /** 種別--- ExcelX（新種）MimeType / MimeType of 文档类型. */
    @NonNull
    public static final String MIMETYPE_XLSX                = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

    /** 種別--- Word / 文档类型. */
    @NonNull
    public static final String EXT_DOC                      = ".doc";
    /** 種別--- Word MimeType / MimeType of 文档类型. */
    @NonNull
    public static final String MIMETYPE_DOC                 = "application/msword";
    /** 種別--- WordX（新種）/ 文档类型. */
    @NonNull
    public static final String EXT_DOCX                     = ".docx";
    /** 種別--- WordX（新種）MimeType / MimeType of 文档类型. */
    @NonNull
    public static final String MIMETYPE_DOCX                = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";

    /** 種別--- PowerPoint / 文档类型. */
    @NonNull
    public static final String EXT_PPT                      = ".ppt";
    /** 種別--- PowerPoint MimeType / MimeType of 文档类型. */
    @NonNull
    public static final String MIMETYPE_PPT                 = "application/vnd.ms-powerpoint";
    /** 種別--- PowerPointX（新種）/ 文档类型. */
    @NonNull
    public static final String EXT_PPTX                     = ".pptx";
    /** 種別--- PowerPointX（新種）MimeType / MimeType of 文档类型. */
    @NonNull
    public static final String MIMETYPE_PPTX                = "application/vnd.openxmlformats-officedocument.presentationml.presentation";

    /** 種別--- XPS / 文档类型. */
    @NonNull
    public static final String EXT_XPS                      = ".xps";
    /** 種別--- XPS MimeType / MimeType of 文档类型. */
    @NonNull
    public static final String MIMETYPE_XPS                 = "application/vnd.ms-xpsdocument";

    // ==================================================
    public static final int UNKNOWN                         = 0;

    // イメージ
    public static final int JPEG                    = 100;
    /**
     * Image kinds use the 1xx block (100 to 106). Documents use 201 and the 3xx and 4xx blocks,
     * directories 500 and raw pixels 6xx. Every kind differs from UNKNOWN (0).
     */
    public static final int BMP                     = 101;
    public static final int PNG                     = 102;
    public static final int GIF                     = 103;
    public static final int WEBP                    = 104;
    public static final int TIFF                    = 105;
    /**
     * PICT at 106 is the last image code; a new image kind needs an unused value, and 107 is the
     * next free one in this block.
     */
    public static final int PICT                    = 106;

    // 文档
    public static final int PDF                     = 201;

    /**
     * The office kinds share the 3xx block, and EXCEL is 300 even though it is listed after WORD
     * (301) and POWERPOINT (302). A new kind here must avoid all three values.
     */
    public static final int WORD                    = 301;
    public static final int POWERPOINT              = 302;
    public static final int EXCEL                   = 300;

    /**
     * XPS alone holds 400, separate from the other office formats in 3xx.
     */
    public static final int XPS                     = 400;

    // ディレクトリ
    public static final int DIRECTORY               = 500;

    // SPLIT JPEG
    public static final int SPLIT_JPEG              = 999;

    /**
     * BLANK_BAND (1000) and SPLIT_JPEG (999) lie above every file-format block, so they can never
     * collide with a 1xx to 6xx code.
     */
    public static final int BLANK_BAND              = 1000;

    // RAW_RGB888
    public static final int RAW_RGB888              = 600;
    /**
     * The reversed raw layout has its own code, 601. It is not a flag bit added to 600, so compare
     * it by equality and not by masking.
     */
    public static final int RAW_RGB888_REVERSE      = 601;

    /**
     * プライベートコンストラクタ.<br>
     *
     * @attention インスタンス化防止
     */
    private CNMLFileType() {
    }
}
