/*
 * Base Fragment that logs each lifecycle callback, tracks the foreground state between onResume
 * and onPause, and holds the host's ActivityListener from onAttach until onDestroyView. Navigation
 * and finish both call beforeSwitchFragment first, so a subclass returning false there blocks
 * them, while the base version marks mSwitchFragmentFlag. Helpers dismiss dialogs through
 * MainActivity's FragmentManager, copy intents together with their four job parcels, read and
 * write those parcels with default fallbacks, find a printer by MAC address, and check Wi-Fi
 * Direct permissions by API level. Click, key, Wi-Fi and permission hooks are empty here.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.base;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import app.webarchive.PrintJobInfo;
import app.webarchive.BooleanParcel;
import app.webarchive.UriListParcelable;
import app.webarchive.JobOptions;

import app.printer.discovery2.PrinterDeviceInfo;

import printer.Printer;

import listener.ActivityListener;

import viewtree.ViewTreeUtil;

import l7.ScreenRouter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Future;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

/**
 * 各Fragmentの親クラス.
 */
public class BaseFragment extends Fragment implements KeyWifiListener {

    /**
     * Activityとの連携を取るためのインターフェース.
     */
    protected ActivityListener mActivityListener = null;

    /** クリックの重複チェックフラグ. */
    protected boolean mClickedFlg = false;

    /** チェック結果を取得するFuture. */
    protected Future<?> mCheckTextFuture = null;

    /** フォアグラウンド状態か否かを記憶するフラグ */
    protected boolean mForeground = true;

    /** 初回のテキストチェックを判断するFlag. */
    private boolean mIsFirstTextCheck = true;

    /** Fragment切り替え発生フラグ.*/
    private boolean mSwitchFragmentFlag = false;

    /** Fragment切り替え発生フラグのGetter. */
    public boolean getSwitchFragmentFlag() {
        // Set to true by beforeSwitchFragment and never cleared anywhere in this class.
        return mSwitchFragmentFlag;
    }

    /**
     * 画面のタイトル(TextView先頭)を取得する.
     * @return 取得した文字列
     */
    private String getTitle() {
        // Takes the first TextView that ViewTreeUtil.collectTextViews puts in the list, or the
        // root itself when it is a TextView. Returns null when there is no view, no TextView or no
        // text.
        TextView tv = null;
        final View v = getView();
        if (v != null) {
            if (v instanceof ViewGroup) {
                final ArrayList<TextView> list = new ArrayList<>();
                ViewTreeUtil.collectTextViews((ViewGroup) v, list);
                if (list.size() > 0) {
                    tv = list.get(0);
                }
            } else if (v instanceof TextView) {
                tv = (TextView) v;
            }
        }
        if (tv != null && tv.getText() != null) {
            return tv.getText().toString();
        } else {
            return null;
        }
    }

    /**
     * 初回のテキストチェックか否かを取得する.
     * @return isFirstTextCheck 初回のテキストチェックか否か
     */
    private boolean isFirstTextCheck() {
        return mIsFirstTextCheck;
    }

    /**
     * 初回のテキストチェックか否かを設定する.
     * @param isFirst 初回のテキストチェックか否か
     */
    private void setFirstTextCheck(final boolean isFirst) {
        this.mIsFirstTextCheck = isFirst;
    }

    /**
     * ライフサイクルのログを出力する.
     * @param savedInstanceState 前回破棄時の画面の状態
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outObjectMethod(3, this,
                "[Lifecycle]onActivityCreated");
    }

    /**
     * ライフサイクルのログを出力し、ActivityListenerを取得する.
     * @param activity Context
     */
    @Override
    public void onAttach(@NonNull final Context activity) {
        super.onAttach(activity);
        CNMLACmnLog.outObjectMethod(3, this,
                "[Lifecycle]onAttach");
        // The listener comes from getActivity(), not from the context argument; if the activity
        // does not implement ActivityListener, the field keeps its previous value.
        final FragmentActivity lActivity = getActivity();
        if (lActivity instanceof ActivityListener) {
            mActivityListener = (ActivityListener) lActivity;
        }
    }

    /**
     * ライフサイクルのログを出力する.
     * @param savedInstanceState 前回破棄時の状態
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CNMLACmnLog.outObjectMethod(3, this,
                "[Lifecycle]onCreate");
    }

    /**
     * ライフサイクルのログを出力する.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        CNMLACmnLog.outObjectMethod(3, this,
                "[Lifecycle]onDestroy");
    }

    /**
     * ライフサイクルのログを出力する.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CNMLACmnLog.outObjectMethod(3, this,
                "[Lifecycle]onDestroyView");

        // ActivityListener破棄
        mActivityListener = null;
    }

    /**
     * ライフサイクルのログを出力する.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        CNMLACmnLog.outObjectMethod(3, this,
                "[Lifecycle]onDetach");
    }

    @Override
    public void onPause() {
        super.onPause();
        CNMLACmnLog.outObjectMethod(3, this,
                "[Lifecycle]onPause");
        // Stays false from here until the next onResume sets it back to true.
        mForeground = false;
    }

    /**
     * onResumeの処理.
     * <ul>
     * <li>フォアグラウンド状態の設定</li>
     * <li>デバイスの向きの取得</li>
     * </ul>
     */
    @Override
    public void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(3, this,
                "[Lifecycle]onResume");

        // フォアグラウンド状態の設定
        mForeground = true;

        // デバイスの向きを取得
        final int orientation = MyApplication.getAppContext().getResources()
                .getConfiguration().orientation;
    }

    /**
     * ライフサイクルのログを出力する.
     * @param outState 現在の状態を保持するBundle
     */
    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        CNMLACmnLog.outObjectMethod(3, this,
                "[Lifecycle]onSaveInstanceState");
    }

    /**
     * ライフサイクルのログを出力する.
     */
    @Override
    public void onStart() {
        super.onStart();
        CNMLACmnLog.outObjectMethod(3, this,
                "[Lifecycle]onStart");
    }

    /**
     * ライフサイクルのログを出力する.
     */
    @Override
    public void onStop() {
        super.onStop();
        CNMLACmnLog.outObjectMethod(3, this,
                "[Lifecycle]onStop");
    }

    /**
     * クリックなど、タップイベントを一括処理.
     * @param v ボタンが押されたView
     */
    public void onClickView(final View v) {

        // Only forwards to onClick, which is empty in this class.
        onClick(v);
    }

    public void onClick(final View v) {
    }

    /**
     * 長押しを一括処理.
     * @param v 長押しされたView
     */
    public void onLongClickView(final View v) {

    }

    /**
     * WiFi状態の変化を検知.
     * @param isEnable ステータスWiFi状態
     */
    @Override
    public void onWifiStateChanged(final boolean isEnable) {
    }

    /**
     * BSSID変化を検知.
     */
    @Override
    public void onBssidChanged() {
    }

    /**
     * Fragment切り替えの前処理.
     * @return true:切り替え可能
     */
    public boolean beforeSwitchFragment() {
        // The base version always allows the switch. switchFragment and finish both call it first,
        // so the flag is set even when no switch follows.
        mSwitchFragmentFlag = true;
        return true;
    }

    /**
     * Fragmentの種類を取得します.
     * @return Fragmentの種類 ScreenId
     */
    public ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.DUMMY_VIEW;
    }

    /**
     * Fragmentの切り替え.
     * @param screenId 画面識別のためのID
     * @return true:成功
     */
    public boolean switchFragment(@Nullable final ScreenRouter.ScreenType screenId) {
        if (beforeSwitchFragment()) {
            // Passes the current activity to ScreenRouter.NAVI; this overload sends no tag and no
            // data.
            return ScreenRouter.NAVI.switchFragment(getActivity(), screenId, null, null);
        } else {
            return false;
        }
    }

    /**
     * Fragmentの切り替え.
     * @param screenId 画面識別のためのID
     * @param tag タグ
     * @param data 受け渡しデータ
     * @return true:成功
     */
    public boolean switchFragment(@Nullable final ScreenRouter.ScreenType screenId,
                                  @Nullable final String tag,
                                  @Nullable final Parcelable data) {
        if (beforeSwitchFragment()) {
            return ScreenRouter.NAVI.switchFragment(getActivity(), screenId, tag, data);
        } else {
            return false;
        }
    }

    /**
     * Returns true whenever a DialogFragment has this tag, even if its dialog is null and nothing
     * is dismissed. Returns false when the host is not MainActivity, when no fragment has the tag,
     * or when that fragment is not a DialogFragment.
     */
    public boolean dismissDialogFragment(@NonNull final String tag) {
        final FragmentManager fm = getActivityFragmentManager();
        if (fm != null) {
            final Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment instanceof DialogFragment) {
                final Dialog dialog = ((DialogFragment) fragment).getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Activityを終了する.
     */
    public void finish() {
        // beforeSwitchFragment runs before the null check, so the flag is set even when no
        // activity is attached.
        if (beforeSwitchFragment() && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Nullable
    public FragmentManager getActivityFragmentManager() {
        final FragmentActivity fa = getActivity();
        // Only a MainActivity host gives a manager; any other host gives null, which makes
        // dismissDialogFragment return false.
        if (fa instanceof MainActivity) {
            return ((MainActivity) fa).getSupportFragmentManager();
        } else {
            return null;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public boolean isClosedWifiInterrupt() {
        return true;
    }

    @Override
    public boolean onBackKey() {
        return false;
    }

    @Override
    public void onMenuKey() {
    }

    public boolean getClickedFlg() {
        return mClickedFlg;
    }

    public void setClickedFlg(final boolean clicked) {
        this.mClickedFlg = clicked;
    }


    public Intent createCopyIntent(@NonNull final Intent org) {

        // Only the action, categories, type and extras are carried over to the new intent.
        final Intent intent = new Intent();
        intent.setAction(org.getAction());
        final Set<String> categories = org.getCategories();
        if (categories != null) {
            for (final String cat : categories) {
                intent.addCategory(cat);
            }
        }
        intent.setType(org.getType());

        final Bundle extras = org.getExtras();
        if (extras != null) {
            // The Bundle copy holds the same objects as the original, so each of the four known
            // parcels is replaced with one built by its class's copy constructor. A key whose
            // value has another type keeps the shared object.
            final Bundle newextras = new Bundle(extras);
            final Parcelable printParceble = org.getParcelableExtra("params.PRINT");
            if (printParceble instanceof PrintJobInfo) {
                newextras.putParcelable("params.PRINT",
                        new PrintJobInfo(((PrintJobInfo) printParceble)));
            }
            final Parcelable scanParceble = org.getParcelableExtra("params.SCAN");
            if (scanParceble instanceof BooleanParcel) {
                newextras.putParcelable("params.SCAN",
                        new BooleanParcel(((BooleanParcel) scanParceble)));
            }
            final Parcelable viewerParceble = org.getParcelableExtra("params.VIEWER");
            if (viewerParceble instanceof UriListParcelable) {
                newextras.putParcelable("params.VIEWER",
                        new UriListParcelable(((UriListParcelable) viewerParceble)));
            }
            final Parcelable miscParceble = org.getParcelableExtra("params.MISC");
            if (miscParceble instanceof JobOptions) {
                newextras.putParcelable("params.MISC",
                        new JobOptions(((JobOptions) miscParceble)));
            }
            intent.putExtras(newextras);
        }
        return intent;
    }

    @Nullable
    public PrinterDeviceInfo getMatchedEPPrinter(@Nullable final String macAddress) {
        // A null address gives null. Printers are scanned in iteration order, and the first MAC
        // match ends the search: it is returned if it is a PrinterDeviceInfo, otherwise null, even
        // if a later printer matches. The host must be a MainActivity or the cast throws.
        if (macAddress != null) {
            final MainActivity activity = (MainActivity) requireActivity();
            final Iterator<?> iterator = activity.printerRegistrar.getPrinterManager().getPrinters().iterator();
            while (iterator.hasNext()) {
                final Printer printer = (Printer) iterator.next();
                if (printer.getMacAddress().equals(macAddress)) {
                    if (printer instanceof PrinterDeviceInfo) {
                        return (PrinterDeviceInfo) printer;
                    }
                    break;
                }
            }
        }
        return null;
    }

    @NonNull
    public PrintJobInfo getPrintIntentExtras(@NonNull final Intent intent) {

        // A missing extra or one of another type yields a fresh PrintJobInfo, never null. Changes
        // to that object reach the intent only after putPrintIntentExtras.
        final Parcelable parceble = intent.getParcelableExtra("params.PRINT");
        if (parceble instanceof PrintJobInfo) {
            return (PrintJobInfo) parceble;
        }

        return new PrintJobInfo();
    }

    public void putPrintIntentExtras(@NonNull final Intent intent,
                                     @NonNull final PrintJobInfo parcel) {

        // Writes under the same key that getPrintIntentExtras and createCopyIntent read.
        intent.putExtra("params.PRINT", parcel);
    }

    @NonNull
    public BooleanParcel getScanIntentExtras(@NonNull final Intent intent) {

        // Same fallback as the print extras: a fresh BooleanParcel replaces a missing or mistyped
        // value.
        final Parcelable parceble = intent.getParcelableExtra("params.SCAN");
        if (parceble instanceof BooleanParcel) {
            return (BooleanParcel) parceble;
        }

        return new BooleanParcel();
    }

    public void putScanIntentExtras(@NonNull final Intent intent,
                                    @NonNull final BooleanParcel parcel) {

        intent.putExtra("params.SCAN", parcel);
    }

    @NonNull
    public UriListParcelable getViewerIntentExtras(@NonNull final Intent intent) {

        // A fresh UriListParcelable replaces a missing or mistyped viewer extra.
        final Parcelable parceble = intent.getParcelableExtra("params.VIEWER");
        if (parceble instanceof UriListParcelable) {
            return (UriListParcelable) parceble;
        }

        return new UriListParcelable();
    }

    public void putViewerIntentExtras(@NonNull final Intent intent,
                                      @NonNull final UriListParcelable parcel) {

        intent.putExtra("params.VIEWER", parcel);
    }

    @NonNull
    public JobOptions getMiscIntentExtras(@NonNull final Intent intent) {

        // A fresh JobOptions replaces a missing or mistyped extra under the misc key.
        final Parcelable parceble = intent.getParcelableExtra("params.MISC");
        if (parceble instanceof JobOptions) {
            return (JobOptions) parceble;
        }

        return new JobOptions();
    }

    public void putMiscIntentExtras(@NonNull final Intent intent,
                                    @NonNull final JobOptions parcel) {

        intent.putExtra("params.MISC", parcel);
    }

    public boolean isAllowedWiFiDirectPermissions() {

        // Below API 29 this returns true without checking. On 33 and above only
        // NEARBY_WIFI_DEVICES counts, and on 29 to 32 both location permissions are needed.
        // Example: API 31 with only coarse location granted gives false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (isAllowedPermission(Manifest.permission.NEARBY_WIFI_DEVICES)) {
                return true;
            }
        } else {
            if (isAllowedPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    && isAllowedPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                return true;
            }
        }

        return false;
    }

    public boolean isAllowedPermission(@NonNull final String permission) {

        // Checks against the host activity; only PERMISSION_GRANTED gives true.
        return ContextCompat.checkSelfPermission(getActivity(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void notAllowedPermission() {

    }

    public void allowedPermission(final int requestCode) {

    }
}
