/*
 * Copies bundled asset files from the driver/bin, driver/dat and driver/ppd asset folders into the
 * directory returned by CNMLPathUtil.getPath(0). initializeDataFiles runs copyAssets on the three
 * folders in that order. copyAssets lists each folder and passes every asset either to copyZip,
 * which extracts a zip archive entry by entry, or to copyFile, which writes the asset under its
 * own name. The static initialized flag is set only after all three passes end without a negative
 * count, so later calls then do nothing, while an incomplete run is tried again on the next call.
 */
package jp.co.fenrovex.android.cnml.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * assetsファイルユーティリティクラス
 *
 */
public final class CNMLACmnAssetsFileUtil {
    /** バッファサイズ */
    private static final int COPY_BUFFER_SIZE = 4096;
    /** バイナリディレクトリパス */
    @NonNull
    private static final String ASSETS_BIN = "driver/bin";
    /** データディレクトリパス */
    @NonNull
    private static final String ASSETS_DAT = "driver/dat";
    /** PPDファイルディレクトリパス */
    @NonNull
    private static final String ASSETS_PPD = "driver/ppd";

    /**
     * 初期化済みか否か
     */
    private static boolean initialized;

    /**
     * デフォルトコンストラクタ
     */
    private CNMLACmnAssetsFileUtil() {
    }

    /**
     * 該当ディレクトリのファイル群を内部ストレージにコピーする
     * @param assetManager assetManager
     * @param filePath ファイルパス
     * @param bOverwrite 上書き
     * @return コピー件数
     */
    private static int copyAssets(
            @NonNull AssetManager assetManager,
            @NonNull final String filePath,
            final boolean bOverwrite) {
        // Running total of files written. copyZip's -1 for a zip error is added as it stands, so
        // the total can go negative, and initializeDataFiles then stops.
        int countNum = 0;

        // エラーチェック
        try {
            // If the folder cannot be listed, the exception is caught below and the folder counts
            // as 0 copies rather than as an error.
            String[] fileList = assetManager.list(filePath);
            if (fileList != null) {
                // Declared outside the loop and reset to null in the finally block after each
                // asset, so each stream is closed once and is never carried into the next
                // iteration.
                InputStream in = null;
                // 内部ストレージにコピー
                for (String file : fileList) {
                    try {
                        in = assetManager.open(filePath + File.separator + file);
                        if (null != in) {
                            // 読み込みに成功した場合コピー
                            if (file.toLowerCase(Locale.ENGLISH).endsWith("zip")) {
                                // ZIPの場合は解凍して内部ストレージに配置
                                countNum += copyZip(in, bOverwrite);
                            } else {
                                // ZIP以外の場合はそのまま
                                countNum += copyFile(in, file, bOverwrite);
                            }
                        }

                    } catch (IOException e) {
                        // A failed open or copy of one asset is logged, and the loop goes on with
                        // the next asset.
                        CNMLACmnLog.out(e);
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                CNMLACmnLog.out(e);
                            }
                            in = null;
                        }
                    }
                }
            }
        } catch (IOException e) {
            CNMLACmnLog.out(e);
            return 0;
        }

        // The count is logged per folder, for example 'copy count(driver/ppd) : 3'.
        CNMLACmnLog.outStaticInfo(
                2,
                CNMLACmnAssetsFileUtil.class,
                "copyAssets",
                "copy count(" + filePath + ") : " + countNum);

        return countNum;
    }

    /**
     * アセットからストレージ側にファイルをコピーする
     * @param in inputStream
     * @param toFile 出力ファイル名
     * @param bOverwrite 上書き
     * @return 処理件数(1:コピーした 0:コピーしない/失敗)
     */
    private static int copyFile(
            @NonNull final InputStream in,
            @NonNull final String toFile,
            final boolean bOverwrite) {
        int countNum = 0;

        // ファイル存在確認
        final String internalStorage = CNMLPathUtil.getPath(0);
        // The asset folder path is dropped, so every file lands directly in the storage directory
        // under its own name. A same-named file from a later folder replaces an earlier one only
        // when bOverwrite is true.
        File filePath = new File(internalStorage + File.separator + toFile);

        // コピーする設定でなければ終了
        if (!bOverwrite && filePath.exists()) {
            // Returning 0 here keeps the count limited to files actually written, so an existing
            // file that is not overwritten counts as not copied.
            return 0;
        }

        FileOutputStream out = null;
        try {
            // ファイルに書き込み
            out = new FileOutputStream(filePath, false);

            // バッファサイズ分だけコピー
            byte[] buff = new byte[COPY_BUFFER_SIZE];
            int readLen;
            while (-1 != (readLen = in.read(buff))) {
                out.write(buff, 0, readLen);
            }
            out.flush();
            countNum++;
        } catch (IOException e) {
            CNMLACmnLog.out(e);
            // Any read or write failure reports 0, even if some bytes were already written.
            countNum = 0;
        } finally {
            // ストリームクローズ
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    CNMLACmnLog.out(e);
                }
            }
        }

        return countNum;
    }

    /**
     * ZIPファイルを解凍して内部ストレージ内に展開する
     * @param zStream ZIPストリーム
     * @param bOverwrite 上書き
     * @return 件数(-1:ZIPエラー)
     */
    private static int copyZip(
            @NonNull final InputStream zStream,
            final boolean bOverwrite) {
        int countNum = 0;
        InputStream in = zStream;
        // Wraps the asset stream that copyAssets closes. The zip stream is closed before returning.
        ZipInputStream zis = new ZipInputStream(in);

        ZipEntry ze;

        try {
            // If the first entry header cannot be read, the whole archive is reported as a zip
            // error (-1) rather than as 0 copies.
            ze = zis.getNextEntry();
        } catch (IOException e) {
            CNMLACmnLog.out(e);
            closeZip(zis);
            return -1;
        }
        final String internalStorage = CNMLPathUtil.getPath(0);

        while (null != ze) {

            FileOutputStream out = null;
            try {
                String dataFileName = ze.getName();
                // Entry names may contain directory parts, such as 'ppd/a.ppd'. No parent
                // directories are created here, so such an entry succeeds only if that folder
                // already exists.
                File file = new File(internalStorage + File.separator + dataFileName);
                // Resolving the canonical path folds away '..' and links, so an entry such as
                // '../x' that would land outside the storage directory fails this prefix test.
                boolean canonicalPathisValid = file.getCanonicalPath().startsWith(internalStorage);

                //Canonical Pathが不正な場合
                if (!canonicalPathisValid) {
                    // Thrown only to reach the catch below, which logs it and moves on to the next
                    // entry; the rest of the archive is still extracted.
                    throw new SecurityException("CanonicalPath is invalid.");
                }

                // ファイル存在確認 コピーする設定でなければ書き込まずに次へ
                if (bOverwrite || !file.exists()) {
                    // ファイルに書き込み
                    out = new FileOutputStream(file, false);

                    // バッファサイズ分だけコピー
                    byte[] buff = new byte[COPY_BUFFER_SIZE];
                    int readLen;
                    // zis.read returns -1 at the end of the current entry, not of the whole
                    // archive, so this loop copies exactly one entry.
                    while (-1 != (readLen = zis.read(buff))) {
                        out.write(buff, 0, readLen);
                    }
                    out.flush();
                    countNum++;
                }

            } catch (IOException e) {
                // A failure inside one entry is logged and skipped without changing the count.
                CNMLACmnLog.out(e);
            } catch (SecurityException e) {
                CNMLACmnLog.out(e);
            } finally {
                // ストリームクローズ
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        CNMLACmnLog.out(e);
                    }
                }
            }

            try {
                ze = zis.getNextEntry();
            } catch (IOException e) {
                CNMLACmnLog.out(e);
                closeZip(zis);
                // Unlike a failed entry write, an unreadable header partway through the archive
                // discards the count so far and returns -1.
                return -1;
            }
        }

        closeZip(zis);
        return countNum;
    }

    /**
     * ZIPストリームをクローズする
     * @param zis ZIPストリーム
     */
    private static void closeZip(@NonNull final ZipInputStream zis) {
        try {
            zis.close();
        } catch (IOException e) {
            CNMLACmnLog.out(e);
        }
    }

    /**
     * アセットファイルを内部ストレージにコピーする
     * @param context コンテキスト
     * @param bOverwrite 上書き
     */
    public static void initializeDataFiles(@Nullable final Context context, final boolean bOverwrite) {
        CNMLACmnLog.outStaticMethod(
                5,
                CNMLACmnAssetsFileUtil.class,
                "initializeDataFiles",
                "コピー開始");
        // すでに処理済みなら処理しない
        if (initialized) {
            // Once a full run has succeeded, every later call returns here, so passing bOverwrite
            // as true no longer has any effect.
            return;
        }
        // コンテキストNULLチェック
        if (context == null) {
            // A null context leaves initialized false, so a later call with a context can still
            // run.
            return;
        }

        Resources res = context.getResources();
        AssetManager assetManager = null;
        if (res != null) {
            assetManager = res.getAssets();
        }

        // AssetManagerNULLチェック
        if (assetManager == null) {
            return;
        }

        int countNum = 0;

        // assetsからバイナリディレクトリ以下ファイルコピー呼び出し
        int resultNum = copyAssets(assetManager, ASSETS_BIN, bOverwrite);
        // Only a negative total, which comes from a zip error, ends the run. A total of 0, as when
        // every file already exists, still counts as success.
        if (0 <= resultNum) {
            countNum += resultNum;
        } else {
            return;
        }

        // assetsからデータディレクトリ以下ファイルコピー呼び出し
        resultNum = copyAssets(assetManager, ASSETS_DAT, bOverwrite);
        if (0 <= resultNum) {
            countNum += resultNum;
        } else {
            return;
        }

        // assetsからPPDディレクトリ以下ファイルコピー呼び出し
        resultNum = copyAssets(assetManager, ASSETS_PPD, bOverwrite);
        if (0 <= resultNum) {
            countNum += resultNum;
        } else {
            return;
        }

        // Reached only after all three folders return non-negative totals.
        initialized = true;
        CNMLACmnLog.outStaticMethod(
                5,
                CNMLACmnAssetsFileUtil.class,
                "initializeDataFiles",
                "コピー完了：" + " " + countNum + "件");
    }
}
