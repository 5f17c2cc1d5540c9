package app.network;

import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import device.session.RemotePrinter;
import app.document.FileEntry;
import app.document.StorageRoot;
import jp.co.fenrovex.android.cnml.common.CNMLPathUtil;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

import login.LoginState;
import app.job.StatusMonitor;
import l7.ScreenRouter;

/**
 * アプリケーション内の各種ステートを保持するクラス.
 */
public final class SessionState {
    /**
     * 画面ID.
     */
    public static ScreenRouter.ScreenType currentView = ScreenRouter.ScreenType.DUMMY_VIEW;

    /**
     * 画面ID.
     */
    public static ScreenRouter.ScreenType previousView = ScreenRouter.ScreenType.DUMMY_VIEW;

    /** 画面ID. */
    @NonNull
    public static ScreenRouter.ScreenType nextView = ScreenRouter.ScreenType.DUMMY_VIEW;

    public static HashMap extras = null;

    public static StatusMonitor pendingManager = null;

    /**
     * 選択デバイス.
     */
    public static CNMLDevice activeDevice = null;

    public static ArrayList pendingItems;

    public static FileEntry<?> pendingRequest;

    public static StorageRoot pendingSettings;

    public static boolean pendingDone;
    
    public static int pendingCount = 0;

    /** String id of the print release error the home screen shows on return from request 200; 0 for none. */
    public static int pendingReleaseErrorId = 0;

    public static String pendingTitle = null;
    
    public static ArrayList pendingItemList = null;

    public static boolean pendingReady = false;

    public static boolean pendingFlag = false;

    public static boolean pendingActive = false;

    public static Intent pendingIntent = null;

    public static String pendingLabel;

    public static FlagHolder pendingHolder;

    /**
     * デフォルトデバイスを設定する.
     * <p>
     * 旧デフォルトデバイスと異なるデバイスを設定する場合、旧デバイスのログイン状態を解除する<br>
     *
     * @param device デバイス
     */
    public static void setDefault(@Nullable CNMLDevice device) {
        // Comparison is by identity first. If a RemotePrinter default is not equal to the new
        // device, including null, it is logged out. If it is equal but a different instance, its
        // login state carries over to the new one.
        CNMLDevice oldDevice = CNMLDeviceManager.getDefaultDevice();
        if (oldDevice != device && oldDevice != null) {
            if (oldDevice instanceof RemotePrinter) {
                if (!((RemotePrinter) oldDevice).equals(device)) {
                    ((RemotePrinter) oldDevice).loginState = LoginState.NOT_LOGIN;
                } else if (device instanceof RemotePrinter) {
                    ((RemotePrinter) device).loginState = ((RemotePrinter) oldDevice).loginState;
                }
            }
        }

        // The manager's default is always replaced, even with null or a device that is not a
        // RemotePrinter.
        CNMLDeviceManager.setDefaultDevice(device);
    }

    /**
     * 保持情報をクリアし、一時ファイルを削除する
     */
    public static void reset() {
        // Only these three fields are cleared. All other state keeps its value.
        pendingItems = null;
        pendingRequest = null;
        pendingIntent = null;
        // Path id 8 is the same one FileUtil requests when it is loaded.
        CNMLPathUtil.clearFiles(8, true);
    }

    /**
     * 渡されたintentが実行可能か否かをPackageManagerから取得してflagで返す.
     * @param intent 渡されたintent
     * @return 実行可能ならtrue, 実行不可能ならfalse
     */
    public static boolean isIntentResolvable(Intent intent) {
        final boolean flag;

        PackageManager manager = MyApplication.getAppContext().getPackageManager();
        // Flags 0 applies no match filters. On Android 11 and later, only activities in packages
        // visible to this app can be returned.
        List infos = manager.queryIntentActivities(intent, 0);
        flag = (infos.size() > 0);

        return flag;
    }
}
