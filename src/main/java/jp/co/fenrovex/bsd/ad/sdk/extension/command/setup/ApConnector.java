/*
 * Runs one Wi-Fi connection attempt at a time on the calling thread and lets another thread stop
 * it. connect claims the running flag under the object's lock, then either finds the phone already
 * on the SSID or joins it through the helper and waits for address setup, and finally releases the
 * flag; a second call made meanwhile returns -2 at once. cancel sets the volatile cancelled flag
 * and interrupts the helper's worker thread, and connect checks that flag after each blocking
 * step, so a cancel shows up as -1.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.command.setup;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.net.NetUtils;
import app.wifisetup.WifiHelper;

/**
 * シングルスレッド制御のコネクタ。
 */
public final class ApConnector {

    /** 無接続状態から接続するまでの待機時間 (ms). */
    public final int connectTimeout;

    /** DHCP完了までの待機時間 (ms). */
    public final int checkTimeout;

    /** Wi-Fi接続処理本体を起動する。 */
    public final WifiHelper connector;

    /** 処理進行中は true。(connect を同期) */
    public boolean running = false;

    /** キャンセル指示済みの場合は true。 ({@link #running}=true の時のみ有効) */
    public volatile boolean cancelled = false;

    /**
     * コンストラクタ。
     *
     * @param context         コンテキスト
     * @param setupSettingsId セットアップ設定ID
     */
    public ApConnector(@NonNull Context context, int setupSettingsId) {
        connector = new WifiHelper(context.getApplicationContext(), setupSettingsId, true);
        // セットアップ設定IDが2の場合は75秒、それ以外は30秒
        connectTimeout = setupSettingsId == 2
                ? 75000 : 30000;
        checkTimeout = 60000; // 60秒
    }

    /**
     * 同期接続を実行する。
     * <p/>
     * 接続済みの場合とキャンセルされた場合に、DHCPの完了検査は実行されない。
     *
     * @param ssid AP (SSID)
     * @param pass AP (パスワード)
     * @return -2:既に実行中または接続失敗 -1:実行中にキャンセルされた 1:接続済み
     */
    public final int connect(@NonNull String ssid, @Nullable String pass) {
        synchronized (this) {
            if (running) {
                return -2; // 既に実行中
            }
            running = true;
            // Cleared under the lock at the start, so a cancel issued before this call begins is
            // discarded.
            cancelled = false;
        }

        NetUtils.sleep(500);

        // Stays -2 when the join or the address wait returns false and no cancel was seen after
        // it.
        int result = -2;
        if (!cancelled) {
            if (connector.isConnectedTo(ssid)) {
                // 接続済みなのでDHCP処理は省略。
                result = 1;
            } else {
                // 非接続なので接続処理の実行
                boolean connected = connector.connectToNetwork(connectTimeout, ssid, pass);
                if (cancelled) {
                    result = -1;
                } else if (connected) {
                    boolean ready = connector.connectAndWait(checkTimeout, ssid);
                    if (cancelled) {
                        result = -1;
                    } else if (ready) {
                        result = 1; // 成功
                    }
                }
            }
        } else {
            result = -1;// ここでキャンセルを検知
        }

        synchronized (this) {
            running = false;
        }
        return result;
    }

    /**
     * 接続処理本体をキャンセルする。
     */
    public final void cancel() {
        synchronized (this) {
            cancelled = true;
            if (running) {
                // Read under the same lock that connect uses to clear running, so the interrupt
                // only targets an attempt still in progress.
                Thread worker = connector.workerThread;
                if (worker != null) {
                    worker.interrupt();
                }
            }
        }
    }
}
