/*
 * Shows an informational screen with a back title bar, an image, a "don't show again" checkbox and
 * an OK button, and decides where to go next. Back always heads to the top screen. OK optionally
 * saves the checkbox preference, then either jumps straight to SCN024 or asks the default device
 * for its MEAP applet status through an AdditionalUpdater and picks SCN004, SCN024 or SCN025 from
 * the answer. The inherited mClickedFlg acts as a busy latch shared by onClick, onBackKey and both
 * dialog callbacks, while pendingRequest links the running request to onDestroy. switchScreen
 * funnels every transition and handles cooperationMode 6 specially.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.scan.meap;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEAlertDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseFragment;

import util.ViewUtil;

import java.util.ArrayList;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import j8.AppContextHolder;
import dialoglistener.BaseDialogListener;
import l7.ScreenRouter;
import prefs.AppPrefsStore;
import v6.PrefValueStore;
import d6.UpdaterFactory;
import function.FunctionType;
import m4.AdditionalUpdater;

/**
 * Implements OnClickListener so the title bar and the OK frame share one onClick handler that
 * tells them apart by view id.
 */
public class CNDEWebDAVNotInstallFragment extends CNDEBaseFragment
        implements View.OnClickListener {

    /** タイトルレイアウト */
    public LinearLayout titleLayout;

    /** タイトルアイコン */
    public ImageView titleIcon;

    /** 画像ビュー */
    public ImageView infoImage;

    /** フラグ */
    public boolean dontShowAgain = false;

    /** チェックボックス */
    public CheckBox displayCheckBox;

    /** OKボタンイメージ */
    public ImageView okButtonImage;

    /**
     * 待ち受け中のリクエストを記録する
     */
    public AdditionalUpdater pendingRequest = null;

    /**
     * スレッドをまたいだタスクを実行するためのハンドラ
     */
    @NonNull
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * {@inheritDoc}
     */
    @Override
    public ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.SCN023_MEAP_NOT_INSTALL;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // XMLからViewを生成
        return inflater.inflate(
                R.layout.scn023_meap_not_install,
                container,
                false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Views are looked up through the activity, not the fragment's own view, so this relies on
        // the inflated layout already being attached; the base call runs first.
        super.onActivityCreated(savedInstanceState);

        // 各ビューを初期化
        titleLayout = getActivity().findViewById(R.id.scn023_linear_title);
        titleIcon = getActivity().findViewById(R.id.scn023_img_title);
        infoImage = getActivity().findViewById(R.id.scn023_img_info);
        displayCheckBox = getActivity().findViewById(R.id.scn023_check_disp);
        okButtonImage = getActivity().findViewById(R.id.scn023_img_btnOK);

        // The click listener goes on the frame around the OK image, so onClick checks the frame's
        // id, not the image's.
        FrameLayout okButtonFrame = getActivity().findViewById(R.id.scn023_frame_btnOK);

        // 各ビューにイメージをセット
        // 戻るアイコンイメージをセット
        ViewUtil.setImageResource(titleIcon, R.drawable.ic_common_navibtn_back);

        ViewUtil.setImageResource(infoImage, R.drawable.img_meap_appicon);
        // ボタンイメージをセット
        ViewUtil.setBackgroundResource(okButtonImage, R.drawable.d_common_selector_footer_btn);

        titleLayout.setOnClickListener(this);
        okButtonFrame.setOnClickListener(this);

        // The checkbox only mirrors its state into dontShowAgain; nothing is saved until OK is
        // tapped, so ticking it and then leaving by back stores nothing.
        displayCheckBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        dontShowAgain = isChecked;
                    }
                });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {

        // Double-tap latch: the first click sets mClickedFlg and later clicks are dropped until
        // some path resets it (unknown view, null device, unknown status, or a dialog dismissal).
        if (mClickedFlg) {
            return;
        } else {
            mClickedFlg = true;
        }

        if (v.getId() == R.id.scn023_linear_title) {
            // トップ画面へ遷移
            switchScreen(ScreenRouter.ScreenType.TOP001_TOP, 2);

        } else if (v.getId() == R.id.scn023_frame_btnOK) {
            // A ticked box stores the string "1" under "webdavnoninst"; an unticked box leaves any
            // earlier value untouched.
            if (dontShowAgain) {
                // チェック状態を保存
                PrefValueStore.setValue("webdavnoninst", "1");
            }

            // With skipDeviceCheck set and an activity listener present, no device query is made
            // and the screen goes straight to SCN024.
            if (AppContextHolder.skipDeviceCheck && mActivityListener != null) {
                switchScreen(ScreenRouter.ScreenType.SCN024_MEAP_NOT_ENSURE, 1);

            } else {
                // デバイスのMEAPアプレット状態を取得し、結果に応じて遷移する
                AdditionalUpdater.DeviceCallback callback =
                        new AdditionalUpdater.DeviceCallback() {
                            @Override
                            public void onDeviceResult(
                                    AdditionalUpdater updater,
                                    final CNMLDevice device, // 取得したデバイスのインスタンス
                                    // 通信結果
                                    final int result,
                                    int additional) {

                                // 待ち受けリクエストを破棄
                                pendingRequest.callback = this;
                                // Clearing pendingRequest here means onDestroy will not try to
                                // cancel a request that has already answered.
                                pendingRequest = null;

                                // With no device only the latch is released; no dialog or screen
                                // change follows, so the user can tap OK again.
                                if (device == null) {
                                    // デバイスが取得できない場合
                                    mClickedFlg = false;
                                    return;
                                }
                                // The status is read on the callback's thread and captured as a
                                // final value for the posted runnable.
                                final String status = device.getMeapAppletStatusType();

                                // Screen switches and dialogs are posted to mainHandler so they
                                // run on the main looper whichever thread delivered the result.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A nonzero result takes priority over the status: result
                                        // 1 with status "0" shows the connection error, not
                                        // SCN004, and the latch stays set until that dialog is
                                        // dismissed.
                                        if (result != 0) {
                                            // 接続失敗時
                                            showConnectionError(R.string.ms_DeviceStatus_NoConnection);
                                        } else if ("0".equals(status)) {
                                            switchScreen(ScreenRouter.ScreenType.SCN004_WEBDAV, 1);
                                        } else if ("1".equals(status)) {
                                            switchScreen(ScreenRouter.ScreenType.SCN024_MEAP_NOT_ENSURE, 1);
                                        } else if ("2".equals(status)) {
                                            switchScreen(ScreenRouter.ScreenType.SCN025_WEBDAV_MEAP, 1);
                                        } else {
                                            // Any other status, null included, is only logged and
                                            // releases the latch, leaving the user on this screen.
                                            CNMLACmnLog.outObjectInfo(2, this,
                                                    "onActivityCreated", "unidentified MEAP Status.");
                                            mClickedFlg = false;
                                        }
                                    }
                                });
                            }
                        };

                // The request targets whichever device CNMLDeviceManager reports as default at the
                // moment of the tap.
                CNMLDevice cnmlDevice = CNMLDeviceManager.getDefaultDevice();
                // リクエストのオプション
                ArrayList options = new ArrayList<>(1);
                AdditionalUpdater updater =
                        UpdaterFactory.createUpdater(options, FunctionType.SCAN,
                                cnmlDevice, options);
                // The updater is recorded before start so that onDestroy can cancel it while it is
                // still in flight.
                pendingRequest = updater;
                // コールバックの登録
                updater.callback = callback;
                getActivity();
                // 取得開始
                if (updater.start() != 0) {
                    // A nonzero return from start shows the error dialog on the current thread and
                    // drops the reference, so onDestroy has nothing to cancel.
                    showConnectionError(R.string.ms_DeviceStatus_NoConnection);
                    pendingRequest = null;
                }
            }

        } else {
            // Clicks on any other view release the latch at once.
            mClickedFlg = false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only a request from onClick that has not answered yet is still held here; answered or
        // failed-to-start requests already cleared the field.
        AdditionalUpdater pending = this.pendingRequest;
        if (pending != null) {
            pending.cancel();
            pendingRequest = null;
        }

        // 各ビューのイメージをクリア
        ViewUtil.releaseImage(titleIcon);
        // Images are released before the fields are nulled; titleLayout and displayCheckBox keep
        // their references.
        ViewUtil.releaseImage(infoImage);
        ViewUtil.releaseImage(okButtonImage);

        titleIcon = null;
        infoImage = null;
        okButtonImage = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onBackKey() {

        // Back shares the latch with onClick; while busy it returns true, consuming the key
        // without acting.
        if (mClickedFlg) {
            return true;
        } else {
            mClickedFlg = true;
        }

        // Back uses the same destination and transition type 2 as tapping the title bar.
        return switchScreen(ScreenRouter.ScreenType.TOP001_TOP, 2);
    }

    /**
     * 画面遷移処理
     *
     * @param screenType 遷移先画面タイプ
     * @param tran       アニメーションタイプ
     */
    public final boolean switchScreen(
            ScreenRouter.ScreenType screenType,
            int tran) {
        boolean result;
        // The three destinations of the OK flow always switch normally, whatever cooperationMode
        // is.
        if (ScreenRouter.ScreenType.SCN004_WEBDAV.equals(screenType) ||
                ScreenRouter.ScreenType.SCN024_MEAP_NOT_ENSURE.equals(screenType) ||
                ScreenRouter.ScreenType.SCN025_WEBDAV_MEAP.equals(screenType)) {

            // 通常通り遷移
            result = switchFragment(screenType);

        } else {
            // When cooperationMode is 6, any other destination never switches fragment. A back
            // transition opens the cooperation app, anything else shows an alert, and true is
            // returned in both cases.
            if (6 == AppPrefsStore.getInstance().cooperationMode) {
                // Whether tran counts as a back transition is decided by
                // ViewUtil.isBackTransition; this class passes 2 for every top-screen move.
                if (ViewUtil.isBackTransition(tran)) {
                    ScreenRouter.appState.openCooperationApp();
                } else {
                    // 連携先アプリを開けない旨のアラートを表示
                    FragmentManager fragmentManager = ScreenRouter.appState.getFragmentManager();
                    // The tag lookup avoids stacking a second copy of the alert; with no fragment
                    // manager nothing is shown, yet true is still returned.
                    if ((fragmentManager != null) &&
                            (fragmentManager.findFragmentByTag(ALERT_CAN_NOT_OPEN_COOPERATION_APP_TAG) == null)) {
                        CNDEAlertDialog.newInstance(new CooperationAppAlertCallback(),
                                getString(R.string.ms_CanNotOpenCooperationApp),
                                AppContextHolder.appContext.getString(R.string.gl_Ok),
                                null)
                                .addFragmentAllowingStateLoss(fragmentManager, ALERT_CAN_NOT_OPEN_COOPERATION_APP_TAG);
                    }
                }
                // true(処理済み)にセットして返す
                result = true;
            } else {
                // 通常通り遷移
                result = switchFragment(screenType);
            }
        }
        // Holds switchFragment's outcome, or true when the cooperationMode 6 branch handled the
        // request.
        return result;
    }

    /**
     * 接続エラー/取得エラー発生時に表示するアラートダイアログ
     * OKタップでトップ画面に遷移
     */
    public final void showConnectionError(int mesId) {
        // The dialog is skipped if there is no fragment manager or one with SCN023_ALERT_001_TAG
        // is already showing; in that case the latch set by the caller stays set.
        final FragmentManager fragmentManager = ScreenRouter.appState.getFragmentManager();
        if ((fragmentManager != null) &&
                (fragmentManager.findFragmentByTag(SCN023_ALERT_001_TAG) == null)) {
            // Dismissing this dialog is what leads to the top screen and releases the latch, via
            // ReturnToTopAlertCallback.
            CNDEAlertDialog.newInstanceById(
                    new ReturnToTopAlertCallback(), mesId, R.string.gl_Ok, 0, true)
                    .addFragmentAllowingStateLoss(fragmentManager, SCN023_ALERT_001_TAG);
        }
    }

    /****************************************************************************
     * ALERT ダイアログ
     ****************************************************************************/
    private static final String SCN023_ALERT_001_TAG = "SCN023_ALERT_001_TAG";

    /**
     * Used for the connection error dialog: any dismissal, whatever the button, goes to the top
     * through switchScreen, so the cooperationMode 6 rule still applies there.
     */
    public class ReturnToTopAlertCallback extends BaseDialogListener implements CNDEAlertDialog.DialogListener {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
            // 処理なし
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onDialogDismissed(String tag, int which) {
            switchScreen(ScreenRouter.ScreenType.TOP001_TOP, 2);
            // The latch is released after the transition request, so a tap arriving during the
            // switch is still ignored.
            mClickedFlg = false;
        }
    }

    /****************************************************************************
     * CooperationAppAlertCallback
     ****************************************************************************/
    private static final String ALERT_CAN_NOT_OPEN_COOPERATION_APP_TAG = "ALERT_CAN_NOT_OPEN_COOPERATION_APP_TAG";

    /**
     * 連携先アプリ起動エラー時に表示するアラートダイアログのコールバック
     * OKタップでトップ画面に遷移する。
     */
    public class CooperationAppAlertCallback extends BaseDialogListener implements CNDEAlertDialog.DialogListener {
        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
            // 処理なし
        }

        @Override
        public void onDialogDismissed(String tag, int which) {
            // A null tag only releases the latch, with no clearing and no transition.
            if (tag == null) {
                mClickedFlg = false;
                return;
            }
            // Only the cooperation alert's own tag triggers the clear and the move to the top;
            // other tags just release the latch.
            if (tag.equals(ALERT_CAN_NOT_OPEN_COOPERATION_APP_TAG)) {
                AppPrefsStore prefsStore = AppPrefsStore.getInstance();
                // Stored preferences are cleared before going to the top. switchFragment is called
                // directly, so the cooperationMode check in switchScreen does not apply here.
                prefsStore.clear();

                switchFragment(ScreenRouter.ScreenType.TOP001_TOP);
            }
            mClickedFlg = false;
        }
    }
}
