package c8;

import android.view.View;
import android.widget.ProgressBar;

import java.util.List;

import jp.co.fenrovex.android.cnml.device.CNMLDevice;

/**
 * 機器選択画面群で共有する状態です。
 */
public final class DeviceHolder {

    /** 機器一覧から詳細・設定画面へ渡す機器. */
    public static CNMLDevice selectedDevice;

    /** ステータス監視中フラグ. */
    public static boolean observing;

    private DeviceHolder() {
    }

    /** The device settings screen tracks selectedDevice when it opens. */
    public static boolean trackingEnabled;

    /** 状態監視中の機器. */
    public static List<CNMLDevice> observedDevices;

    /** 手動検索が終わったか. */
    public static boolean searchFinished;

    /** 手動検索中に表示するプログレス. */
    public static ProgressBar progressBar;

    /** 手動検索で見つかった機器. */
    public static List<CNMLDevice> foundDevices;

    /** 検索中のプログレスを表示します. */
    public static void startProgress(ProgressBar bar) {
        progressBar = bar;
        if (bar != null) {
            bar.setVisibility(View.VISIBLE);
        }
    }

    /** 検索中のプログレスを隠します. */
    public static void stopProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
