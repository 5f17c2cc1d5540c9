/*
 * Holds the shared pieces of the layout spool format: "|"-separated command lines, file paths made
 * of underscore-joined parts, and the top-level spool file with a version line, a paper and N-up
 * line, the thumbnail path and one line per logical paper. writeBitmap writes a bitmap as JPEG
 * only after a rough free-space check against the target's parent directory, and removes a partly
 * written file on failure. The public writers return 0 on success, 2 for bad arguments or a failed
 * write, and 3 when space is short.
 */
package jp.co.fenrovex.android.cnml.print.spool;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.file.util.CNMLFileUtil;
import jp.co.fenrovex.android.cnml.print.image.layouter.CNMLPrintLogicalPaperInterface;

/**
 * スプールファイルへの出力(LAYOUT PRINT用)
 */
public class CNMLPrintLayoutSpooler extends CNMLPrintSpooler {

    /** スプールファイルの種類指定ヘッダ(サムネイル) */
    @NonNull
    public static final String THUMBNAIL_FILE_TYPE_HEADER = "thumbnail";
    /** スプールファイルの種類指定ヘッダ(NUP白紙) */
    @NonNull
    public static final String WHITE_FILE_TYPE_HEADER = "white";
    /** スプールファイルの種類指定ヘッダ(スプレッド) */
    @NonNull
    public static final String SPREAD_FILE_TYPE_HEADER = "spread";
    /** スプールファイルの種類指定ヘッダ(スプール) */
    @NonNull
    public static final String SPOOL_FILE_TYPE_HEADER = "spool";
    /** ファイルの種類:論理用紙サイズ */
    @NonNull
    public static final String LOGICAL_CLASS_FILE_HEADER = "logical";
    /** ファイルの種類"なし" */
    @NonNull
    public static final String FILE_NONE = "none";
    /** ファイル名区切り文字 */
    @NonNull
    public static final String FILENAME_SEPARATOR = "_";

    /**
     * 書き込み先の空き容量を確認する
     *
     * @param image   書き込むビットマップ
     * @param outFile 書き込み先ディレクトリ
     * @return 空き容量が足りる場合はtrue
     */
    private static boolean checkFreeDiskSpace(@NonNull final Bitmap image, @Nullable final File outFile) {
        long freeSize = 0; // 空き容量
        long needSize = 0; // 作成してみたい容量

        final Long width           = Long.valueOf(image.getWidth());
        final Long height          = Long.valueOf(image.getHeight());
        // The estimate allows 3 bytes per pixel, e.g. a 2000 by 3000 bitmap needs 18,000,000 bytes
        // free.
        final Long bytePerByte     = 3L;
        final Long sizeOfJpeg      = (width * height * bytePerByte);

        needSize = sizeOfJpeg;

        // A null directory leaves the free size at 0, so the check fails for any bitmap with
        // pixels.
        if (outFile != null) {
            freeSize = outFile.getUsableSpace();
        }

        boolean ret;
        if (freeSize >= needSize) {
            // ファイルが作れる
            ret = true;
        } else {
            // 書き込み準備でエラー 容量不足判断
            CNMLACmnLog.outStaticMethod(2, CNMLPrintLayoutSpooler.class, "checkFreeDiskSpace", "return false; (freeSize = " + freeSize + ", needSize = " + needSize + ")");
            ret = false;
        }

        CNMLACmnLog.outStaticMethod(2, CNMLPrintLayoutSpooler.class, "checkFreeDiskSpace", "result = " + ret);
        return ret;
    }

    /**
     * ロジカル用紙コマンドを作成する
     *
     * @param width      コマンドヘッダ幅
     * @param height     コマンドヘッダ高さ
     * @return コマンド文字列
     */
    @Nullable
    public static String createBlankBandCommand(final int width, final int height) {
        // A blank band is an ordinary logical line with fixed dpi 1000, zero side margins and a
        // name of the form "white_<height>" in the path field, e.g. width 2200 and height 50 give
        // "1000|2200|50|0|0|white_50".
        return CNMLPrintLayoutSpooler.createLogicalSpoolLine(1000, width, height, 0, 0, WHITE_FILE_TYPE_HEADER + FILENAME_SEPARATOR + height);
    }

    /**
     * ロジカル用紙スプール作成時のコマンドひとつを作成する
     *
     * @param dpi         dpi
     * @param imageWidth  イメージデータ横幅
     * @param imageHeight イメージデータ縦幅
     * @param marginLeft  左余白
     * @param marginRight 右余白
     * @param filePath    イメージデータが書き込まれたファイルパス
     * @return コマンド文字列
     */
    @Nullable
    public static String createLogicalSpoolLine(final int dpi,
                                                final int imageWidth,
                                                final int imageHeight,
                                                final int marginLeft,
                                                final int marginRight,
                                                @Nullable final String filePath) {
        // Field order is dpi, width, height, left margin, right margin, path; readers of the spool
        // split on the "|" separator in this order.
        return new StringBuilder().append(dpi).append(SPACER)
                .append(imageWidth).append(SPACER)
                .append(imageHeight).append(SPACER)
                .append(marginLeft).append(SPACER)
                .append(marginRight).append(SPACER)
                .append(filePath).toString();
    }

    /**
     * イメージデータの書き込み用ファイルパスを取得する
     *
     * @param writeDir    書き込みディレクトリのパス
     * @param type        書き込み用ファイルのタイプ種別(サムネイル、白紙)
     * @param classHeader 種類ヘッダ
     * @param index       何枚目か
     * @param pos         ロジカル用紙の場所(下のロジカル用紙はこの位置より大きくなる)
     * @return パス
     */
    @Nullable
    public static String getWriteFilePath(@NonNull final String writeDir,
                                          @Nullable final String type,
                                          @Nullable final String classHeader, final int index, final int pos) {
        StringBuilder bulder = new StringBuilder(writeDir);
        bulder.append(File.separator);
        // A null type or class header is left out together with its separator, e.g. type null,
        // header "logical", index 3 and pos 0 give "<dir>/logical_3_0".
        if (type != null) {
            bulder.append(type);
            bulder.append(FILENAME_SEPARATOR);
        }

        if (classHeader != null) {
            bulder.append(classHeader);
            bulder.append(FILENAME_SEPARATOR);
        }

        bulder.append(index);
        bulder.append(FILENAME_SEPARATOR);
        bulder.append(pos);

        return bulder.toString();
    }

    /**
     * ビットマップをJPEGで書き込む
     *
     * @param bitmap written data
     * @param writeFilePath write file path
     * @return 書き込めた場合はtrue
     */
    private static boolean write(@Nullable final Bitmap bitmap, @Nullable final String writeFilePath) {
        boolean result = false;

        if (writeFilePath != null && bitmap != null) {
            BufferedOutputStream outputStream = null;
            try {
                outputStream = new BufferedOutputStream(new FileOutputStream(writeFilePath), FILE_IO_BUFFER);
                // Quality 100 requests the highest JPEG quality.
                result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            } catch (FileNotFoundException fne) {
                CNMLACmnLog.out(fne);
            } catch (Throwable t) {
                CNMLACmnLog.out(t);
            } finally {
                if (outputStream != null) {
                    try {
                        // The nested finally makes close run even if flush throws, and an
                        // exception from either is only logged.
                        try {
                            outputStream.flush();
                        } finally {
                            outputStream.close();
                        }
                    } catch (IOException ioe) {
                        CNMLACmnLog.out(ioe);
                    }
                }
            }
        }

        // Any failure, including a compress call that returned false, deletes the file so no
        // partial JPEG stays behind.
        if (!result && writeFilePath != null) {
            File writedFile = new File(writeFilePath);
            if (writedFile.exists()) {
                writedFile.delete();
            }
        }

        CNMLACmnLog.outStaticMethod(2, CNMLPrintLayoutSpooler.class, "write", "written = " + result);
        return result;
    }

    /**
     * スプールデータをJPEGで書き込む
     *
     * @param spoolData      スプールデータ
     * @param writeFilePath  書き込み先ファイル
     * @return               結果
     */
    public static int writeBitmap(@Nullable final Bitmap spoolData, @Nullable final String writeFilePath) {
        CNMLACmnLog.outStaticMethod(2, CNMLPrintLayoutSpooler.class, "writeBitmap", "[IN]path = " + writeFilePath);

        int ret = 2;
        // The do-while(false) lets each failed step break straight to the final log and return
        // with its code.
        do {
            if ((spoolData == null) || (writeFilePath == null)) {
                return ret;
            }

            // A path with no directory part has no parent, which makes the space check fail and
            // the result 3.
            final File outDir = new File(writeFilePath).getParentFile();
            if (checkFreeDiskSpace(spoolData, outDir)) {
                ret = 0;
            } else {
                // 容量不足
                ret = 3;
                break;
            }

            // The space check set ret to 0, so a failed write must reset it to 2.
            if (!write(spoolData, writeFilePath)) {
                ret = 2;
                break;
            }

        } while (false);

        CNMLACmnLog.outStaticMethod(2, CNMLPrintLayoutSpooler.class, "writeBitmap", "[OUT]ret = " + ret);
        return ret;
    }

    /**
     * スプールファイルを作成する
     *
     * @param logicalPaperList スプールテキスト作成順序を連想配列の中身で保持したリスト
     * @param thumbnailImage   サムネイルのパス
     * @param width            印刷する用紙データの横幅
     * @param height           印刷する用紙データの縦幅
     * @param nupRow           NUP 行数
     * @param nupColumn        NUP 列数
     * @param writeFilePath    書き込み先ファイル
     * @return 結果
     */
    public static int writePrintSpoolFile(@Nullable final List<CNMLPrintLogicalPaperInterface> logicalPaperList,
                                          @Nullable final String thumbnailImage,
                                          final int width,
                                          final int height,
                                          final int nupRow,
                                          final int nupColumn,
                                          @Nullable final String writeFilePath) {

        CNMLACmnLog.outStaticMethod(2, CNMLPrintLayoutSpooler.class, "writePrintSpoolFile"
                , "[IN]thumbnailPath = " + thumbnailImage
                + ", width = " + width
                + ", height = " + height
                + ", nupRow = " + nupRow
                + ", nupColumn = " + nupColumn
                + ", spoolFilePath = " + writeFilePath
        );

        int ret = 0;
        // 引数チェック
        if ((logicalPaperList == null) || (thumbnailImage == null) || (writeFilePath == null)) {
            // Nothing is written when an argument is null.
            ret = 2;
            return ret;
        }

        // バージョンとサムネイルを書き込む
        ArrayList<String> contents = new ArrayList<>();
        // For example, the contents might be "3.00", "4960|7016|2|1", the thumbnail path, then
        // "2200|3100|/d/spool_logical_0_0" for each logical paper in list order.
        contents.add(VERSION);
        contents.add(width + SPACER + height + SPACER + nupRow + SPACER + nupColumn);
        contents.add(thumbnailImage);

        for (CNMLPrintLogicalPaperInterface logicalPaper : logicalPaperList) {
            // A null paper stops the loop with 2, and the write below is skipped so no file is
            // created.
            if (logicalPaper == null) {
                ret = 2;
                break;
            }

            // ロジカル用紙データ書き込み
            StringBuilder logicalLine = new StringBuilder();
            contents.add(logicalLine.append(logicalPaper.getPaperWidth())
                    .append(SPACER).append(logicalPaper.getPaperHeight())
                    .append(SPACER).append(logicalPaper.getSpoolFilePath()).toString());
        }

        // The write runs only after every paper line was built, so the whole file is produced in a
        // single call.
        if ((ret == 0) && (!CNMLFileUtil.writeToText(contents, writeFilePath, false))) {
            ret = 2;
        }

        CNMLACmnLog.outStaticMethod(2, CNMLPrintLayoutSpooler.class, "writePrintSpoolFile", "[OUT]ret = " + ret);
        return ret;
    }
}
