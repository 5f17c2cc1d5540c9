/*
 * Sends an SSE consent state to a CNMLDevice on a background thread and reports success, refusal
 * or failure through a PrintCallback. run holds a wake lock and maps AgreementState to the
 * device's consent enum. It registers a ConsentReceiver that writes replies into a shared list,
 * then starts the update. If no reply has arrived yet, it waits up to five seconds on the
 * receiver. The first list entry becomes the result code, and the receiver is unregistered before
 * the callback fires.
 */
package app.webarchive;

import android.os.Process;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import app.agreement.AgreementState;
import app.net.WakeLockController;
import consent.ConsentReceiver;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.type.CNMLDeviceSSEConsentState;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

/**
 * SSE同意更新スレッド
 * デバイスにSSE同意設定を送信するスレッド
 */
public final class ConsentUpdateThread extends Thread {

    /**
     * 送信先デバイス
     */
    public final CNMLDevice device;

    /**
     * 同意設定情報
     */
    public final AgreementState consent;

    /**
     * 送信結果コールバック
     */
    public final PrintCallback callback;

    /**
     * コンストラクタ
     *
     * @param state 同意設定情報
     * @param dev 送信先デバイス
     * @param cb 送信結果コールバック
     */
    public ConsentUpdateThread(AgreementState state, @NonNull CNMLDevice dev, @NonNull PrintCallback cb) {
        this.consent = state;
        this.device = dev;
        this.callback = cb;
    }

    /**
     * 送信スレッド
     */
    @Override
    public void run() {
        final int result;

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        final WakeLockController lock = WakeLockController.getInstance(MyApplication.getAppContext());
        lock.acquire();

        CNMLDeviceSSEConsentState consentState;

        // consent must be non-null, because switching on a null enum throws. DISAGREE maps to
        // NOT_AGREE, and any constant not listed throws IncompatibleClassChangeError.
        switch(consent) {
            case NOT_SET:
                consentState = CNMLDeviceSSEConsentState.NOT_SET;
                break;
            case AGREE:
                consentState = CNMLDeviceSSEConsentState.AGREE;
                break;
            case DISAGREE:
                consentState = CNMLDeviceSSEConsentState.NOT_AGREE;
                break;
            default:
                throw new IncompatibleClassChangeError();
        }

        // A null device or one without SSE support counts as failure (1) without any send.
        if ((device == null) || !device.isSSEServiceSupported() || consentState.equals(CNMLDeviceSSEConsentState.UNKNOWN)) {
            //送信できない場合は失敗とする
            result = 1;
        }
        else {
            //同意状態受取りに使用するリスト
            final ArrayList<Integer> stateList = new ArrayList<>();
            // The receiver is given stateList so the device's reply lands where this thread reads
            // it below.
            final ConsentReceiver receiver = new ConsentReceiver(stateList);
            device.setUpdateSSEConsentStateReceiver(receiver);

            // SSE同意情報送信
            int ret = device.updateSSEConsentState(consentState);
            // Waits only if the call was accepted (0) and no reply is in the list yet.
            if ((ret == 0) && stateList.isEmpty()) {
                synchronized (receiver) {
                    try {
                        // Ends on a notify on the receiver or after 5000 ms; an interrupt is
                        // treated as a communication error (1).
                        receiver.wait(5000);
                    } catch (InterruptedException ignored) {
                        //通信エラー扱い
                        ret = 1;
                    }
                }
            }

            if (ret == 0) {
                //戻り値に受信結果をセットする。受信できなかった場合は1（失敗）とする。
                synchronized (stateList) {
                    // After a timeout the list is still empty and the result is 1; otherwise the
                    // first reported value is used, for example 2 leads to onRefused.
                    result = stateList.isEmpty() ? 1 : stateList.get(0);
                }
            }
            else {
                //通信エラー
                result = ret;
            }

            // 処理終了後、受信リスナーを解除する
            device.setUpdateSSEConsentStateReceiver(null);
        }

        // Released before the callback so listener work does not extend the wake lock.
        lock.release();

        //コールバック
        if (result == 0) {
            this.callback.onSuccess();
        } else if (result == 2) {
            this.callback.onRefused();
        } else {
            this.callback.onFailure();
        }
    }
}
