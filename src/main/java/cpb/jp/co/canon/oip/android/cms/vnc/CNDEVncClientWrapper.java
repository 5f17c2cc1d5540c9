/*
 * Exposes a native VNC client, loaded from the jni_vnc library, through one process-wide object
 * whose public methods each forward to a static native method. Because every native method is
 * static, the connection and its state live on the native side. The only Java-side state is the
 * last IP passed to tryConnect, which isNetworkAlive probes and close clears. The connection
 * worker in this package calls tryConnect, then isRequiredPassword, then getChallenge and
 * isCorrectPassword when a password is needed, then exchangeInitInfoWithEncoding, reading
 * getErrorCode after each step. The image worker then polls dequeueImage and checks
 * isTimeoutOccured.
 */
package cpb.jp.co.canon.oip.android.cms.vnc;

import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cpb.jp.co.canon.oip.android.cms.vnc.data.CNDEVncFrameBufferData;
import cpb.jp.co.canon.oip.android.cms.vnc.data.CNDEVncHardKeyStatus;
import cpb.jp.co.canon.oip.android.cms.vnc.data.CNDEVncPixelFormatInfo;

import java.net.InetAddress;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * VncClientをラップするクラス
 * (phaseごとの呼び出しやデータ整形もここで行う)
 * ネイティブメソッド以外はこのクラスのメソッドを呼び出してください.
 */
public class CNDEVncClientWrapper {

    static {
        // Runs once when the class is first initialised, so the library is bound before
        // getInstance can return; if loading fails, class initialisation fails and no method here
        // can be called.
        System.loadLibrary("jni_vnc");
    }
    // インスタンス
    private static CNDEVncClientWrapper instance = null;

    /** コネクションタイムアウトチェック時間[ms] */
    private static final int CONNECTION_CHECK_TIMEOUT = 100;

    // 接続先IP
    @Nullable
    private String mIp = null;

    /**
     * Private so that getInstance is the only way to obtain an object.
     */
    private CNDEVncClientWrapper() {

    }

    // インスタンスゲッター
    public static synchronized CNDEVncClientWrapper getInstance() {
        // Lazily creates the single instance; the method is synchronized so two threads calling it
        // at once get the same object.
        if (instance == null){
            instance = new CNDEVncClientWrapper();
        }
        return instance;
    }

    /**
     * 接続状態列挙型
     */
    public enum ConnectionStatus {
        /** 未接続 */
        Disconnected,
        /** SecurityType確認中 */
        BeforeSecurityTypeCheck,
        /** challenge受信待ち */
        WaitChallengeRequest,
        /** 暗号化済みchallenge送信後パスワード認証待ち */
        WaitPassword,
        /** 初期情報交換中 */
        BeforeExchangeInitInfo,
        /** ハンドシェイク完了後 */
        AfterHandShake
    }

    /**
     * VNCサーバーへの接続試行を行う.
     * @param ip 接続先IP
     * @param port 接続先ポート
     * @param isHighPerformance パフォーマンス優先フラグ
     * @return 接続の成否（実際の接続確立時はこの関数の結果関係なく接続する場合があるため、表示用の意味しかない.）
     */
    public boolean tryConnect(@NonNull final String ip,
                              int port,
                              boolean isHighPerformance) {
        // IP保持変数に格納
        mIp = ip;
        // mIp is stored before the native call, so isNetworkAlive has an address to check even
        // when the attempt fails; the outcome itself is read through getErrorCode.
        return nativeTryConnect(ip, port, isHighPerformance);
    }

    /**
     * TryConnect()でError発生に使用する.
     *
     * @return 発生したエラーの種類
     */
    public int getErrorCode() {
        // Reports the native side's error for the latest operation; the connection worker treats 0
        // as success and passes any other value on unchanged.
        return nativeGetErrorCode();
    }

    /**
     * サーバーの接続先がパスワード認証が必要かを返す.
     * @return サーバーの接続先がパスワード認証が必要か
     */
    public boolean isRequiredPassword() {
        // Meaningful only after tryConnect, whose security-type exchange decides whether a
        // password is needed.
        return nativeIsRequiredPassword();
    }

    /**
     * TryConnect内でのタイムアウトが発生したか.
     *
     * @return SecurityTypeを取得中にタイムアウトが発生したか
     */
    public boolean isTimeoutOccured() {
        // The image worker calls this after its loop ends and reports the run as an error when it
        // returns true.
        return nativeIsTimeoutOccurred();
    }

    /**
     * 認証用のランダムな値「challenge」を取得する.
     * @return challenge
     */
    @Nullable
    public byte[] getChallenge() {
        // バイトデータを取得
        byte[] result = nativeGetChallengeByte();
        // A null from the native side is returned as null; the connection worker reports that case
        // as application error 10.
        if (result == null) {
            return null;
        }
        return result;
    }

    /**
     * 暗号化済みchallengeを比較して、パスワード合否を取得する.
     * @param encryptedChallenge 暗号化済みのchallenge
     * @return パスワードの合否
     */
    public boolean isCorrectPassword(@NonNull final byte[] encryptedChallenge) {
        // The connection worker ignores this return value and decides success from getErrorCode
        // instead.
        return nativeIsCorrectPassword(encryptedChallenge);
    }

    /**
     * encoding情報やその他の情報の設定をする.
     */
    public void exchangeInitInfoWithEncoding(int ciEncodingNum,
                                           long ciEncodingType1,
                                           long ciEncodingType2,
                                           @NonNull String ciUpdateRequest) {
        // Arguments pass through unchanged; the connection worker sends a count of 2, encoding
        // types 6 then 0, and the update-request string "off".
        nativeExchangeInitInfoWithEncoding(ciEncodingNum,
                ciEncodingType1,
                ciEncodingType2,
                ciUpdateRequest);
    }

    /**
     * 切断.
     */
    public void close() {
        // IPをnullにする
        mIp = null;

        // ネイティブ側の切断
        nativeClose();
    }

    /**
     * ハードキーの状態をAndroidクラスに整形して取得.
     * @return ハードキーのステータス
     */
    @Nullable
    public CNDEVncHardKeyStatus getHardKeyStatus() {
        return nativeGetHardKeyStatus();
    }

    /**
     * RemoteFbから、バッファーのサイズ情報を取得.
     * @return バッファーのサイズ,取得できなかった場合はnull
     */
    @Nullable
    public Size getFrameBufferSize() {
        return nativeGetFrameBufferSize();
    }

    /**
     * PixelFormatの情報を取得する.
     *
     * @return PixelFormat
     */
    @Nullable
    public CNDEVncPixelFormatInfo getPixelFormatInfo() {
        return nativeGetPixelFormat();
    }

    /**
     * イメージデータを取得する。
     * @return CNDEVncFrameBufferData or null
     */
    @Nullable
    public CNDEVncFrameBufferData dequeueImage() {
        // Each call hands back the next pending update or null, and the image worker takes null as
        // the end of its loop.
        return nativeDequeueImage();
    }

    /**
     * キーイベントを送信する.
     * @param isDown 押下状態
     * @param keysym キーコード
     */
    public void sendKeyEvent(boolean isDown, long keysym) {
        nativeSendKeyEvent(isDown, keysym);
    }

    /**
     * ポインターイベントを送信する.
     * @param buttonMask ボタンマスク
     * @param x X座標
     * @param y Y座標
     */
    public void sendPointerEvent(int buttonMask, int x, int y) {
        // Coordinates and mask go to the native client as given; nothing here scales them or
        // checks that a connection is open.
        nativeSendPointerEvent(buttonMask, x, y);
    }

    // 接続先への疎通確認を行う
    public boolean isNetworkAlive() {
        // 接続先がnullの場合
        if (CNMLJCmnUtil.isEmpty(mIp)) {
            // Returns false without any network access when no address is held, as after close or
            // before any tryConnect.
            return false;
        }

        // Name lookup and the reachability probe can both throw; any exception is logged and the
        // method falls through to false.
        try {
            // 接続先をハンドリングする
            InetAddress inetAddress = InetAddress.getByName(mIp);
            // The probe waits at most CONNECTION_CHECK_TIMEOUT, 100 ms, so a host slower than that
            // to answer counts as unreachable.
            return inetAddress.isReachable(CONNECTION_CHECK_TIMEOUT);
        } catch (Exception e) {
            CNMLACmnLog.outObjectInfo(2,
                    this, "isNetworkAlive", "Exception Occurred.");
        }
        // Reached only when the lookup or probe threw.
        return false;
    }

    /** ネイティブメソッド関数群 ここから */
    // vncサーバーへの接続確認のネイティブメソッド
    private static native boolean nativeTryConnect(String ip,
                                                   int port,
                                                   boolean isHighPerformance);
    // エラーハンドリングのネイティブメソッド
    private static native int nativeGetErrorCode();
    // パスワード認証ハンドリングのネイティブメソッド
    private static native boolean nativeIsRequiredPassword();
    private static native byte[] nativeGetChallengeByte();
    private static native boolean nativeIsCorrectPassword(@NonNull final byte[] challenge);

    // TryConnect内でのタイムアウトが発生したか
    private static native boolean nativeIsTimeoutOccurred();
    // encoding情報設定のネイティブメソッド
    private static native void nativeExchangeInitInfoWithEncoding(int ciEncodingNum,
                                                                  long ciEncodingType1,
                                                                  long ciEncodingType2,
                                                                  @NonNull String ciUpdateRequest);
    private static native void nativeClose();

    /**
     * These return objects built on the native side and each may be null; the public getters pass
     * them on as they are.
     */
    private static native CNDEVncHardKeyStatus nativeGetHardKeyStatus();
    private static native Size nativeGetFrameBufferSize();
    private static native CNDEVncPixelFormatInfo nativeGetPixelFormat();
    private static native CNDEVncFrameBufferData nativeDequeueImage();

    private static native void nativeSendPointerEvent(int buttonMask, int x, int y);
    private static native void nativeSendKeyEvent(boolean isDown, long keysym);
}
