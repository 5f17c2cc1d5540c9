/*
 * Sends discovery requests on every non-null native handle in an array, then repeats every four
 * seconds until canceled. Between rounds it polls the cancel flag every 50 ms, so a cancellation
 * is noticed within about one polling interval. When the loop ends, the receiver gets one finish
 * notification.
 */
package jp.co.fenrovex.android.cnml.device.operation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.fenrovex.android.cnml.common.operation.CNMLOperation;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * 探索機能の送信オペレーションクラス.
 */
public class CNMLFindSendOperation extends CNMLOperation {

    /**
     * Try Loading Native Library.
     */
    static {
        System.loadLibrary("mprint");
    }

    /**
     * 探索送信完了通知インターフェース.
     */
    public interface ReceiverInterface {
        /**
         * 送信完了通知.
         *
         * @param operation 本クラスのインスタンス.
         */
        void findSendOperationFinishNotify(@NonNull CNMLFindSendOperation operation);
    }

    /**
     * 探索要求(Discovery)を送信する間隔（ミリ秒）.
     */
    private static final long SEND_INTERVAL = 4000;

    /**
     * SEND_INTERVALで指定した時間内での終了チェックを行う間隔（ミリ秒）.
     */
    private static final long INTERVAL = 50;

    @Nullable
    private ReceiverInterface mReceiver = null;

    /**
     * May contain null slots, which are skipped; a null array ends the loop after the first pass.
     */
    @Nullable
    private final Object[] mNativeObjectArray;

    /**
     * コンストラクタ.
     *
     * @param nativeObjectArray 処理に使用するnativeのポインタの配列.
     */
    public CNMLFindSendOperation(@Nullable Object[] nativeObjectArray) {
        this.mNativeObjectArray = nativeObjectArray;
    }

    /**
     * 探索要求(Discovery)を送信する.
     */
    @Override
    public void run() {
        // Rounds are timed from this start point, not from the end of the previous round.
        long startTime = System.currentTimeMillis();
        do {
            // With no array, the loop breaks at once and only the finish notification is sent.
            if (this.mNativeObjectArray == null) {
                break;
            }

            for (Object nativeObject : this.mNativeObjectArray) {
                if (nativeObject != null) {
                    CNMLACmnLog.outObjectMethod(3, this, "run",
                            "探索送信 - 実行");
                    // The status returned by the native send is ignored, so a failed send on one
                    // handle does not stop the others or later rounds.
                    nativeCnmlFindSendDiscovery(nativeObject);
                }
            }

            // Polling the cancel flag at short intervals, rather than one long sleep, keeps
            // cancellation responsive.
            while (true) {
                if (super.isCanceled()) {
                    break;
                }

                long currentTime = System.currentTimeMillis();
                long subTime = currentTime - startTime;
                // Example: with a start of 0, the first round waits until 4000 ms; after the
                // advance below, the next round waits until 8000 ms.
                if (subTime >= SEND_INTERVAL) {
                    break;
                }

                try {
                    // An interrupt becomes the cancel flag, and the next check leaves both loops.
                    Thread.sleep(INTERVAL);
                } catch (InterruptedException e) {
                    super.setCancelFlagTrue();
                }
            }

            // Advancing by a fixed step keeps a steady four-second cadence even when a send round
            // itself takes time.
            startTime += SEND_INTERVAL;

        } while (!super.isCanceled());

        CNMLACmnLog.outObjectMethod(3, this, "run", "探索送信 - 終了");

        if (this.mReceiver != null) {
            this.mReceiver.findSendOperationFinishNotify(this);
        }
    }

    /**
     * レシーバーを設定する.
     *
     * @param receiver レシーバーのインスタンス.
     */
    public void setReceiver(@Nullable ReceiverInterface receiver) {
        this.mReceiver = receiver;
    }

    /**
     * プリンタの探索.
     *
     * @param nativePtr nativeのポインタ.
     * @return 処理結果.
     */
    private static native int nativeCnmlFindSendDiscovery(Object nativePtr);
}
