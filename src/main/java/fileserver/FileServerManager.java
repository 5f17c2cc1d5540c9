package fileserver;

import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.webdav.FileReceiver;
import app.webdav.ReceiverSettings;
import app.webdav.WebDavServer;
import app.document.FileEntry;
import app.document.PrintableFile;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * WebDAVファイル受信サーバの管理.
 * Runs the receiver of app.webdav for a screen: the screen is the receiver's callback, and its
 * FileServerListener gets the client check, the start of a receive and the received files.
 */
public final class FileServerManager {

    /** 通知先. */
    @Nullable
    public static FileServerListener listener = null;

    private FileServerManager() {
    }

    /**
     * サーバ開始.
     *
     * @param settings サーバの設定情報（Port）
     * @return 0：成功 / 1：失敗
     */
    public static int start(final ReceiverSettings settings) {
        FileReceiver.sFragment = (listener instanceof Fragment) ? (Fragment) listener : null;
        return FileReceiver.startServer(settings);
    }

    /**
     * サーバ停止.
     *
     * @param normal 受信済みファイルがあってもサーバを停止するか
     */
    public static void stopServer(final boolean normal) {
        FileReceiver.finish(normal);
    }

    /**
     * 受信状態.
     *
     * @return 0：待受も受信もしていない / 1：動作中
     */
    public static int getStatus() {
        return FileReceiver.isActive() ? 1 : 0;
    }

    /** Whether the scan screen still waits for files from the server: false once a receive is over. */
    public static boolean active = false;

    public static void setActive(final boolean isActive) {
        active = isActive;
    }

    /**
     * 待受中か.
     *
     * @return boolean
     */
    public static boolean isRunning() {
        return WebDavServer.isServerRunning();
    }

    /**
     * 解放（サーバ停止・通知先解除）.
     */
    public static void release() {
        listener = null;
        FileReceiver.reset();
    }

    /**
     * 受信ファイルをプレビュー項目にする.
     *
     * @param documents 受信ファイル
     * @return プレビュー項目、ファイルがない場合は null
     */
    @Nullable
    public static List<FileEntry<?>> toPreviewItems(@Nullable final List<DocumentFile> documents) {
        if (documents == null || documents.isEmpty()) {
            return null;
        }
        // The receiver hands on its received files as file: documents.
        List<FileEntry<?>> items = new ArrayList<>();
        for (DocumentFile document : documents) {
            try {
                items.add(new PrintableFile(new File(document.getUri().getPath())));
            } catch (IOException e) {
                CNMLACmnLog.out(e);
            }
        }
        return items;
    }

    /**
     * 受信通知先. The receiver's callback is answered through these.
     */
    public interface FileServerListener extends FileReceiver.Callback {

        /**
         * 接続してきたクライアントが既定の機器か.
         *
         * @param macAddress クライアントのアドレス
         * @return boolean
         */
        boolean isDeviceConnected(String macAddress);

        /**
         * ファイル受信開始.
         *
         * @param fileName ファイル名
         */
        void onReceiveFileNotify(String fileName);

        /**
         * サーバ状態の通知.
         *
         * @param status  状態
         * @param address アドレス
         */
        void onServerStatus(int status, String address);

        /**
         * 受信完了.
         *
         * @param previewItems 受信ファイル（ない場合は null）
         * @param status       0：成功 / 0以外：失敗
         */
        void onReceiveFinished(List<FileEntry<?>> previewItems, int status);

        @Override
        default boolean isClientAllowed(@Nullable final String address) {
            return isDeviceConnected(address);
        }

        @Override
        default void onReceiveComplete() {
            onReceiveFileNotify(null);
        }

        @Override
        default void onFilesReady(@Nullable final ArrayList<DocumentFile> documents, final int result) {
            onReceiveFinished(toPreviewItems(documents), result);
        }
    }
}
