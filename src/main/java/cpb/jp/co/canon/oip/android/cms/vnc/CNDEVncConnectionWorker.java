/*
 * Runs one VNC handshake on its own thread against port 5900 of the IP it was built with, through
 * the shared CNDEVncClientWrapper. After each native step it reads the error code, and any nonzero
 * code ends the work with onConnectionCompleted(false, code). When the server wants a password,
 * the challenge goes to the receiver and this thread blocks on passwordWaitLock until
 * notifyEncryptedChallenge, called from another thread, supplies the encrypted reply. setReceiver
 * must come before start, since with no receiver nothing is attempted; cancelConnectionWorker
 * clears the receiver and interrupts a pending wait.
 */
package cpb.jp.co.canon.oip.android.cms.vnc;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Single-use: a Thread can be started only once, so each connection attempt needs a new worker.
 */
public class CNDEVncConnectionWorker extends Thread {

    /** メッセージに転送するエラーコード */
    /** エラーなし */
    private static final int MESSAGE_CODE_NO_ERROR = 0;
    /** VNC不具合 */
    private static final int MESSAGE_CODE_ERROR_APPLICATION_ERROR = 10;
    /** VNCエラー(コネクション断) */
    private static final int MESSAGE_CODE_ERROR_CONNECT_LOST = 11;
    /** VNC初期化エラー */
    private static final int MESSAGE_CODE_INIT_ERROR = 12;
    /** VNC認証エラー */
    @SuppressWarnings("unused")
    private static final int MESSAGE_CODE_WARN_AUTH_FAILED = 20;
    /** VNCデバイスが存在しない */
    @SuppressWarnings("unused")
    private static final int MESSAGE_CODE_WARN_DEVICE_NOT_FOUND = 21;
    /** VNCアドレス不正 */
    @SuppressWarnings("unused")
    private static final int MESSAGE_CODE_WARN_ADDRESS_INCORRECT = 22;
    /** VNC接続失敗 */
    @SuppressWarnings("unused")
    private static final int MESSAGE_CODE_WARN_CONNECT_FAILED = 23;
    /** VNC IPv4アドレス捕捉失敗 */
    @SuppressWarnings("unused")
    private static final int MESSAGE_CODE_WARN_IPV4_NOT_FOUND = 24;
    /** VNC検出失敗 */
    @SuppressWarnings("unused")
    private static final int MESSAGE_CODE_WARN_DISCOVERY_FAILED = 25;

    /** Vnc仕様 encoding数 */
    private static final int CONNECT_ENCODING_NUM = 2;
    /** Vnc仕様 encoding利用種別タイプ rawピクセルデータ  */
    private static final int CONNECT_ENCODING_TYPE_RAW = 0;
    /** Vnc仕様 encoding利用種別タイプ zlibピクセル */
    private static final int CONNECT_ENCODING_TYPE_ZLIB = 6;
    /** Vnc仕様 : encoding利用時の追加 */
    @NonNull
    private static final String CONNECT_UPDATE_REQUEST = "off";
    /** DataPort番号 */
    private static final int CONNECT_PORT = 5900;


    /** 接続コールバック */
    @Nullable
    private ReceiverInterface mReceiver = null;

    /**
     * Its calls reach static native methods, so every worker shares one native client state.
     */
    @NonNull
    private CNDEVncClientWrapper mVncClient;

    @NonNull
    private String mIp;

    /**
     * Guards mEncryptedChallenge and is the monitor this thread waits on for the password reply.
     */
    @NonNull
    private final Object passwordWaitLock = new Object();

    /**
     * Stays null until notifyEncryptedChallenge sets it; the wait loop in startConnect ends only
     * once it is set.
     */
    @Nullable
    private byte[] mEncryptedChallenge = null;

    /**
     * コンストラクタ
     *
     * @param client VNCクライアント
     * @param ip     接続先IP
     */
    public CNDEVncConnectionWorker(@NonNull CNDEVncClientWrapper client,
                                   @NonNull String ip) {
        // データの初期化
        mVncClient = client;
        mIp = ip;
    }

    /**
     *  接続コールバック.
     */
    public interface ReceiverInterface {
        /** Priorityフラグの取得を行う */
        boolean getPriorityFlag();
        /**
         * 認証を必要とする
         *
         * @param challenge 認証用のchallenge
         */
        void onNeedAuthentication(@NonNull final byte[] challenge);

        /**
         * 接続完了時コールバック
         *
         * @param isSuccess VNCの接続成否 true: 成功 false:失敗
         * @param errorCode compoento仕様のエラーコード
         */
        void onConnectionCompleted(boolean isSuccess, int errorCode);
    }

    /**
     * 処理の成否を確認して、失敗の場合は、完了を通知し、作業を終了する.
     * @return 結果
     */
    private boolean isSuccessVncOperation() {
        // Reads the error code left by the step just performed; 0 is success and anything else,
        // for example 11, is forwarded to the receiver unchanged.
        int errorCode = mVncClient.getErrorCode();
        if (errorCode != MESSAGE_CODE_NO_ERROR) {
            // Copied to a local so that a cancel nulling mReceiver between the check and the call
            // cannot cause a null dereference.
            ReceiverInterface receiver = mReceiver;
            if (receiver != null) {
                receiver.onConnectionCompleted(false, errorCode);
            }
            return false;
        }
        return true;
    }

    /**
     * VNC接続を行う
     * @param ip 接続先IP
     * @param port 接続先ポート
     * @return true 接続成功、 false 接続失敗.
     */
    private boolean startConnect(@NonNull final String ip, int port) {
        // Stays false unless the final success path runs with a receiver present.
        boolean result = false;

        try {
            // 接続コールバックの確認
            ReceiverInterface receiver = mReceiver;
            // Without a receiver the priority flag cannot be read and no result could be
            // delivered, so the attempt is skipped.
            if (receiver == null) {
                return false;
            }

            // 優先フラグの取得
            boolean isPrivate = receiver.getPriorityFlag();

            // 接続：ここで確立するわけではない，tryConnectで内容設定して確立はしない
            mVncClient.tryConnect(ip, port, isPrivate);
            // tryConnectのエラーハンドリング
            if (!isSuccessVncOperation()) {
                // tryConnect's return value is not used; the error code alone decides whether to
                // go on.
                return false;
            }

            // keyPass
            boolean keyPass = mVncClient.isRequiredPassword();
            if (!isSuccessVncOperation()) {
                return false;
            }

            // ここに来るまでに接続が確立される

            // パスワードが必要な場合
            if (keyPass) {
                // Fetched only when a password is required; otherwise the flow goes straight to
                // the init-info exchange.
                final byte[] challenge = mVncClient.getChallenge();
                if (!isSuccessVncOperation()) {
                    return false;
                } else {
                    // challngeの取得が失敗した場合空になる可能性(ネイティブ側エラー等)
                    if (challenge == null) {
                        // A null challenge with error code 0 would otherwise pass unnoticed, so it
                        // is reported as application error 10.
                        ReceiverInterface challengeReceiver = mReceiver;
                        if (challengeReceiver != null) {
                            challengeReceiver.onConnectionCompleted(false, MESSAGE_CODE_ERROR_APPLICATION_ERROR);
                        }
                        return false;
                    }

                    ReceiverInterface authReceiver = mReceiver;
                    if (authReceiver != null) {
                        // The receiver is expected to encrypt the challenge and call
                        // notifyEncryptedChallenge, possibly before this thread reaches the wait.
                        authReceiver.onNeedAuthentication(challenge);
                        // パスワードの登録を待つ
                        synchronized (passwordWaitLock) {
                            // Checking the field before waiting covers a reply that arrived before
                            // wait was reached, and the loop repeats the wait after a spurious
                            // wakeup; wait releases the lock so notifyEncryptedChallenge can
                            // enter, and an interrupt throws InterruptedException out to the catch
                            // block.
                            while (mEncryptedChallenge == null) {
                                // 待つのはパスワードを保持していない場合のみ
                                passwordWaitLock.wait();
                            }
                        }
                    }

                    // パスワードの登録が取れていない場合
                    byte[] encryptedChallenge = mEncryptedChallenge;
                    // Null here means there was no receiver; it is reported as application error
                    // 10.
                    if (encryptedChallenge == null) {
                        ReceiverInterface errorReceiver = mReceiver;
                        if (errorReceiver != null) {
                            errorReceiver.onConnectionCompleted(false, MESSAGE_CODE_ERROR_APPLICATION_ERROR);
                        }
                        return false;
                    } else {
                        // パスワードが設定されている場合は送信.
                        mVncClient.isCorrectPassword(encryptedChallenge);
                        // A wrong password shows up here as a nonzero error code, not through the
                        // ignored return value.
                        if (!isSuccessVncOperation()) {
                            return false;
                        }
                    }
                }
            }

            // exchange Init Info

            mVncClient.exchangeInitInfoWithEncoding(CONNECT_ENCODING_NUM,
                                                    (long) CONNECT_ENCODING_TYPE_ZLIB,
                                                    (long) CONNECT_ENCODING_TYPE_RAW,
                                                    CONNECT_UPDATE_REQUEST);
            // Sends two encodings, ZLIB (6) first and RAW (0) second, with the update request
            // "off".
            if (!isSuccessVncOperation()) {
                return false;
            }
        } catch(Exception e) {
            // エラーハンドリングは変わらない
            isSuccessVncOperation();
            // If the native side had no error, as when the password wait was interrupted,
            // isSuccessVncOperation finds code 0 and makes no completion callback.
            return false;
        }

        // 正常に終了した場合
        ReceiverInterface completedReceiver = mReceiver;
        if (completedReceiver != null) {
            // The error code is read once more so the report reflects the state after the
            // exchange; if cancel cleared the receiver, result stays false even though the
            // handshake went through.
            int errorCode = mVncClient.getErrorCode();
            result = (errorCode == MESSAGE_CODE_NO_ERROR);
            completedReceiver.onConnectionCompleted(result, errorCode);
        }

        return result;
    }

    /**
     * 非同期パスワード送信.
     * @param password パスワード文字列
     * @return 設定の成否
     */
    public boolean startSendPasswordAsync(@NonNull final String password) {
        return true;
    }

    /**
     * 暗号済みチャレンジの設定
     * (別スレッドで送信される可能性があるのでsynchronized)
     * @param encryptedChallenge 暗号済みチャレンジ
     */
    public void notifyEncryptedChallenge(@NonNull final byte[] encryptedChallenge) {
        // Setting the field and notifying under the same lock means the waiting thread sees the
        // new value when it reacquires the lock.
        synchronized (passwordWaitLock) {
            mEncryptedChallenge = encryptedChallenge;
            // 現状だとpasswordWaitLockのwaitはnotify一回のみなので処理なし
            passwordWaitLock.notify();
        }
    }

    /**
     * VNC接続作業のキャンセル作業.
     */
    public void cancelConnectionWorker() {
        // 処理部の中でinterruptが入っているかどうかを常に確認しながら処理をしなければいけない
        mReceiver = null;
        // mReceiver is cleared before the interrupt so that the catch path, which reads mReceiver,
        // has no receiver to report to; the interrupt ends a pending password wait.
        interrupt();
    }

    @Override
    public void run() {
        // Thread.run does nothing here because no Runnable was passed to the constructor; the
        // handshake then runs once and the thread ends.
        super.run();

        // 呼び出し元がAsync処理のため、メインループ処理の必要はない.
        startConnect(mIp,
                CONNECT_PORT);
    }

    public void setReceiver(ReceiverInterface receiver) {
        // Must be called before start, or the receiver check at the top of startConnect finds none
        // and the attempt is skipped.
        mReceiver = receiver;
    }

}
