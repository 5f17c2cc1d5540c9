/*
 * Runs the screen that waits for scanned files sent to a file server on this phone over Wi-Fi. It
 * starts the server through FileServerManager, registers itself as the listener, and reacts to the
 * receive-started and receive-finished callbacks with progress and result dialogs. The int field
 * state records the phase: 3 after setup or a normal stop, 1 while the server runs, 2 while a file
 * arrives, and 4 after stopServer with timeout true. onPause, onResume and the callbacks branch on
 * that value. UI work is posted to the main-thread handler because TimerTask.run executes on each
 * Timer's own thread, and dialog dismiss listeners route back through restartScan or switchScreen.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.scan.webdav;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import analytics.AnalyticsLogger;

import announce.ServiceLocator;

import j8.AppContextHolder;

import analytics.Analytics;
import prefs.AppPrefsStore;

import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEAlertDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEProgressDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseListFragment;

import device.PrinterDevice;

import dialoglistener.BaseDialogListener;


import fileserver.FileServerManager;
import app.printer.notify.NotificationHelper;
import app.webdav.ReceiverSettings;

import formatter.DisplayNameFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import l7.ScreenRouter;
import l7.ScreenRouter.ScreenType;


import v6.PrefValueStore;

import app.document.FileEntry;
import preview.PreviewSettings;

import wifisetup.WifiUtil;

import util.ViewUtil;

import webdavtask.BackgroundTimerTask;
import webdavtask.ForegroundTimerTask;
import webdavtask.ReceiveCompleteTask;
import webdavtask.ReceiveTimeoutTask;
import webdavtask.ReceivingViewTask;
import webdavtask.UpdateViewTask;

/**
 * The type Cnde webdav fragment.
 */
public class CNDEWebDAVFragment extends CNDEBaseListFragment
        implements  View.OnClickListener,
        FileServerManager.FileServerListener,
        CNMLDevice.UpdateReceiverInterface {

    /** The Meap app text. */
    public TextView meapAppText;

    /** The Description text. */
    public TextView descriptionText;

    /** The Protocol key text. */
    public TextView protocolKeyText;

    /** The Protocol name text. */
    public TextView protocolNameText;

    /** The Host key text. */
    public TextView hostKeyText;

    /** The Host name text. */
    public TextView hostNameText;

    /** The Description 2 text. */
    public TextView description2Text;

    /** The Progress bar. */
    public ProgressBar progressBar;

    /** The Contents layout. */
    public LinearLayout contentsLayout;

    /** The Title image. */
    public ImageView titleImage;

    /** The Paused. */
    public boolean paused = false;

    /** The Background handled. */
    public boolean backgroundHandled = false;

    /** The Leaving. */
    public boolean leaving = false;

    /** The Dialog showing. */
    public boolean dialogShowing = false;

    /** The Retry timer. */
    public Timer retryTimer = null;

    /** The Foreground timer. */
    public Timer foregroundTimer = null;

    /** The Background timer. */
    public Timer backgroundTimer = null;

    /** The Timeout timer. */
    public Timer timeoutTimer = null;

    /** The Last failure time. */
    public long lastFailureTime = 0L;

    /** The State. */
    public int state = 3;

    /** The Handler. */
    @NonNull
    public final Handler handler = new Handler(Looper.getMainLooper());

    /** The Wait lock. */
    public final Object waitLock = new Object();

    /** The Receiving dialog. */
    public CNDEProgressDialog receivingDialog;

    /** The Ble device. */
    public PrinterDevice bleDevice = null;

    /**
     * Looks up the views this screen drives from the activity, so the layout must already be
     * inflated when this runs. It then fills the header with the scanner name and resets state to
     * 3 before AppContextHolder.initialize runs.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Analytics.logScreen("scanning");

        // レイアウト制御用クラスを保持する
        LinearLayout titleLayout = (LinearLayout) getActivity().findViewById(R.id.scn_base_linear_title);
        titleImage = (ImageView) getActivity().findViewById(R.id.scn_base_img_title);
        TextView deviceNameText =
                (TextView) getActivity().findViewById(R.id.scn_base_text_device_name);
        progressBar =
                (ProgressBar) getActivity().findViewById(R.id.scn_base_progress_server_restart);
        contentsLayout =
                (LinearLayout) getActivity().findViewById(R.id.scn_base_linear_contents);
        descriptionText =
                (TextView) getActivity().findViewById(R.id.scn004_text_description);
        protocolKeyText =
                (TextView) getActivity().findViewById(R.id.scn004_text_protocol_key);
        protocolNameText =
                (TextView) getActivity().findViewById(R.id.scn004_text_protocol_name);
        hostKeyText =
                (TextView) getActivity().findViewById(R.id.scn004_text_host_key);
        hostNameText =
                (TextView) getActivity().findViewById(R.id.scn004_text_host_name);
        description2Text =
                (TextView) getActivity().findViewById(R.id.scn004_text_description2);
        meapAppText =
                (TextView) getActivity().findViewById(R.id.scn004_text_requestToInstallMeapApp);

        // 画面に機種名を表示に対応する
        ViewUtil.setViewImage(titleImage, R.drawable.ic_common_navibtn_back);
        // Outside demo mode the name comes from the default device, or stays empty when there is
        // none; demo mode shows a fixed model name instead.
        if (!AppContextHolder.demoMode) {
            CNMLDevice connectedPrinter = CNMLDeviceManager.getDefaultDevice();
            String scannerName = "";
            if (connectedPrinter != null) {
                scannerName = connectedPrinter.getDeviceName();
            }
            deviceNameText.setText(getString(R.string.gl_Scanner, scannerName));
        } else {
            deviceNameText.setText(getString(R.string.gl_Scanner, "iR-ADV 6265"));
        }
        // プロトコル名
        protocolNameText.setText(getString(R.string.gl_WebDAV));
        // The text is INVISIBLE, keeping its space, only when the default device reports applet
        // type "2"; see meapButtonVisibility.
        meapAppText.setVisibility(meapButtonVisibility());
        // イベントリスナーの設定
        titleLayout.setOnClickListener(this);
        // Tapping the device name does something only in demo mode, where onClick then runs the
        // simulated ReceiveProgressTask.
        if (AppContextHolder.demoMode) {
            deviceNameText.setOnClickListener(this);
        }

        // アプリケーション系の共通初期化
        state = 3;
        // state was just set to 3, the same value stopServer sets for a normal stop, so the
        // state-2 branch in onResume is not taken on first show.
        AppContextHolder.initialize();
    }

    /**
     * Leaves for the top screen once. The inherited initialized flag works as a latch, so repeated
     * back presses or title taps return true without switching again. leaving is set first so that
     * the retry task, onResume and onReceiveFinished skip their UI work afterward.
     */
    @Override
    public boolean onBackKey() {
        boolean ret = true;
        if (initialized) {
            return ret;
        }
        initialized = true;
        leaving = true;
        ret = switchScreen(ScreenType.TOP001_TOP, 2);
        return ret;
    }

    /**
     * The title bar always goes to onBackKey, which has its own latch. Other views take the latch
     * here and release it again unless a demo receive starts, so an unrelated click never leaves
     * the screen locked.
     */
    @Override
    public void onClick(final View view) {
        if (view == null) {
            return;
        }
        if (view.getId() == R.id.scn_base_linear_title) {
            this.onBackKey();
            return;
        }
        if (initialized) {
            return;
        }
        initialized = true;

        if (view.getId() == R.id.scn_base_text_device_name) {
            if (this.activityListener != null && AppContextHolder.demoMode) {
                // In demo mode this simulates a transfer: a progress dialog filled in ten steps,
                // then the finish and failure dialogs in turn; PreviewScanDialogListener releases
                // the latch at the end.
                ReceiveProgressTask task = new ReceiveProgressTask();
                task.execute();
            } else {
                initialized = false;
            }
        } else {
            initialized = false;
        }
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scn004_webdav_scan, container, false);
    }

    /**
     * Sets leaving before teardown so that timer tasks still pending return early. It then
     * releases the file server, detaches this receiver from bleDevice and cancels all four timers,
     * since an uncancelled java.util.Timer keeps its thread and would later run tasks against a
     * destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        leaving = true;
        FileServerManager.release();
        // BLEデバイスのクリア
        if (bleDevice != null) {
            bleDevice.setUpdateReceiver(null);
        }
        // タイマーの解放
        stopForegroundTimer();
        stopBackgroundTimer();
        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

        // 画像類の解放
        ViewUtil.releaseImage(titleImage);
        // フィールド破棄
        bleDevice = null;
        titleImage = null;
    }

    /**
     * The foreground timer is stopped on every pause, including demo mode, which then returns at
     * once. Outside demo mode the server and timers are handled by state, and paused is set last,
     * which makes startFileServer refuse to start until onResume clears it.
     */
    @Override
    public void onPause() {
        super.onPause();
        CNMLACmnLog.outObjectMethod(3, this, "onPause");

        stopForegroundTimer();

        if (AppContextHolder.demoMode) {
            return;
        }
        String announceText;
        // In state 2 a file is arriving, so the receiving text is passed to
        // ServiceLocator.announce as the screen goes to the background.
        if (state == 2) {
            announceText = getString(R.string.gl_Receiving);
            ServiceLocator.announce(announceText);
        }
        // リトライ用タイマーの停止
        if (retryTimer != null) {
            // A pending delayed restart is dropped; its task would call startFileServer, which
            // returns 1 while paused anyway.
            retryTimer.cancel();
            retryTimer = null;
        }

        // 遷移状態を確認
        switch (state) {
            // Case 0 clears FLAG_KEEP_SCREEN_ON so the device can lock again, then stops the
            // server with timeout false, which sets state 3.
            case 0:
                CNMLACmnLog.outObjectInfo(2, this,
                        "onPause", "自動ロック有効");
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                stopServer(false, true);
                break;

            case 1:
                // The null check keeps the first deadline when the screen pauses twice without a
                // resume between. backgroundHandled is reset so the run starts unhandled, and
                // onReceiveFinished skips its dialogs while it is true. 570000 ms is 9.5 minutes.
                if (backgroundTimer == null) {
                    CNMLACmnLog.outObjectMethod(3, this, "startBackgroundTimer",
                            "■バックグラウンドタイマーの開始");
                    backgroundHandled = false;
                    backgroundTimer = new Timer();
                    backgroundTimer.schedule(new BackgroundTimerTask(this), 570000L);
                }
                break;
            default:
                break;
        }
        paused = true;
    }

    /**
     * Undoes onPause: clears paused, cancels the background timer, refreshes the host line and
     * description, and starts the foreground timer. Outside demo mode, a resume in state 2 redraws
     * the receiving view and may restart the server.
     */
    @Override
    public void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(3, this, "onResume");

        paused = false;

        ServiceLocator.startMonitor();

        // Returning before the 570000 ms have passed cancels the background timer, so
        // BackgroundTimerTask never runs for that pause.
        stopBackgroundTimer();

        if (hostNameText != null && !AppContextHolder.demoMode) {
            String serverName = PrefValueStore.getValue("webdav", null);
            // DisplayNameFormatter builds both the shown text and an accessibility description
            // from the IP address and the "webdav" preference, which startFileServer also passes
            // to the server as its Port setting.
            String formatted = DisplayNameFormatter.formatName(WifiUtil.getIpAddress(), serverName);
            String contentDescription = DisplayNameFormatter.formatDescription(WifiUtil.getIpAddress(), serverName);
            hostNameText.setText(formatted);
            hostNameText.setContentDescription(contentDescription);
        }

        // An empty SSID is treated as no Wi-Fi connection. setDescription hides the protocol and
        // host rows for any message other than gl_WebDAVScan_Description1.
        if (CNMLJCmnUtil.isEmpty(WifiUtil.getSsid())) {
            setDescription(R.string.gl_WebDAVScan_WifiNoConnect);
        } else {
            setDescription(R.string.gl_WebDAVScan_Description1);
        }

        // Created here and cancelled in onPause, so it counts only time spent visible; 600000 ms
        // is 10 minutes.
        if (foregroundTimer == null) {
            CNMLACmnLog.outObjectMethod(3, this, "startBackgroundTimer",
                    "■フォアグラウンドタイマーの開始");
            foregroundTimer = new Timer();
            foregroundTimer.schedule(
                    new ForegroundTimerTask(this),
                    600000L);
        }

        if (AppContextHolder.demoMode) {
            return;
        }

        switch (state) {
            case 2:
                if (!leaving) {
                    handler.post(new ReceivingViewTask(this));
                }
                // The restart is held off while an error or finish dialog is up (dialogShowing) or
                // after restartScan has scheduled its failure wait (timeoutTimer), because
                // dismissing such a dialog leads to restartScan, which starts or schedules the
                // server itself.
                if (!dialogShowing && timeoutTimer == null
                        && FileServerManager.getStatus() == 0) {
                    startFileServer();
                }
                break;
            default:
                break;
        }
    }

    /*
     * EVENT : Wifi接続、遷移、SSID取得処理完了
     */
    @Override
    public void onWifiStateChanged(final boolean result) {
        CNMLACmnLog.outObjectMethod(3, this, "onWifiStateChanged", "connected : " + result);
        // Wifi接続完了以外は処理しない
        if (!result) {
            return;
        }
        // WebDAV処理実行
        int ret = 1;
        // ret starts at 1, so the host line is refreshed only when this call itself started the
        // server, not when one was already running or the start failed.
        if (FileServerManager.getStatus() == 0) {
            ret = startFileServer();
        }
        if (ret == 0 && this.hostNameText != null && !AppContextHolder.demoMode) {
            String serverName = PrefValueStore.getValue("webdav", null);
            String formatted = DisplayNameFormatter.formatName(WifiUtil.getIpAddress(), serverName);
            String contentDescription = DisplayNameFormatter.formatDescription(WifiUtil.getIpAddress(), serverName);
            this.hostNameText.setText(formatted);
            this.hostNameText.setContentDescription(contentDescription);
        }
    }

    /**
     * Start file server int.
     *
     * @return the result 0:started, otherwise not started
     */
    public final int startFileServer() {
        int ret = 0;

        // paused blocks starting while the fragment is in the background. The retry task also
        // comes through here, so a paused screen ends the retry chain.
        if (paused) {
            // 停止している場合 開始しない
            return 1;
        }

        // サーバーが起動しているか確認
        // Wifiに接続しているかも確認
        boolean connected = false;
        // isWifiConnect holds FileServerManager.isRunning(). When no server runs, connected
        // becomes true only when Wi-Fi is off but some other network is up.
        boolean isWifiConnect = FileServerManager.isRunning();
        if (!isWifiConnect) {
            if (WifiUtil.isWifiConnected() || !NotificationHelper.isNetworkConnected(AppContextHolder.context)) {
            } else {
                connected = true;
            }
        }
        // Both cases take the retry path. A running server is stopped, an earlier retry timer is
        // replaced, and startFileServer is tried again after 2000 ms; ret is 1 because this call
        // started nothing. Example: on a mobile-data-only network each attempt reschedules itself
        // every 2 s until Wi-Fi connects, the screen pauses, or leaving is set.
        if (isWifiConnect || connected) {
            // 既に起動しているので再起動してみる
            if (FileServerManager.isRunning()) {
                stopServer(false, true);
            }
            if (retryTimer != null) {
                retryTimer.cancel();
            }
            retryTimer = new Timer();
            retryTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (leaving) {
                        return;
                    }
                    // The retry is posted to the main handler because the TimerTask runs on the
                    // Timer's own thread, while startFileServer touches views.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (startFileServer() == 0) {
                                state = 1;
                            }
                        }
                    });
                }
            }, 2000L);
            ret = 1;
        } else {
            // The "webdav" preference value is handed to the server as its "Port" setting.
            String serverName = PrefValueStore.getValue("webdav", null);

            ReceiverSettings serverSettings = new ReceiverSettings();
            serverSettings.setValue("Port", serverName);

            // Set before start so callbacks from the started server reach this fragment.
            FileServerManager.listener = this;

            ret = FileServerManager.start(serverSettings);
            // A zero result means the server started: state becomes 1, the loading indicator
            // hides, and the description is chosen as in onResume. Any other result sets state 3
            // and shows the failure text, which also hides the host rows.
            if (ret == 0) {
                state = 1;
                showLoading(false);
                if (CNMLJCmnUtil.isEmpty(WifiUtil.getSsid())) {
                    setDescription(R.string.gl_WebDAVScan_WifiNoConnect);
                } else {
                    setDescription(R.string.gl_WebDAVScan_Description1);
                }
            } else {
                state = 3;
                setDescription(R.string.gl_WebDAVScan_FailedToStartFileServer);
            }
        }
        return ret;
    }

    /**
     * Set description.
     *
     * @param resourceId the resource id
     */
    public final void setDescription(final int resourceId) {

        // Posted to the main handler because callers include timer and retry paths off the main
        // thread. Each view is checked for null, so a call made before the views are looked up
        // changes nothing. Only gl_WebDAVScan_Description1 shows the protocol, host and second
        // description rows; any other id hides them with INVISIBLE, keeping their space.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (descriptionText == null) {
                    return;
                }
                String description =
                        AppContextHolder.context.getResources().getString(resourceId);
                descriptionText.setText(description);
                int visibility = View.INVISIBLE;
                if (resourceId == R.string.gl_WebDAVScan_Description1) {
                    visibility = View.VISIBLE;
                }
                if (protocolKeyText != null) {
                    protocolKeyText.setVisibility(visibility);
                }
                if (protocolNameText != null) {
                    protocolNameText.setVisibility(visibility);
                }
                if (hostKeyText != null) {
                    hostKeyText.setVisibility(visibility);
                }
                if (hostNameText != null) {
                    hostNameText.setVisibility(visibility);
                }
                if (description2Text != null) {
                    description2Text.setVisibility(visibility);
                }
                if (meapAppText != null) {
                    meapAppText.setVisibility(meapButtonVisibility());
                }
            }
        });
    }

    /**
     * Show error dialog.
     *
     * @param messageId the message id
     */
    public final void showErrorDialog(final int messageId) {
        CNMLACmnLog.outObjectMethod(3, this, "showErrorDialog");

        // At most one dialog exists per tag: when one tagged SCN_021_TAG is already shown, the
        // call is dropped. dialogShowing stays true until restartScan runs from
        // ErrorDismissListener, which holds off the server restart in onResume.
        handler.post(new Runnable() {
            @Override
            public void run() {
                FragmentManager fm = ScreenRouter.instance.getFragmentManager();
                String tag = "SCN_021_TAG";
                if (fm != null && fm.findFragmentByTag(tag) == null) {
                    dialogShowing = true;
                    CNDEAlertDialog alertDialog = CNDEAlertDialog.newInstanceById(
                            new ErrorDismissListener(), messageId, R.string.gl_Ok, 0, true);
                    alertDialog.addFragmentAllowingStateLoss(fm, tag);
                }
            }
        });
    }

    /**
     * Stops the background timer.
     */
    public final void stopBackgroundTimer() {
        // Returns at once when no timer is pending, so onResume and onReceiveFinished call it
        // unconditionally. Clearing backgroundHandled lets a receive that finishes later still
        // show its dialog.
        if (backgroundTimer == null) {
            return;
        }
        // バックグランド処理が完了したかどうかの状態とタイマーを解放
        backgroundHandled = false;
        backgroundTimer.cancel();
        backgroundTimer = null;
        CNMLACmnLog.outObjectMethod(3, this, "startBackgroundTimer",
                "■バックグラウンドタイマーの停止");
    }

    /**
     * Stops the foreground timer.
     */
    public final void stopForegroundTimer() {
        // Returns at once when no timer is pending; onPause and onDestroy both call it.
        if (foregroundTimer == null) {
            return;
        }
        //フォアグラウンドタイマーの解放
        foregroundTimer.cancel();
        foregroundTimer = null;
        CNMLACmnLog.outObjectMethod(3, this, "startBackgroundTimer",
                "■フォアグラウンドタイマーの停止");
    }

    /**
     * Stop server.
     *
     * @param timeout the timeout
     * @param normal  the normal
     */
    public final void stopServer(final boolean timeout, final boolean normal) {
        // Stops the server, posts an UpdateViewTask, and records the outcome in state: 4 when
        // timeout is true, otherwise 3. onReceiveFinished passes timeout as "items arrived", so a
        // receive with files ends in state 4.
        FileServerManager.stopServer(normal);
        handler.post(new UpdateViewTask(this));
        if (timeout) {
            state = 4;
        } else {
            state = 3;
        }
    }

    /**
     * Show loading.
     * ローディングを表示する.
     *
     * @param isLoading ローディング表示を行う場合trueを設定する
     */
    public final void showLoading(final boolean isLoading) {
        // Swaps the progress bar and the contents layout, using GONE so the hidden one takes no
        // space; null views are skipped. It sets views directly, so it must be called on the main
        // thread.
        int loadingIndicatorVisibility;
        int contentsLayoutVisibility;
        if (isLoading) {
            loadingIndicatorVisibility = View.VISIBLE;
            contentsLayoutVisibility = View.GONE;

        } else {
            loadingIndicatorVisibility = View.GONE;
            contentsLayoutVisibility = View.VISIBLE;
        }
        if (progressBar != null) {
            progressBar.setVisibility(loadingIndicatorVisibility);
        }
        if (contentsLayout != null) {
            contentsLayout.setVisibility(contentsLayoutVisibility);
        }
    }

    /**
     * Is webDAV server service connect.
     * 機器接続状態を更新する.
     *
     * @param macAddress アドレス
     * @return 更新した機器がデフォルト機器と一致する場合はtrueを返す
     */
    @Override
    public boolean isDeviceConnected(final String macAddress) {
        // Builds a PrinterDevice from the given address and asks it to update its "MACAddress"
        // category with this fragment as receiver. It then blocks the calling thread up to 2000 ms
        // on waitLock until updateFinishNotify calls notifyAll. Because that method needs the same
        // lock, a notify from another thread cannot run between the request and the wait. On
        // timeout or interrupt the comparison with the default device still runs.
        CNMLACmnLog.outObjectMethod(3, this, "isWebDAVServerServiceConnect");

        HashMap<String, String> deviceInfo = new HashMap<>(1);
        deviceInfo.put("Address", macAddress);
        bleDevice = new PrinterDevice(deviceInfo);
        ArrayList<String> updateCategories = new ArrayList<>(1);
        updateCategories.add("MACAddress");
        bleDevice.setUpdateReceiver(this);

        synchronized (waitLock) {
            bleDevice.update(updateCategories);
            try {
                waitLock.wait(2000L);
            } catch (InterruptedException e) {
                CNMLACmnLog.out(e);
            }
        }

        return bleDevice.equals(CNMLDeviceManager.getDefaultDevice());
    }

    @Override
    public void onReceiveFileNotify(final String fileName) {
        // Called when a file starts arriving. It sets state 2, takes the initialized latch so
        // clicks and transitions are ignored, posts the receiving view unless leaving, and adds a
        // progress dialog tagged SCN_005_TAG unless one exists, keeping it in receivingDialog.
        CNMLACmnLog.outObjectMethod(3, this, "webDAVServerServiceReceiveFileNotify");

        // ファイル受信
        state = 2;
        initialized = true;

        if (!leaving) {
            // 受信中表示に更新
            handler.post(new ReceivingViewTask(this));
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                FragmentManager fm = ScreenRouter.instance.getFragmentManager();

                String receivingTag = "SCN_005_TAG";
                if (fm != null && fm.findFragmentByTag(receivingTag) == null) {
                    String title = getActivity().getString(R.string.gl_Receiving);
                    receivingDialog =
                            CNDEProgressDialog.newInstance(null, null, title, null, 100, true, false);
                    receivingDialog.addFragmentAllowingStateLoss(fm, receivingTag);
                }
            }
        });
    }

    @Override
    public void onServerStatus(final int status, final String address) {
        // 何もしない
    }

    @Override
    public void onReceiveFinished(final List<FileEntry<?>> previewItems, final int status) {
        // Ignored once the screen is leaving. Otherwise it logs a scan event, stops the background
        // timer and the server, stores previewItems for the preview screen, and then picks a
        // dialog by status; while paused, the same message also goes to ServiceLocator.announce.
        if (leaving) {
            return;
        }

        String modelName = "";
        CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
        // The model name stays empty when there is no default device or it has no model name.
        if (device != null && device.getModelName() != null) {
            modelName = device.getModelName();
        }
        Bundle params = new Bundle();
        params.putString("printer_name", modelName);
        params.putString("scan_type", "webdav");

        // Code 40 is logged only for status 0, while the ep_scan event is logged for every status.
        if (status == 0) {
            AnalyticsLogger.logCode(40);
        }

        app.analytics.AnalyticsLogger.logEvent("ep_scan", params);
        AnalyticsLogger.flush();

        // バックグランドタイマーを停止
        stopBackgroundTimer();
        // timeout is true when items arrived, so a receive with files leaves state 4 and an empty
        // one leaves state 3. normal is false here, unlike the true passed from onPause.
        stopServer(!CNMLJCmnUtil.isEmpty(previewItems), false);
        // 失敗時刻を記録
        if (status != 0 && CNMLJCmnUtil.isEmpty(previewItems)) {
            lastFailureTime = System.currentTimeMillis();
        }

        if (!leaving) {
            // 受信完了の表示を実施する
            handler.post(new ReceiveCompleteTask(this));
        }

        // Stored before any dialog is shown, so restartScan, which runs on dismiss, sees the list
        // and goes to SCN007_PREVIEW_SCAN when it is not empty.
        AppContextHolder.previewItems = previewItems;

        handler.post(new UpdateViewTask(this));
        String messageText;
        // stopBackgroundTimer above clears backgroundHandled whenever a timer was still pending,
        // so this return is taken only when the background timer had already been released.
        if (backgroundHandled) {
            // バックグラウンド処理済みの場合は通知しない
            return;
        }

        // Status 0 with items shows the finish dialog. Status 0 with none releases the latch from
        // onReceiveFileNotify, since no dialog will do it later. Statuses 1 and 4 show their
        // failure messages, and any other status shows nothing and leaves the latch set.
        switch (status) {
            case 0:
                if (!CNMLJCmnUtil.isEmpty(previewItems)) {
                    if (paused) {
                        messageText = getString(R.string.ms_FinishDataReceive);
                        ServiceLocator.announce(messageText);
                    }
                    showReceiveFinishDialog();
                } else {
                    initialized = false;
                }
                break;
            case 1:
                if (paused) {
                    messageText = getString(R.string.ms_FailedToReceiveFile);
                    ServiceLocator.announce(messageText);
                }
                showErrorDialog(R.string.ms_FailedToReceiveFile);
                break;
            case 4:
                if (paused) {
                    messageText = getString(R.string.ms_FailedToReceiveFileInsufficientDiskSpace);
                    ServiceLocator.announce(messageText);
                }
                showErrorDialog(R.string.ms_FailedToReceiveFileInsufficientDiskSpace);
                break;
            default:
                break;
        }

    }

    @Override
    public void updateFinishNotify(@NonNull CNMLDevice cnmlDevice, int result) {
        // Wakes the thread waiting in isDeviceConnected. The result code is only logged, so
        // success and failure both end the wait early.
        CNMLACmnLog.outObjectInfo(2, this,
                "updateFinishNotify", "resultCode=" + result);

        synchronized (waitLock) {
            waitLock.notifyAll();
        }
    }

    /**
     * 受信完了後のダイアログ表示処理.
     * 受信完了ダイアログ(SCN_006)を生成して表示する.
     */
    private void showReceiveFinishDialog() {
        // Unlike the other dialogs, this one commits its own FragmentTransaction with
        // commitAllowingStateLoss. The SCN_006_TAG check keeps a second finish from stacking
        // another dialog, and dismissing it runs restartScan through ReceiveFinishListener.
        CNMLACmnLog.outObjectMethod(3, this, "showReceiveFinishDialog");

        String tag;
        FragmentTransaction transaction;
        FragmentManager fm = ScreenRouter.instance.getFragmentManager();
        if (fm != null) {
            tag = "SCN_006_TAG";
            if (fm.findFragmentByTag(tag) == null) {
                CNDEAlertDialog alertDialog = CNDEAlertDialog.newInstanceById(
                        new ReceiveFinishListener(), R.string.ms_FinishDataReceive, R.string.gl_Ok,
                        0, true);
                transaction = fm.beginTransaction();
                transaction.add(alertDialog, tag);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Meap button visibility.
     *
     * @return integer
     */
    public static int meapButtonVisibility() {
        // The text is visible unless a default device exists and reports applet type "2"; with no
        // default device it stays visible. INVISIBLE rather than GONE keeps the row's space.
        boolean visible = true;
        CNMLDevice defaultPrinter = CNMLDeviceManager.getDefaultDevice();
        if (defaultPrinter != null) {
            String meapAppletType = defaultPrinter.getMeapAppletType();
            if ("2".equals(meapAppletType)) {
                visible = false;
            } else {
                visible = true;
            }
        }
        int ret = View.VISIBLE;
        if (!visible) {
            ret = View.INVISIBLE;
        }
        return ret;
    }

    /**
     * Dismiss handler for the receive-finished dialog; it hands control to restartScan for this
     * fragment.
     */
    public class ReceiveFinishListener
            extends BaseDialogListener
            implements CNDEAlertDialog.DialogListener {

        @Override
        public void onDialogDismissed(final String tag, final int which) {
            CNDEWebDAVFragment.restartScan(CNDEWebDAVFragment.this);
        }

        @Override
        public void onDialogShown(final String tag, final AlertDialog dialog) {
            // なにもしない
        }
    }

    /**
     * Restart scan.
     *
     * @param activity the fragment
     */
    public static void restartScan(final CNDEWebDAVFragment activity) {
        // プレビューを表示する必要がある場合はスキャン004からスキャン007に遷移する
        if (!CNMLJCmnUtil.isEmpty(AppContextHolder.previewItems)) {
            // Items from the last receive go to the preview screen with flag 1, leaving
            // initialized and backgroundHandled as they are. dialogShowing is cleared on both
            // paths.
            activity.switchScreen(ScreenType.SCN007_PREVIEW_SCAN, 1);
        } else {
            // The server restarts only when FileServerManager reports status 0. Within 12000 ms of
            // the last failure the start is deferred: loading shows and ReceiveTimeoutTask is
            // scheduled for the remainder. Example: a failure 5000 ms ago gives a 7000 ms delay.
            // While lastFailureTime is still 0, the difference is the full clock value, so the
            // start is immediate.
            if (FileServerManager.getStatus() == 0) {
                long currentTime = System.currentTimeMillis();
                long diffTime = currentTime - activity.lastFailureTime;
                if (diffTime < 12000L) {
                    // 前回の失敗から一定時間経過するまで待ってからサーバーを再開する
                    activity.showLoading(true);
                    activity.timeoutTimer = new Timer();
                    activity.timeoutTimer.schedule(new ReceiveTimeoutTask(activity),
                            12000L - diffTime);
                } else {
                    activity.startFileServer();
                }
            }
            // Clearing backgroundHandled and the latch readies the screen for the next receive.
            activity.backgroundHandled = false;
            activity.initialized = false;
        }
        activity.dialogShowing = false;
    }

    /**
     * Dismiss handler for the failure dialog from showErrorDialog. Like the finish dialog it
     * resumes scanning through restartScan, which also clears dialogShowing.
     */
    public class ErrorDismissListener
            extends BaseDialogListener
            implements CNDEAlertDialog.DialogListener {

        @Override
        public void onDialogDismissed(final String tag, final int which) {
            restartScan(CNDEWebDAVFragment.this);
        }

        @Override
        public void onDialogShown(final String tag, final AlertDialog dialog) {
            // なにもしない
        }
    }

    /**
     * Demo-mode simulation of a transfer, started from onClick. onPreExecute adds a progress
     * dialog tagged SCN_005_TAG, or cancels the task when one exists. doInBackground sleeps 300 ms
     * ten times and publishes 10, 20 and so on up to 100 percent. onPostExecute sets buttonResult
     * to 1 and dismisses the dialog, whose listener chains to the finish and failure dialogs.
     */
    @SuppressLint("StaticFieldLeak")
    public class ReceiveProgressTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Ten steps of 10 percent reach exactly 100, taking about 3000 ms in total.
         */
        private static final int REPEAT_COUNT = 10;

        private static final int ARG_INTERVAL_PERSENT = 10;
        private static final int ARG_INTERVAL_MSEC = 300;

        public CNDEProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            FragmentManager fm = ScreenRouter.instance.getFragmentManager();
            String receivingTag = "SCN_005_TAG";
            if (fm != null && fm.findFragmentByTag(receivingTag) == null) {
                String title = getActivity().getString(R.string.gl_Receiving);
                progressDialog = CNDEProgressDialog.newInstance(
                        new ReceiveProgressListener(), null, title, null,
                        100, true, true);
                progressDialog.addFragmentAllowingStateLoss(fm, receivingTag);
            } else {
                cancel(true);
            }
        }

        @Override
        protected Void doInBackground(final Void... args) {

            int count = 0;
            try {
                // isCancelled is checked on each step so a cancel stops the loop. An interrupt
                // without a cancel only ends the loop, and onPostExecute still dismisses the
                // dialog.
                while (count < REPEAT_COUNT && !isCancelled()) {
                    Thread.sleep(ARG_INTERVAL_MSEC);
                    count++;
                    publishProgress(count * ARG_INTERVAL_PERSENT);
                }
            } catch (InterruptedException e) {
                // 中断された場合は進捗更新を終了する
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(final Integer... values) {
            // プログレスバーに反映させる
            progressDialog.updateProgress(values[0]);
        }

        @Override
        protected void onPostExecute(final Void args) {
            progressDialog.buttonResult = 1;
            // getDialog can be null when the fragment has no dialog yet, and then nothing is
            // dismissed.
            if (progressDialog.getDialog() != null) {
                progressDialog.getDialog().dismiss();
            }
        }

        @Override
        protected void onCancelled() {
        }

    }

    /**
     * Dismiss handler for the demo progress dialog. It follows with the data-received dialog
     * tagged SCN_006_TAG, whose own dismiss handler is ReceiveFailedDialogListener.
     */
    public class ReceiveProgressListener
            extends BaseDialogListener
            implements CNDEProgressDialog.ProgressDialogListener {

        @Override
        public void onDialogCancelled(final String tag) {
        }

        @Override
        public void onDialogDismissed(final String tag, final int which) {

            FragmentManager fm = ScreenRouter.instance.getFragmentManager();
            String tagFinish = "SCN_006_TAG";
            if (fm != null && fm.findFragmentByTag(tagFinish) == null) {
                CNDEAlertDialog alertDialog = CNDEAlertDialog.newInstanceById(
                        new ReceiveFailedDialogListener(), R.string.ms_FinishDataReceive, R.string.gl_Ok,
                        0, true);
                alertDialog.addFragmentAllowingStateLoss(fm, tagFinish);
            }
        }

        @Override
        public void onDialogShown(final String tag, final AlertDialog dialog) {
            // なにもしない
        }

    }

    /**
     * Second step of the demo chain. After the finish message is dismissed, it shows
     * ms_FailedToReceiveFile under SCN_021_TAG, the tag showErrorDialog also uses, so an existing
     * error dialog suppresses this one.
     */
    public class ReceiveFailedDialogListener
            extends BaseDialogListener
            implements CNDEAlertDialog.DialogListener {

        @Override
        public void onDialogDismissed(final String tag, final int which) {
            FragmentManager fm = ScreenRouter.instance.getFragmentManager();

            String receivingTag = "SCN_021_TAG";
            if (fm != null && fm.findFragmentByTag(receivingTag) == null) {
                CNDEAlertDialog alertDialog = CNDEAlertDialog.newInstanceById(
                        new PreviewScanDialogListener(), R.string.ms_FailedToReceiveFile, R.string.gl_Ok,
                        0, true);
                alertDialog.addFragmentAllowingStateLoss(fm, receivingTag);
            }
        }

        @Override
        public void onDialogShown(final String tag, final AlertDialog dialog) {
            // なにもしない
        }

    }

    /**
     * Last step of the demo chain: dismissing the failure message switches to SCN007_PREVIEW_SCAN
     * and only then releases the initialized latch taken in onClick.
     */
    public class PreviewScanDialogListener
            extends BaseDialogListener
            implements CNDEAlertDialog.DialogListener {

        @Override
        public void onDialogDismissed(final String tag, final int which) {
            switchScreen(ScreenType.SCN007_PREVIEW_SCAN, 1);
            initialized = false;
        }

        @Override
        public void onDialogShown(final String tag, final AlertDialog dialog) {
            // なにもしない
        }

    }

    /**
     * Switch screen.
     *
     * @param screen ScreenID
     * @param flags  flag
     * @return is success ?
     */
    public final boolean switchScreen(final ScreenType screen, final int flags) {
        FragmentManager fm;
        final String alertTag = "ALERT_CAN_NOT_OPEN_COOPERATION_APP_TAG";

        // Preference mode 6 bypasses normal navigation. A back transition only clears
        // ScreenRouter's history, while any other flags show the cannot-open alert once under its
        // tag; both return true without switching fragments. onBackKey passes flags 2 and the
        // preview paths pass 1, and ViewUtil.isBackTransition decides which counts as back.
        if (AppPrefsStore.getInstance().mode == 6) {
            if (ViewUtil.isBackTransition(flags)) {
                ScreenRouter.instance.clearHistory();
            } else {
                fm = ScreenRouter.instance.getFragmentManager();
                if (fm != null && fm.findFragmentByTag(alertTag) == null) {
                    CNDEAlertDialog.newInstance(new CooperationAppListener(),
                            getString(R.string.ms_CanNotOpenCooperationApp),
                            AppContextHolder.context.getString(R.string.gl_Ok),
                            null).addFragmentAllowingStateLoss(fm, alertTag);
                }
            }
            return true;
        }
        // For the preview screen, previewEnabled is refreshed from PreviewSettings just before
        // switching, so the next screen reads the current setting.
        if (ScreenType.SCN007_PREVIEW_SCAN.equals(screen)) {
            AppContextHolder.previewEnabled = PreviewSettings.isPreviewEnabled();
        }

        return switchFragment(screen);
    }

    /**
     * Dismiss handler for the alert switchScreen shows in mode 6. For that alert's tag it clears
     * the AppPrefsStore preferences and goes straight to the top screen through switchFragment,
     * skipping the mode check. For every tag, null included, the initialized latch is released.
     */
    public class CooperationAppListener
            extends BaseDialogListener
            implements CNDEAlertDialog.DialogListener {

        @Override
        public void onDialogDismissed(final String tag, final int which) {
            if (tag == null) {
                initialized = false;
                return;
            }
            if (tag.equals("ALERT_CAN_NOT_OPEN_COOPERATION_APP_TAG")) {
                AppPrefsStore.getInstance().clear();
                switchFragment(ScreenType.TOP001_TOP);
            }
            initialized = false;
        }

        @Override
        public void onDialogShown(final String tag, final AlertDialog dialog) {
            // 何もしない
        }
    }

}
