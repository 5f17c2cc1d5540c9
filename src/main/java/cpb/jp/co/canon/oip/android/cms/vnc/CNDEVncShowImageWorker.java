/*
 * Pulls frame updates from the shared VNC client on its own thread and hands each to the receiver
 * until dequeueImage returns null or the worker is cancelled. When the loop ends it reports
 * completion once, flagged as an error if an exception was thrown or the native side reports a
 * timeout, together with the current error code.
 */
package cpb.jp.co.canon.oip.android.cms.vnc;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cpb.jp.co.canon.oip.android.cms.vnc.data.CNDEVncFrameBufferData;

public class CNDEVncShowImageWorker extends Thread {
    /** VNCの通信終了タイムアウトExceptionの代用クラス */
    public static class VncTimeoutException extends Exception {

    }

    /** VNCの通信終了Exceptionの代用クラス */
    public static class VncCommunicationEndException extends Exception {

    }

    /** 画像コールバック */
    @Nullable
    private ReceiverInterface mReceiver = null;

    /**
     * Set only in the catch block and read once when reporting completion.
     */
    private boolean isRaisedException = false;

    /** VNC Native Access */
    @NonNull
    private CNDEVncClientWrapper mVncClient;

    /** コールバックインターフェース */
    public interface ReceiverInterface {
        /**
         * 画像の情報を取得した際に呼び出し.
         * @param data 画像データ
         */
        void onImageUpdated(@NonNull final CNDEVncFrameBufferData data);
        /**
         * 画像更新処理が完了
         * (エラーが発生した場合でも通信がすべて正常にまず完了するので、通信の完了をまずはとる)
         * @param isError 通信にエラーの有無
         * @param errorCode エラーがあれば、エラーコード
         */
        void onImageUpdateCompleted(boolean isError, int errorCode);

    }

    /** キャンセル要求フラグ */
    private volatile boolean isCanceled = false;

    /**
     * コンストラクタ.
     * @param client ネイティブ側のクライアント
     */
    public CNDEVncShowImageWorker(@NonNull CNDEVncClientWrapper client) {
        // データの初期化
        mVncClient = client;
    }

    /**
     * RemoteFrame バッファーから画像データを取り出して、テクスチャに展開する.
     * @return 処理の成否
     */
    private boolean startImageWorker() {
        try {
            // エラーが起きたらブレイクされる
            while (!isCanceled) {
                // Image取得
                final CNDEVncFrameBufferData imageData = mVncClient.dequeueImage();

                // A null update is the normal end of the stream: setting isCanceled makes the loop
                // condition fail on the next check.
                if (imageData == null) {
                    isCanceled = true;
                    continue;
                }

                // 取得ができた場合
                ReceiverInterface receiver = mReceiver;
                // With no receiver the frame is dropped, but the loop keeps dequeuing until null
                // or cancel.
                if (receiver != null) {
                    receiver.onImageUpdated(imageData);
                }
            }
        } catch (Exception e) {
            // 例外の発生を記録して完了通知へ進む
            isRaisedException = true;
        }

        // ハンドルする場合に備える
        boolean isTimeout = (mVncClient != null) && (mVncClient.isTimeoutOccured());

        // Exceptionが上がってることが直前にわかっている場合は強制的にエラーとする。
        // タイムアウトも含める
        ReceiverInterface receiver = mReceiver;
        // After cancelImageWorker the receiver is null, so a cancelled worker reports no
        // completion.
        if (receiver != null) {
            // The two flags are combined, so a run with no exception but a native timeout still
            // reports an error.
            receiver.onImageUpdateCompleted(isRaisedException | isTimeout, mVncClient.getErrorCode());
        }

        // The return value is always true and run ignores it.
        return true;
    }

    /** 画像取得停止 */
    public void cancelImageWorker() {
        mReceiver = null;
        isCanceled = true;
    }

    @Override
    public void run() {
        super.run();
        startImageWorker();
    }

    public void setReceiver(@Nullable final ReceiverInterface receiver) {
        mReceiver = receiver;
    }
}
