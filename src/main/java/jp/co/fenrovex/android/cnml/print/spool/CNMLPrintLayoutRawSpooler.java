/*
 * Turns a list of image info entries into a two-level spool: one text file per image that
 * describes its logical paper as bands, plus a top-level spool file written by
 * CNMLPrintLayoutSpooler.writePrintSpoolFile that lists those logical papers. Each logical paper
 * is the image height and width plus its margins, and its file name carries its running vertical
 * position. On success the logical file paths and then the top-level path are appended to the
 * caller's list; on any failure every file created so far is removed. It returns 0 on success, 1
 * for bad input or a failed logical file, and the top-level writer's code otherwise.
 */
package jp.co.fenrovex.android.cnml.print.spool;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.file.util.CNMLFileUtil;
import jp.co.fenrovex.android.cnml.image.type.CNMLImageInfoKey;
import jp.co.fenrovex.android.cnml.print.image.layouter.CNMLPrintLogicalPaperInterface;
import jp.co.fenrovex.android.cnml.print.image.layouter.CNMLPrintableRawDataLayouter;

/**
 * スプールファイルへの出力(LAYOUT PRINT : Raw Image用)
 */
public class CNMLPrintLayoutRawSpooler extends CNMLPrintLayoutSpooler {

    /**
     * Raw Image用のスプールファイルを作成する
     *
     * @param spoolFilePath         作成するスプールテキストファイルのパス
     * @param imageDir              イメージファイルを書き込むディレクトリのパス
     * @param imageInfoList         作成するイメージファイルのintentInfoの情報
     * @param filePathList          生成したファイルのパスを格納するリスト
     * @return                      スプール処理の結果
     */
    public static int createSpoolFileToRawData(@NonNull final String spoolFilePath,
                                               @Nullable final String imageDir,
                                               @NonNull final ArrayList<SparseArray<Object>> imageInfoList,
                                               @Nullable final ArrayList<String> filePathList) {
        // Delegates with isWebFile false, so each image's path is read from key 8 of its info
        // entry.
        return createSpoolFileToRawData(spoolFilePath, imageDir, imageInfoList, filePathList, false);
    }

    /**
     * Raw Image用のスプールファイルを作成する
     *
     * @param spoolFilePath         作成するスプールテキストファイルのパス
     * @param imageDir              イメージファイルを書き込むディレクトリのパス
     * @param imageInfoList         作成するイメージファイルのintentInfoの情報
     * @param filePathList          生成したファイルのパスを格納するリスト
     * @param isWebFile             trueの場合はイメージのパスを使用しない
     * @return                      スプール処理の結果
     */
    public static int createSpoolFileToRawData(@NonNull final String spoolFilePath,
                                               @Nullable final String imageDir,
                                               @NonNull final ArrayList<SparseArray<Object>> imageInfoList,
                                               @Nullable final ArrayList<String> filePathList,
                                               final boolean isWebFile) {

        CNMLACmnLog.outStaticMethod(3, CNMLPrintLayoutRawSpooler.class, "createSpoolFileToRawData");

        // Returns before any file is created, and filePathList is not touched.
        if ((imageDir == null) || (imageInfoList.size() <= 0) || (filePathList == null)) {
            return 1;
        }

        int ret = 0;

        ArrayList<String> spoolFileList = new ArrayList<>();                                                                // 作成したスプールファイルパスのリスト
        ArrayList<CNMLPrintLogicalPaperInterface> logicalPaperList = new ArrayList<>();                                     // 論理用紙のリスト
        // Running sum of logical paper heights, e.g. two images 1000 high with top and bottom
        // margins of 50 give positions 0 and 1100.
        int pos = 0;                                                                                                        // ロジカル用紙の出力位置
        int index = 0;                                                                                                      // ファイルのインデックス
        String previewImage = null;                                                                                         // プレビュー用のイメージパス
        // The paper size, N-up counts and preview path are overwritten by each entry that carries
        // an option item, so the last such entry decides the values written to the top-level file.
        int paperWidth = 0;                                                                                                 // 設定した用紙サイズ(Width)
        int paperHeight = 0;                                                                                                // 設定した用紙サイズ(Height)
        int fitNumVertical = 1;                                                                                             // 横配置数
        int fitNumHorizontal = 1;                                                                                           // 縦配置数

        // 全イメージをひとつづつみてデータファイルに書き出す
        for (SparseArray<Object> imageInfo : imageInfoList) {
            // A null entry stops the loop, and the cleanup below removes the logical files already
            // written.
            if (imageInfo == null) {
                ret = 1;
                break;
            }

            // JPEGデータ取り出し
            String jpegData = null;
            // For web files jpegData stays null, which makes writeLogicalSpoolFileToRaw fill the
            // whole logical paper with one blank band.
            if(!isWebFile) {
                jpegData = CNMLImageInfoKey.getStringValue(imageInfo, 8);
            }

            // 横幅取り出し
            int width = CNMLImageInfoKey.getIntValue(imageInfo, 5);
            // 縦幅取り出し
            int height = CNMLImageInfoKey.getIntValue(imageInfo, 6);
            // DPI取り出し
            int dpi = CNMLImageInfoKey.getIntValue(imageInfo, 7, 600);
            // オプション項目取り出し
            Object objSpoolOptionItem = CNMLImageInfoKey.getObjectValue(imageInfo, 99);
            CNMLPrintableRawDataLayouter.SpoolInfoOptionItem optionItem = null;

            int masginLeft = 0; // 余白(LEFT)
            int masginTop = 0; // 余白(TOP)
            int masginRight = 0; // 余白(RIGHT)
            int masginBottom = 0; // 余白(BOTTOM)
            // Without an option item all margins are 0 and the paper and N-up values keep whatever
            // an earlier entry set.
            if (objSpoolOptionItem instanceof CNMLPrintableRawDataLayouter.SpoolInfoOptionItem) {
                optionItem = (CNMLPrintableRawDataLayouter.SpoolInfoOptionItem)objSpoolOptionItem;

                masginLeft = optionItem.getLeftMargin();
                masginTop = optionItem.getTopMargin();
                masginRight = optionItem.getRightMargin();
                masginBottom = optionItem.getBottomMargin();
                paperWidth = optionItem.getPaperWidth();
                paperHeight = optionItem.getPaperHeight();
                fitNumHorizontal = optionItem.getNupRow();
                fitNumVertical = optionItem.getNupColumn();
                previewImage = optionItem.getPreviewPath();
            }

            // 論理用紙データ書き込みデータ
            final int logicalWidth = width + masginLeft + masginRight; // ロジカルペーパー横幅
            // For example, width 2000 with left and right margins of 100 gives a logical width of
            // 2200.
            final int logicalHeight = height + masginTop + masginBottom; // ロジカルペーパー縦幅

            // ファイルに用紙データを書き込む
            String tmpScoolFile = getLogicalSpoolPath(imageDir, index, pos);

            // The path is recorded before the write so a file left by a failed write is still
            // removed during cleanup.
            spoolFileList.add(tmpScoolFile);
            // The position is advanced after the path is built, so each file name carries the
            // position where its own paper starts.
            pos += logicalHeight;
            index++;

            if (!writeLogicalSpoolFileToRaw(jpegData, tmpScoolFile, dpi, width, height, masginLeft, masginTop, masginRight, masginBottom)) {
                ret = 1;
                break;
            }

            // 論理用紙データファイル生成
            logicalPaperList.add(new CNMLPrintLogicalPaperInterface() {
                // The anonymous paper captures the final locals of this iteration, so each entry
                // keeps its own path and sizes after the loop moves on.
                @Override
                public String getSpoolFilePath() {
                    return tmpScoolFile;
                }
                @Override
                public int getPaperWidth() {
                    // 論理用紙の横幅
                    return logicalWidth;
                }
                @Override
                public int getPaperHeight() {
                    // 論理用紙の縦幅
                    return logicalHeight;
                }
            });
        }

        // ストリームからスプールファイルを作成
        if (ret == 0) {
            // データをまとめたスプールファイルを作成する
            ret = CNMLPrintLayoutSpooler.writePrintSpoolFile(logicalPaperList, previewImage, paperWidth, paperHeight, fitNumHorizontal, fitNumVertical, spoolFilePath);
        }

        // The order in filePathList is the logical files in image order, then the top-level spool
        // file last.
        if (ret == 0) {
            // 成功の場合スプールファイルリストにファイルをコピーして
            // スプールファイルを加える
            filePathList.addAll(spoolFileList);
            filePathList.add(spoolFilePath);
        } else {
            // 失敗の場合途中までのテキストファイル削除
            for (String path : spoolFileList) {
                // Runs for every failure, including a failed top-level write, so logical files
                // that were written correctly are deleted as well.
                CNMLFileUtil.removeFile(path);
            }

            // スプールファイルを削除する
            CNMLFileUtil.removeFile(spoolFilePath);
        }

        CNMLACmnLog.outStaticMethod(2, CNMLPrintLayoutRawSpooler.class, "createSpoolFileToRawData", "result = " + ret);
        return ret;
    }

    /**
     * スプール用の論理用紙テキストファイルパスを取得する
     *
     * @param imageDir  画像出力ディレクトリ
     * @param index     ロジカル用紙のインデックス
     * @param pos       ロジカル用紙が出力されている場所
     * @return スプールファイル名
     */
    @Nullable
    private static String getLogicalSpoolPath(@NonNull final String imageDir, final int index, final int pos) {
        // For example, imageDir "/d", index 1 and pos 1100 give "/d/spool_logical_1_1100".
        return CNMLPrintLayoutSpooler.getWriteFilePath(imageDir, CNMLPrintLayoutSpooler.SPOOL_FILE_TYPE_HEADER, CNMLPrintLayoutSpooler.LOGICAL_CLASS_FILE_HEADER, index, pos);
    }

    /**
     * ロジカル用紙スプールデータを書き込む
     *
     * @param jpegPath ロジカル用紙のJPEGパス
     * @param dirPath スプールコマンドの書き込み先パス
     * @param dpi ロジカル用紙設定dpi
     * @param jpegWidth JPEGの解像度横幅
     * @param jpegHeight JPEGの解像度縦幅
     * @param marginLeft ロジカル用紙の左余白
     * @param marginTop  ロジカル用紙の上余白
     * @param marginRight ロジカル用紙の右余白
     * @param marginBottom ロジカル用紙の下余白
     * @return 成功時はtrue
     */
    private static boolean writeLogicalSpoolFileToRaw(@Nullable final String jpegPath,
                                                      @Nullable final String dirPath,
                                                      final int dpi,
                                                      final int jpegWidth,
                                                      final int jpegHeight,
                                                      final int marginLeft,
                                                      final int marginTop,
                                                      final int marginRight,
                                                      final int marginBottom) {
        CNMLACmnLog.outStaticMethod(2, CNMLPrintLayoutSpooler.class, "writeLogicalSpoolFile"
                , "method call");

        boolean result = false;                                                                                             // 結果確認用フラグ

        // Totals include the margins; if either total is not positive, false is returned and
        // nothing is written.
        int scoolHeight = marginTop + jpegHeight + marginBottom;                                                            // ロジカル用紙の縦幅
        int scoolWidth = marginLeft + jpegWidth + marginRight;                                                              // ロジカル用紙の横幅

        if ((scoolWidth > 0) && (scoolHeight > 0)) {
            // コマンド文字列を保持するリスト
            ArrayList<String> commandList = new ArrayList<>();
            // Lines are listed top to bottom, e.g. a 2000 by 3000 image with margins of 100 at the
            // sides and 50 at the top and bottom gives "1000|2200|50|0|0|white_50", then
            // "600|2000|3000|100|100|path", then the same blank band again.
            if ((jpegPath != null) && (jpegPath.length() > 0)) {
                if (marginTop > 0) {
                    // Blank bands span the full logical width, side margins included, because they
                    // have no separate side margins.
                    String commadLine = CNMLPrintLayoutSpooler.createBlankBandCommand(scoolWidth, marginTop);

                    if (commadLine != null) {
                        commandList.add(commadLine);
                    }
                }

                // The image line carries only the side margins; the top and bottom margins appear
                // as the separate blank bands.
                String commadLine = CNMLPrintLayoutSpooler.createLogicalSpoolLine(dpi, jpegWidth, jpegHeight, marginLeft, marginRight, jpegPath);
                if (commadLine != null) {
                    commandList.add(commadLine);
                }

                if (marginBottom > 0) {
                    commadLine = CNMLPrintLayoutSpooler.createBlankBandCommand(scoolWidth, marginBottom);

                    if (commadLine != null) {
                        commandList.add(commadLine);
                    }
                }
            } else {
                // ロジカル用紙全体を白紙にする
                String commadLine = CNMLPrintLayoutSpooler.createBlankBandCommand(scoolWidth, scoolHeight);

                if (commadLine != null) {
                    commandList.add(commadLine);
                }
            }

            // The file is written only when at least one command was built; otherwise the result
            // stays false.
            if (commandList.size() > 0) {
                result = CNMLFileUtil.writeToText(commandList, dirPath, false);
            }
        }

        return result;
    }
}
