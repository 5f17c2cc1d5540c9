/*
 * Delivers the queued files of a multi-page upload once no further page has arrived within the
 * 10-second timeout that finishReceive schedules. run stops the server and then works under
 * FileReceiver.LOCK. It chooses the destination folder in the same way as FileReceiver, selects
 * documents from the pending paths into the owner, and reports them through the fragment's
 * Callback. A success already delivered by finish or finishReceive makes it return without calling
 * back.
 */
package app.webdav;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.TimerTask;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import app.files.FileSelector;
import app.media.AppStorage;

/**
 * タイムアウト処理クラス.
 *
 */
public final class ReceiveTimerTask extends TimerTask {

    /**
     * 受信処理のインスタンス.
     */
    public final FileReceiver owner;

    /**
     * コンストラクタ.
     *
     * @param ref 受信処理のインスタンス.
     */
    public ReceiveTimerTask(final FileReceiver ref) {

        // The owner receives the selected documents, while the pending list and the finished flag
        // are read from FileReceiver.sInstance.
        this.owner = ref;
    }

    /**
     * タイムアウト処理.
     */
    @Override
    public void run() {

        // The server is stopped first and outside LOCK. stopServer acts only while a socket is up
        // or connections remain.
        WebDavServer.stopServer();

        synchronized (FileReceiver.LOCK) {

            // ファイル受信済み
            if (FileReceiver.sInstance.mIsFinished) {
                // finish or finishReceive may already have delivered a success, in which case the
                // timeout reports nothing.
                return;
            }

            // イメージ選択
            DocumentFile showDir = null;
            // Up to Android 9 the folder follows FileReceiver.sFormat. Later versions use the tree
            // URI saved under directory_for_scan, and leave showDir null when none is stored.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {

                if ("PDF".equals(FileReceiver.sFormat)) {

                    File targetPDF = new File(AppStorage.pdfDir);
                    showDir = DocumentFile.fromFile(targetPDF);

                } else if ("JPEG".equals(FileReceiver.sFormat)
                        || "TIFF".equals(FileReceiver.sFormat)) {

                    File targetImage = new File(AppStorage.imageDir);
                    showDir = DocumentFile.fromFile(targetImage);

                } else {

                    File targetOther = new File(AppStorage.otherDir);
                    showDir = DocumentFile.fromFile(targetOther);
                }

            } else {

                // スキャン結果フォルダの取得
                SharedPreferences preferences
                        = MyApplication.getAppContext().getSharedPreferences(
                        "directory_for_scan", Context.MODE_PRIVATE);
                String uri_string
                        = preferences.getString("directory_for_scan.uri", null);

                // 未設定では無い
                if (!CNMLJCmnUtil.isEmpty(uri_string)) {

                    showDir = DocumentFile.fromTreeUri(
                            MyApplication.getAppContext(), Uri.parse(uri_string));
                }
            }

            // URIパーミッションのチェック
            if (showDir != null
                    && showDir.exists()
                    && showDir.canRead()
                    && showDir.canWrite()) {

                // 選択したURIのフィルター一覧を取得
                this.owner.mDocuments = FileSelector.selectFilesSynchronized(
                        FileReceiver.sInstance.mPendingFiles, showDir, null);
            }

            // ファイルが一つも取得できない場合は失敗扱い
            boolean isEmpty = CNMLJCmnUtil.isEmpty(this.owner.mDocuments);
            // A null or empty selection is reported as result 1, otherwise 0.
            int result = isEmpty ? 1 : 0;

            // Callback.onFilesReadyの呼び出し
            Fragment fragment = FileReceiver.sFragment;
            if (fragment != null) {

                // Only a success marks the run as finished, so an empty result does not block a
                // later report.
                FileReceiver.sInstance.mIsFinished
                        = !(isEmpty)
                        | FileReceiver.sInstance.mIsFinished;

                ((FileReceiver.Callback) fragment).onFilesReady(
                        this.owner.mDocuments, result);
            }
        }
    }
}
