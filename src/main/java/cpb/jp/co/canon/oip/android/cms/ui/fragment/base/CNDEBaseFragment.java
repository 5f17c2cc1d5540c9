/*
 * Base class for the app's screen fragments, holding shared behaviour and no-op hooks that
 * subclasses override for clicks, keys, permission results, NFC results and radio state changes.
 * Screen changes and finishing go through beforeSwitchFragment, which records that a switch was
 * requested; navigation itself goes through ScreenRouter. Runtime permission requests may first
 * show a rationale dialog, and denials produce a toast chosen by request code before
 * notAllowedPermission runs. An NFC touch opens an operation list or an alert, and the inner
 * listener classes finish that flow. The shared mClickedFlg is set while a dialog from this class
 * is showing and is cleared by those listeners when it closes. Lifecycle methods log each step,
 * start a one-time title text check on the first pause and cancel it on destroy.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEAlertDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEListDialog;
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import helper.LocationHelper;
import util.ViewUtil;
import device.PrinterDevice;
import device.session.RemotePrinter;
import toast.ToastUtil;
import j8.AppContextHolder;
import register.RegisterResult;
import dialoglistener.BaseDialogListener;
import l7.ScreenRouter;
import listener.ActivityListener;
import event.FragmentEventListener;
import cooperation.CooperationState;
import viewtree.ViewTreeUtil;
import textcheck.TextCheckOperation;
import analytics.AnalyticsLogger;
import prefs.AppPrefsStore;
import v6.PrefValueStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import app.webarchive.BooleanParcel;
import app.webarchive.UriListParcelable;
import app.webarchive.JobOptions;
import app.webarchive.PrintJobInfo;

/**
 * The base class of each fragment<br>
 */
public class CNDEBaseFragment extends Fragment implements FragmentEventListener {
    
    /**
     * 次の処理指定:プリンタ.
     */
    private static final int NEXT_OPERATION_INDEX_PRINTER = 0;
    
    /**
     * 次の処理指定:リモートUI.
     */
    private static final int NEXT_OPERATION_INDEX_REMOTE_UI = 1;
    
    /**
     * フラグメント遷移関連<br>
     * アクティビティリスナ.
     */
    public ActivityListener mActivityListener = null;
    
    /**
     * クリックフラグ.<br>
     * trueになっている間は、ダイアログ表示などを含むクリックによる処理を行わない
     */
    public boolean mClickedFlg = false;
    
    /**
     * タイトルの文字列検索処理.
     */
    public Future<?> mCheckTextFuture = null;
    
    /** 前面にあるかどうか. */
    public boolean mForeground = true;
    
    /** 初回文字列検索施行有無. */
    private boolean mIsFirstTextCheck = true;
    
    /** NFCタッチ時の選択対象デバイス. */
    @Nullable
    private PrinterDevice mNfcTargetDevice = null;
    
    /**
     * 画面遷移前処理が呼ばれたかどうか.
     */
    private boolean mSwitchFragmentFlag = false;
    
    /**
     * 通知：クリックイベント.<br>
     *
     * @param v View
     */
    public void onClick(final View v) {
        // Do nothing.
    }
    
    /**
     * 通知：クリックイベント.<br>
     *
     * @param v View
     */
    public void onClickView(final View v) {
        // Subclasses that override only onClick still receive clicks delivered through
        // onClickView.
        onClick(v);
    }
    
    /**
     * 通知：長押しイベント.<br>
     *
     * @param v View
     */
    public void onLongClickView(final View v) {
        // override methods
    }
    
    /**
     * 通知：バックキーのタッチイベント（Input key）.<br>
     *
     * @return キーイベント透過:true,キーイベント無効:false
     */
    @Override
    public boolean onBackKey() {
        // override methods
        return false;
    }
    
    /**
     * 通知：メニューキーのタッチイベント（Input key）.<br>
     */
    @Override
    public void onMenuKey() {
        // override methods
    }

    /**
     * 通知：許可を得ている場合.<br>
     *
     * @param requestCode リクエストコード
     */
    public void allowedPermission(final int requestCode) {
        // override methods
    }
    
    /**
     * 通知：許可を得られなかった場合.<br>
     */
    public void notAllowedPermission() {
        // override methods
    }
    
    /**
     * Get fragment type.
     */
    public ScreenRouter.ScreenType getFragmentType() {
        // Dummy
        return ScreenRouter.ScreenType.DUMMY_VIEW;
    }
    
    /**
     * Gets whether to stop processing NFC touches.
     *
     * @return True: Stop processing, False: Do not stop.
     */
    public boolean isStopNfcProcessing() {
        // The default never stops NFC handling; a screen that must ignore touches overrides this
        // to return true.
        return false;
    }
    
    /**
     * パーミッション許可済判定.<br>
     *
     * @param perm パーミッション
     * @return true:対象のパーミッションが許可されている, false:対象のパーミッションが許可されていない
     */
    public boolean isAllowedPermission(@NonNull final String perm) {
        // getActivity() is the context for the check, so call this only while the fragment is
        // attached to an activity.
        return (ContextCompat.checkSelfPermission(getActivity(), perm)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * The default returns true, and the annotation limits callers to Android 10 (API Q) and later;
     * subclasses supply their own answer.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public boolean isClosedWifiInterrupt() {
        return true; // override
    }

    /**
     * 終了イベント.
     */
    public void finish() {
        // beforeSwitchFragment runs first, so the switch flag is set even when no activity is
        // attached; the activity is finished only when that call returns true and the fragment is
        // attached.
        if (beforeSwitchFragment() && getActivity() != null) {
            getActivity().finish();
        }
    }
    
    /**
     * 指定タグのダイアログを閉じる.
     *
     * @param tag ダイアログのタグ
     * @return true:対象のダイアログが存在した, false:存在しない
     */
    public boolean dismissDialogFragment(@NonNull final String tag) {
        // The dialog is looked up through the router's shared fragment manager, not this
        // fragment's child manager, so a dialog added under the tag by any screen is found.
        FragmentManager mng = ScreenRouter.instance.getFragmentManager();
        if (null != mng) {
            Fragment fragment = mng.findFragmentByTag(tag);
            // A DialogFragment under the tag yields true even if its Dialog is null and nothing is
            // dismissed; a fragment of another type under the tag yields false.
            if (fragment instanceof DialogFragment) {
                Dialog dialog = ((DialogFragment) fragment).getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }
                return true;
            }
        }
        return false;
    }
    
    /**
     * 各種Extras取得.
     * <br>
     *
     * @param  intent
     * @return 各種Extras
     */
    @NonNull
    public JobOptions getMiscIntentExtras(@NonNull final Intent intent) {
        // A missing extra, or one of another type, gives a fresh default JobOptions, so callers
        // always get an object and never null.
        Parcelable params = intent.getParcelableExtra("params.MISC");
        if (!(params instanceof JobOptions)) {
            return new JobOptions();
        }
        return (JobOptions) params;
    }
    
    /**
     * 各種Extras取得.
     * <br>
     *
     * @param  intent
     * @return 各種Extras
     */
    @NonNull
    public PrintJobInfo getPrintIntentExtras(@NonNull final Intent intent) {
        // Same fallback as the misc extras: anything that is not a PrintJobInfo under params.PRINT
        // becomes a new default instance.
        Parcelable params = intent.getParcelableExtra("params.PRINT");
        if (!(params instanceof PrintJobInfo)) {
            return new PrintJobInfo();
        }
        return (PrintJobInfo) params;
    }
    
    /**
     * 各種Extras取得.
     * <br>
     *
     * @param  intent
     * @return 各種Extras
     */
    @NonNull
    public BooleanParcel getScanIntentExtras(@NonNull final Intent intent) {
        // Scan options are read from params.SCAN and fall back to a new BooleanParcel when absent
        // or of the wrong type.
        Parcelable params = intent.getParcelableExtra("params.SCAN");
        if (!(params instanceof BooleanParcel)) {
            return new BooleanParcel();
        }
        return (BooleanParcel) params;
    }
    
    /**
     * 各種Extras取得.
     * <br>
     *
     * @param  intent
     * @return 各種Extras
     */
    @NonNull
    public UriListParcelable getViewerIntentExtras(@NonNull final Intent intent) {
        // Viewer URIs come from params.VIEWER; a missing or mistyped value becomes an empty
        // default UriListParcelable.
        Parcelable params = intent.getParcelableExtra("params.VIEWER");
        if (!(params instanceof UriListParcelable)) {
            return new UriListParcelable();
        }
        return (UriListParcelable) params;
    }
    
    
    /**
     * 各種Extras設定.
     * <br>
     *
     * @param  params Extras
     */
    public void putMiscIntentExtras(@NonNull final Intent intent,
                                    @NonNull final JobOptions params) {
        // The key must match the one getMiscIntentExtras and createCopyIntent read; changing only
        // one side breaks the round trip.
        intent.putExtra("params.MISC", params);
    }
    
    /**
     * 各種Extras設定.
     * <br>
     *
     * @param  params Extras
     */
    public void putPrintIntentExtras(@NonNull final Intent intent,
                                     @NonNull final PrintJobInfo params) {
        // Stored under params.PRINT, the key read by getPrintIntentExtras and re-copied by
        // createCopyIntent.
        intent.putExtra("params.PRINT", params);
    }
    
    /**
     * 各種Extras設定.
     * <br>
     *
     * @param  params Extras
     */
    public void putScanIntentExtras(@NonNull final Intent intent,
                                    @NonNull final BooleanParcel params) {
        // Stored under params.SCAN, which getScanIntentExtras and createCopyIntent read back.
        intent.putExtra("params.SCAN", params);
    }
    
    /**
     * 各種Extras設定.
     * <br>
     *
     * @param  params Extras
     */
    public void putViewerIntentExtras(@NonNull final Intent intent,
                                      @NonNull final UriListParcelable params) {
        // Stored under params.VIEWER, which getViewerIntentExtras and createCopyIntent read back.
        intent.putExtra("params.VIEWER", params);
    }
    
    /**
     * クリックフラグの取得.<br>
     * 連続クリックを制限するためのフラグ.<br>
     *
     * @return クリックフラグ
     */
    public boolean getClickedFlg() {
        // True while a dialog or other click-started action is pending; callers check it to ignore
        // repeated taps.
        return mClickedFlg;
    }

    /**
     * クリックフラグの設定.<br>
     * trueにしている間、ダイアログ起動などクリックイベントの処理は行わない.<br>
     *
     * @param flg クリックフラグ
     */
    public void setClickedFlg(final boolean flg) {
        // Whoever sets this to true must clear it when the action ends; this class's listeners
        // clear it on dialog close, and leaving it true blocks later click handling.
        mClickedFlg = flg;
    }
    
    /**
     * 画面遷移前処理が呼ばれたかどうかの取得.
     *
     * @return 画面遷移前処理が呼ばれたかどうか
     */
    public boolean getSwitchFragmentFlag() {
        // True once beforeSwitchFragment has run on this instance; nothing in this class sets it
        // back to false.
        return mSwitchFragmentFlag;
    }
    
    /**
     * フラグメントの画面遷移.<br>
     *
     * @param item 新しく開く画面.<br>
     * @return true:正常, false:エラー
     */
    public boolean switchFragment(@Nullable final ScreenRouter.ScreenType item) {
        if (beforeSwitchFragment()) {
            // The router is given null key and data, so the new screen receives no payload.
            return ScreenRouter.instance.navigate(item, null, null);
        } else {
            return false;
        }
    }
    
    /**
     * フラグメントの画面遷移.<br>
     *
     * @param item 新しく開く画面
     * @param key 対象フラグメントに渡す情報のキー.無い場合はnull
     * @param data 対象フラグメントに渡す情報.無い場合はnull
     * @return true:正常, false:エラー
     */
    public boolean switchFragment(@Nullable final ScreenRouter.ScreenType item,
                                  @Nullable final String key,
                                  @Nullable final Parcelable data) {
        if (beforeSwitchFragment()) {
            // The key and data go to the router unchanged, and the router's result is returned as
            // is.
            return ScreenRouter.instance.navigate(item, key, data);
        } else {
            return false;
        }
    }
    
    /**
     * switchFragment呼び出し前処理.<br>
     *
     * @return true:正常, false:エラー
     */
    public boolean beforeSwitchFragment() {
        // Overrides that return false block both switchFragment and finish; since the field is
        // private, an override that skips super leaves the flag unset.
        mSwitchFragmentFlag = true;
        return true;
    }
    
    /**
     * Intent copy.<BR>
     *
     * @param intent Intent
     * @return Intent
     */
    public Intent createCopyIntent(@NonNull final Intent intent) {
        // Only action, categories, MIME type and extras are carried over; component, flags and
        // other intent fields are not set on the new intent.
        Intent newIntent = new Intent();
        newIntent.setAction(intent.getAction());
        Set<String> categories = intent.getCategories();
        if (null != categories) {
            for (String category : categories) {
                newIntent.addCategory(category);
            }
        }
        newIntent.setType(intent.getType());
        Bundle bundle = intent.getExtras();
        if (null != bundle) {
            // The Bundle copy constructor copies the mapping but shares its values, so each of the
            // four typed extras is re-put below as a new object built from the original, and those
            // entries no longer reference the source intent's objects.
            Bundle newBundle = new Bundle(bundle);
            Object obj;
            // If the value under a key is of another type, the shared entry from the bundle copy
            // stays in place.
            obj = intent.getParcelableExtra("params.PRINT");
            if (obj instanceof PrintJobInfo) {
                newBundle.putParcelable("params.PRINT", new PrintJobInfo((PrintJobInfo) obj));
            }
            obj = intent.getParcelableExtra("params.SCAN");
            if (obj instanceof BooleanParcel) {
                newBundle.putParcelable("params.SCAN", new BooleanParcel((BooleanParcel) obj));
            }
            obj = intent.getParcelableExtra("params.VIEWER");
            if (obj instanceof UriListParcelable) {
                newBundle.putParcelable("params.VIEWER", new UriListParcelable((UriListParcelable) obj));
            }
            obj = intent.getParcelableExtra("params.MISC");
            if (obj instanceof JobOptions) {
                newBundle.putParcelable("params.MISC", new JobOptions((JobOptions) obj));
            }
            // putExtras merges the prepared bundle into the new intent's still-empty extras.
            newIntent.putExtras(newBundle);
        }
        return newIntent;
    }
    
    /**
     * NFCタッチ処理の終了通知.
     * <br>
     * @param resultCode デバイス登録結果
     */
    public void finishNfcTouchNotify(@Nullable final RegisterResult.RegisterResultCode resultCode) {
        // Do nothing
    }
    
    /**
     * SAFの保存先へのアクセス権限の確認.
     * <br>
     * アクセスできない場合は保存先の設定を消去する.
     *
     * @return true:アクセス可能, false:アクセス不可
     */
    public boolean isAllowSAFPermission() {
        // The empty default means no save folder was ever chosen; in that case false is returned
        // and the preference is left untouched.
        String uriString = PrefValueStore.getValue("FileSavePathSetting", "");
        if (!CNMLJCmnUtil.isEmpty(uriString)) {
            Uri openedDirectoryUri = Uri.parse(uriString);
            // The tree URI is resolved with the application context, so the check does not depend
            // on this fragment being attached.
            DocumentFile documentFile = DocumentFile.fromTreeUri(AppContextHolder.context, openedDirectoryUri);
            if (documentFile != null && documentFile.exists()) {
                if (documentFile.canRead() && documentFile.canWrite()) {
                    return true;
                }
            }
            // Any saved URI that fails the test (no DocumentFile, missing, or not both readable
            // and writable) is erased, so later calls see an empty setting and return false early.
            PrefValueStore.setValue("FileSavePathSetting", "");
        }
        return false;
    }
    
    /**
     * SAFフォルダ選択ガイドの表示要否を取得.
     *
     * @return true:ガイドの表示が必要
     */
    public boolean isNeedSAFSelectFolderGuide() {
        // Only the exact string "1" turns the guide on; the empty default or any other stored
        // value means no guide is needed.
        return "1".equals(PrefValueStore.getValue("SAFFolderSelectGuide", ""));
    }

    /**
     * NFCタッチで検出したデバイスの通知.<br>
     * 対象デバイスの場合は次の処理の選択ダイアログを表示する.
     *
     * @param detectCode 検出結果
     * @param device 検出したデバイス
     * @param detected 検出フラグ
     */
    public void onDetectNfcTouchedDevice(final int detectCode, final CNMLDevice device, final boolean detected) {
        // The click flag and the previous target are reset first, so a touch whose dialog never
        // appears cannot leave state from an earlier touch behind.
        boolean shown = false;
        mClickedFlg = false;
        mNfcTargetDevice = null;
        // Anything that is not a PrinterDevice, null included, gets the NFC alert, whose listener
        // targets the top screen; shown follows what ViewUtil reports.
        if (!(device instanceof PrinterDevice)) {
            shown = ViewUtil.showNfcTouchAlert(ScreenRouter.instance.getFragmentManager(), detectCode,
                    new CooperationAlertListener());
        } else {
            // The printer is kept in a field because NfcOperationListener reads it later, when the
            // user picks an item.
            mNfcTargetDevice = (PrinterDevice) device;
            Activity activity = getActivity();
            FragmentManager mng = ScreenRouter.instance.getFragmentManager();
            CNMLDevice targetDevice = mNfcTargetDevice;
            NfcOperationListener listener = new NfcOperationListener();
            // The list is added only when the activity and manager exist and no dialog with the
            // tag is open; otherwise shown stays false and subclasses are told at once with a null
            // result.
            if (activity != null && mng != null && mng.findFragmentByTag("NFC_TOUCH_NEXT_OPERATION_TAG") == null) {
                ArrayList<String> items = new ArrayList<>();
                // 登録済みデバイスの中から対象デバイスを探す
                RemotePrinter registeredDevice = null;
                // Registration is matched with equals, and the first equal entry decides the
                // wording of the first menu item.
                for (CNMLDevice registered : CNMLDeviceManager.getRegisteredDevices()) {
                    if (targetDevice.equals(registered)) {
                        // The cast assumes that any registered entry equal to the touched device
                        // is a RemotePrinter. Any other type throws ClassCastException here.
                        registeredDevice = (RemotePrinter) registered;
                        break;
                    }
                }
                CNMLACmnLog.outStaticInfo(2, AppContextHolder.class.getName(), "checkRegisteredDevice",
                        "registeredDevice = " + registeredDevice);
                if (registeredDevice != null) {
                    // Item order must match the index constants: position 0 is the printer choice
                    // and position 1, added next, is the remote UI choice that
                    // NfcOperationListener switches on.
                    items.add(activity.getString(R.string.gl_SelectPrinter));
                } else {
                    items.add(activity.getString(R.string.gl_RegisterPrinter));
                }
                items.add(activity.getString(R.string.gl_RemoteUI));
                // The list dialog is added with state loss allowed, so it can still be shown after
                // the activity has saved its state.
                CNDEListDialog.newInstance(listener, R.string.gl_OperationSelectTitle, 0, R.string.gl_Cancel,
                        items.toArray(new String[items.size()]), 0, 0)
                        .addFragmentAllowingStateLoss(mng, "NFC_TOUCH_NEXT_OPERATION_TAG");
                shown = true;
            }
        }
        // While the dialog is up, the click flag blocks other click handling until a listener
        // clears it; with nothing shown the flow ends here with a null result.
        if (shown) {
            mClickedFlg = true;
        } else {
            finishNfcTouchNotify(null);
        }
    }

    /** {@inheritDoc}. <br>
     */
    @Override
    public void onRequestPermissionsUserResult(final int requestCode,
                                               @NonNull final String[] permissions,
                                               @NonNull final int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        boolean grantedAll = true;
        // An empty result array, as after a cancelled request, counts as denied because the loop
        // below would not run.
        if (grantResults.length == 0) {
            grantedAll = false;
        }
        // Any single non-granted entry decides the outcome; for example, results of granted then
        // denied make grantedAll false at the second entry.
        for (int i : grantResults) {
            if (i != PackageManager.PERMISSION_GRANTED) {
                grantedAll = false;
                break;
            }
        }
        if (grantedAll) {
            allowedPermission(requestCode);
        } else {
            int toastMessageId = -1;
            // Each request code picks a denial message; codes not listed here, such as 2 or 8,
            // show no toast but still reach notAllowedPermission.
            switch (requestCode) {
                case 0:
                case 3:
                    toastMessageId = R.string.ms_ErrorAuthCamera;
                    break;
                case 1:
                    toastMessageId = R.string.ms_ErrorAuthAccessCoarseLocation;
                    break;
                case 4:
                    // For code 4 the message depends on which permissions were requested, not on
                    // which ones were denied: a request for camera and coarse location with only
                    // the camera denied still picks the combined message.
                    boolean checkCamera = false;
                    boolean checkLocation = false;
                    for (String permission : permissions) {
                        if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                            checkLocation = true;
                        }
                        if (Manifest.permission.CAMERA.equals(permission)) {
                            checkCamera = true;
                        }
                        if (checkLocation && checkCamera) {
                            break;
                        }
                    }
                    // If neither permission is in the list, toastMessageId stays -1 and no toast
                    // is shown.
                    if (checkLocation && checkCamera) {
                        toastMessageId = R.string.ms_ProvideAddressErrorAuthAccessCoarseLocationAndCamera;
                    } else if (checkLocation) {
                        toastMessageId = R.string.ms_ProvideAddressErrorAuthAccessCoarseLocation;
                    } else if (checkCamera) {
                        toastMessageId = R.string.ms_ProvideAddressErrorAuthCamera;
                    }
                    break;
                case 5:
                case 6:
                    toastMessageId = R.string.ms_ErrorAuthAccessCoarseLocation;
                    break;
                case 7:
                    toastMessageId = R.string.ms_ErrorAuthAccessCoarseLocationAndCamera;
                    break;
                case 9:
                    toastMessageId = R.string.ms_ErrorAuthAccessCoarseLocation;
                    break;
                default:
                    break;
            }
            if (toastMessageId != -1) {
                // The message is resolved from the application context, so the toast does not
                // depend on this fragment still being attached.
                ToastUtil.show(AppContextHolder.context.getString(toastMessageId), Toast.LENGTH_LONG);
            }
            // Subclasses are notified after any toast, whether or not a message was found.
            notAllowedPermission();
        }
    }

    /**
     * 対象のディレクトリにアクセスするためのインテントを発行.<br>
     *
     * @param fromFragment 呼び出し元のフラグメント
     * @param requestCode リクエストコード
     */
    public void requestOpenDocumentTree(@NonNull final Fragment fromFragment,
                                        final int requestCode) {
        CNMLACmnLog.outObjectMethod(3, this, "requestOpenDocumentTree",
                "requestCode:" + requestCode);
        
        // ディレクトリにアクセスするためのインテント
        Intent intent;
        // ACTION_OPEN_DOCUMENT_TREE opens the system folder picker; its result comes back to
        // fromFragment's onActivityResult with the same requestCode.
        intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        
        // document-treeのintentを投げる
        fromFragment.startActivityForResult(intent, requestCode);
    }
    
    /** {@inheritDoc}. <br>
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // Lifecycle methods here only log at level 3 besides calling super, unless they do more
        // below.
        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onAttach");

        // An activity that implements ActivityListener becomes the listener; otherwise the field
        // keeps its previous value, null at first.
        final FragmentActivity oFragmentAct = this.getActivity();
        // 明示的な遷移依頼先として指定されていれば、Activityを取得します。
        if (oFragmentAct instanceof ActivityListener) {
            this.mActivityListener = (ActivityListener) oFragmentAct;
        }

    }
    
    /** {@inheritDoc}. <br>
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onCreate");
        
    }
    
    /** {@inheritDoc}. <br>
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onActivityCreated");
        
    }
    
    /** {@inheritDoc}. <br>
     */
    @Override
    public void onStart() {
        super.onStart();

        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onStart");
        
    }
    
    /** {@inheritDoc}. <br>
     */
    @Override
    public void onResume() {
        super.onResume();

        // Location is refreshed only on Android 10 or later and only when both coarse and fine
        // location are granted.
        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onResume");

        // Android 10以上の場合、位置情報を更新します
        if ((Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) &&
                isAllowedPermission(Manifest.permission.ACCESS_COARSE_LOCATION) &&
                isAllowedPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationHelper.refresh();
        }
        // mForeground gates the return to the source app in showPreviousActivity.
        mForeground = true;
        Resources resources = AppContextHolder.context.getResources();
        final int SCREEN_ORIENTATION = resources.getConfiguration().orientation;
    }
    
    /**
     * {@inheritDoc}.
     */
    @Override
    public void onPause() {
        super.onPause();

        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onPause");
        // The flag is cleared first, so showPreviousActivity will not launch the source app while
        // this screen is paused.
        mForeground = false;
        if (AppContextHolder.isReady()) {
            // The class names are compared exactly, so only the dummy fragment itself is skipped;
            // its subclasses are still checked.
            if (CNDEDummyFragment.class.getName().equals(getClass().getName())) {
                return;  // Dummyの場合はチェックなし.
            }
            // タイトル文字列検索処理を行う.
            final View view = getView();
            // The title is read before the view and first-check tests, so it is computed even on
            // pauses that start no check.
            String title = getTitle();
            // The check runs at most once per instance, on the first pause that has a view; later
            // pauses do nothing here.
            if (view != null && isFirstTextCheck()) {
                setFirstTextCheck(false);
                // The Future is kept so onDestroy can cancel the check if it is still running.
                mCheckTextFuture =
                        CNMLOperationManager.addOperation("text_check",
                        new TextCheckOperation(view, title, getClass().getSimpleName()));
            }
        }
    }
    
    /**
     * {@inheritDoc}.
     */
    @Override
    public void onStop() {
        super.onStop();

        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onStop");
        
    }
    
    /** {@inheritDoc}. <br>
     */
    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);

        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onSaveInstanceState");
        
    }
    
    /** {@inheritDoc}. <br>
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onDestroyView");
        
    }
    
    /** {@inheritDoc}. <br>
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onDestroy");
        // cancel(true) may interrupt a running check; the field is then nulled so a later destroy
        // does not cancel it again.
        if (AppContextHolder.isReady()) {
            if (null != mCheckTextFuture) {
                mCheckTextFuture.cancel(true);
                mCheckTextFuture = null;
            }
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onDetach");
    }

    /**
     * タイトル文字列の取得.<br>
     *
     * @return タイトル文字列. 取得できない場合はnull
     */
    private String getTitle() {
        // The first TextView that ViewTreeUtil collects from the root view is taken as the title;
        // a root that is itself a TextView is used directly.
        TextView titleView = null;
        final View view = this.getView();
        if (view != null) {
            if (view instanceof ViewGroup) {
                final ArrayList<TextView> textViewList = new ArrayList<TextView>();
                ViewTreeUtil.collectTextViews((ViewGroup) view, textViewList);
                if (textViewList.size() > 0) {
                    titleView = (TextView) textViewList.get(0);
                }
            } else if (view instanceof TextView) {
                titleView = (TextView) view;
            }
        }
        String title = null;
        // Null is returned when there is no view, no TextView, or the TextView has no text.
        if (titleView != null && titleView.getText() != null) {
            title = titleView.getText().toString();
        }
        return title;
    }
    
    /**
     * 初回チェックを行う必要があるかどうかを取得.
     *
     * @return 初回チェックを行う必要があるかどうか
     */
    private boolean isFirstTextCheck() {
        return mIsFirstTextCheck;
    }
    
    /**
     * 初回チェックを行う必要があるかどうかを設定.
     *
     * @param firstCheck 初回チェックを行う必要があるかどうか
     */
    private void setFirstTextCheck(final boolean firstCheck) {
        mIsFirstTextCheck = firstCheck;
    }
    
    /**
     * パーミッションの許可をリクエスト.<br>
     * 説明が必要な場合は確認ダイアログを表示する.
     *
     * @param perms リクエストするパーミッションの配列
     * @param requestCode リクエストコード
     */
    public void requestPermission(@NonNull final String[] perms, final int requestCode) {
        // If any single permission needs a rationale, the dialog path is taken for the whole
        // request.
        boolean showRationale = false;
        for (String perm : perms) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), perm)) {
                showRationale = true;
                break;
            }
        }
        int toastMessageId = -1;
        if (showRationale) {
            // The mapping mirrors the denial messages, except that code 9 shares the message of
            // codes 5 and 6 here.
            switch (requestCode) {
                case 0:
                case 3:
                    toastMessageId = R.string.ms_ConfirmAuthCamera;
                    break;
                case 1:
                    toastMessageId = R.string.ms_ConfirmAuthAccessCoarseLocation;
                    break;
                case 4:
                    boolean checkCamera = false;
                    boolean checkLocation = false;
                    for (String perm : perms) {
                        if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(perm)) {
                            checkLocation = true;
                        }
                        if (Manifest.permission.CAMERA.equals(perm)) {
                            checkCamera = true;
                        }
                        if (checkLocation && checkCamera) {
                            break;
                        }
                    }
                    if (checkLocation && checkCamera) {
                        toastMessageId = R.string.ms_ProvideAddressConfirmAuthAccessCoarseLocationAndCamera;
                    } else if (checkLocation) {
                        toastMessageId = R.string.ms_ProvideAddressConfirmAuthAccessCoarseLocation;
                    } else if (checkCamera) {
                        toastMessageId = R.string.ms_ProvideAddressConfirmAuthCamera;
                    }
                    break;
                case 5:
                case 6:
                case 9:
                    toastMessageId = R.string.ms_ConfirmAuthAccessCoarseLocation;
                    break;
                case 7:
                    toastMessageId = R.string.ms_ConfirmAuthAccessCoarseLocationAndCamera;
                    break;
                default:
                    // 上記以外は処理しない。
                    break;
            }
            // A code with no message falls through to a direct system request even when a
            // rationale was wanted.
            if (toastMessageId != -1) {
                FragmentManager mng = ScreenRouter.instance.getFragmentManager();
                // If a rationale dialog is already open, no second one is added, and no request is
                // made from here.
                if (null != mng && mng.findFragmentByTag("PERMISSION_INFO_TAG") == null) {
                    CNDEAlertDialog dialog = CNDEAlertDialog.newInstanceById(
                            new PermissionRationaleListener(perms, requestCode),
                            toastMessageId, R.string.gl_Ok, 0, true);
                    dialog.addFragmentAllowingStateLoss(mng, "PERMISSION_INFO_TAG");
                }
                // Returning here defers the system request to PermissionRationaleListener, which
                // makes it when the dialog is dismissed.
                return;
            }
        }
        // With no rationale needed, the system prompt is requested at once with the same codes.
        ActivityCompat.requestPermissions(getActivity(),
                perms, requestCode);
    }
    
    /**
     * 処理の終了.<BR>
     *
     * @param initScreenType 連携元アプリに戻れない場合の遷移先画面
     */
    public void showPreviousActivity(final ScreenRouter.ScreenType initScreenType) {
        PackageInfo info = null;
        boolean returnAppOkFlg = false;
        // The source package name is read from the stored extras before the mode checks.
        String packageName = AppPrefsStore.getInstance().extras.get("SourcePackage");
        // Returning needs cooperation mode 2, an active cooperation and a foreground screen;
        // getPackageInfo throws NameNotFoundException when the package is not installed, which
        // leaves the flag false.
        if (AppPrefsStore.getInstance().cooperationMode == 2
                && AppPrefsStore.getInstance().isCooperating() && mForeground) {
            PackageManager packageManager = getActivity().getPackageManager();
            try {
                // 連携元アプリの存在確認する。
                info = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
                if (info != null) {
                    // 処理をする
                    returnAppOkFlg = true;
                }
            } catch (final PackageManager.NameNotFoundException err) {
                CNMLACmnLog.out(err);
            }
        }
        if (returnAppOkFlg) {
            String className = AppPrefsStore.getInstance().extras.get("SourceClass");
            String param = AppPrefsStore.getInstance().extras.get("SourceParam");
            // 連携元アプリが存在する場合
            Context context = getActivity();
            CNMLACmnLog.outStaticMethod(2, MainActivity.class.getName(), "returnAppActivity",
                    "packageName:" + packageName);
            try {
                // setClassName replaces the MainActivity component with the source app's package
                // and class; FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                Intent intent = new Intent(context, MainActivity.class);
                intent.setClassName(packageName, className);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("CanonMPrint", param);
                context.startActivity(intent);
            } catch (Exception err) {
                // A failed launch is only logged; the cooperation state is still cleared and this
                // activity still finishes.
                CNMLACmnLog.out(err);
            }
            // Cooperation state and stored extras are cleared before finishing, so the next screen
            // starts outside the cooperation.
            CooperationState.current = null;
            AppPrefsStore.getInstance().clear(); 
            finish();
        } else if (AppPrefsStore.getInstance().cooperationMode == 2
                && AppPrefsStore.getInstance().isCooperating()) {
            // 連携元アプリが存在しない場合
            FragmentManager mng = ScreenRouter.instance.getFragmentManager();
            // This branch is taken when cooperating but the source app is missing or this screen
            // is not in the foreground; the alert is added once, and its listener navigates to
            // initScreenType when dismissed.
            if (null != mng && mng.findFragmentByTag("ALERT_CAN_NOT_OPEN_COOPERATION_APP_TAG") == null) {
                CNDEAlertDialog dialog = CNDEAlertDialog.newInstance(
                        new CooperationAlertListener(initScreenType),
                        getString(R.string.ms_CanNotOpenCooperationApp),
                        AppContextHolder.context.getString(R.string.gl_Ok),
                        null
                );
                dialog.addFragmentAllowingStateLoss(mng, "ALERT_CAN_NOT_OPEN_COOPERATION_APP_TAG");
            }
        } else {
            // Outside a cooperation, state is cleared only when heading to the top screen,
            // matching the dismiss handling in CooperationAlertListener.
            if (initScreenType == ScreenRouter.ScreenType.TOP001_TOP) {
                CooperationState.current = null;
                AppPrefsStore.getInstance().clear();
            }
            // 通常指定なし時、アプリ遷移
            switchFragment(initScreenType);
        }
    }
    
    /**
     * {@link CNDEListDialog}のNFCタッチ選択項目に対する押下イベント.<br>
     */
    public class NfcOperationListener extends BaseDialogListener implements CNDEListDialog.ListDialogListener {
        
        /**
         * ダイアログ処理の完了通知.<br>
         *
         * @param pref ダイアログのタグ
         * @param type ダイアログタイプ
         * @param which ユーザが指定した項目
         */
        @Override
        public void onDialogClosed(final String pref, final int type, final int which) {
            // Work is done only with a tag and a stored target; dialog type 1 leads to an action,
            // and any other type goes straight to the finish notification with a null result.
            if (pref != null && mNfcTargetDevice != null) {
                RegisterResult.RegisterResultCode resultCode = null;
                // キャンセルでない
                switch (type) {
                    case 1:
                        switch (which) {
                            case NEXT_OPERATION_INDEX_PRINTER:
                                // プリンター選択が選ばれた
                                PrinterDevice targetDevice = mNfcTargetDevice;
                                RegisterResult.RegisterResultCode failLimit =
                                        RegisterResult.RegisterResultCode.FAIL_LIMIT;
                                List<CNMLDevice> registeredDevices = CNMLDeviceManager.getRegisteredDevices();
                                // A device already in the list is registered again and reported as
                                // already registered; a new one is added while fewer than 10 are
                                // registered, so with 10 stored the result is FAIL_LIMIT and
                                // nothing is registered.
                                if (registeredDevices.indexOf(targetDevice) >= 0) {
                                    AppContextHolder.registerDevice(targetDevice);
                                    resultCode = RegisterResult.RegisterResultCode.SUCCESS_ALREADY_REGISTERED;
                                } else if (registeredDevices.size() < 10) {
                                    AppContextHolder.registerDevice(targetDevice);
                                    resultCode = RegisterResult.RegisterResultCode.SUCCESS_REGISTERED_DEVICE;
                                } else {
                                    resultCode = failLimit;
                                }
                                CNMLACmnLog.outStaticInfo(2, RegisterResult.class.getName(),
                                        "RegisteredDeviceResult", "result:" + resultCode.name());
                                int messageId;
                                // Both success codes show the same registered message and log a
                                // registration event; only the limit case shows the refusal.
                                if (failLimit == resultCode) {
                                    messageId = R.string.ms_CannotRegisterDeviceAnymore;
                                } else {
                                    messageId = R.string.gl_DeviceRegistered;
                                    AnalyticsLogger.logRegistration();
                                }
                                ToastUtil.show(getString(messageId), Toast.LENGTH_LONG);
                                break;
                            case NEXT_OPERATION_INDEX_REMOTE_UI:
                                // リモートUIを起動する
                                ViewUtil.openNfcDevice(getActivity(), mNfcTargetDevice);
                                break;
                            default:
                                // 上記以外は処理なし。
                                break;
                        }
                        break;
                }
                // 処理の終了を通知する
                finishNfcTouchNotify(resultCode);
                mClickedFlg = false;
                return;
            }
            // Without a tag or target, only the click flag is cleared and no finish notification
            // is sent.
            mClickedFlg = false;
        }
        
        /**
         * ダイアログ表示完了通知.<br>
         *
         * @param pref ダイアログのタグ
         * @param dialog 表示されたダイアログ
         */
        @Override
        public void onDialogShown(final String pref, final AlertDialog dialog) {
            // none.
        }
    }
    
    /**
     * {@link CNDEAlertDialog}の選択項目に対する「OK」押下イベント.<br>
     */
    public class PermissionRationaleListener extends BaseDialogListener implements CNDEAlertDialog.DialogListener {
        
        /** パーミッション. */
        @NonNull
        public final String[] permissions;

        /** リクエストコード. */
        public final int requestCode;
        
        /**
         * コンストラクタ.
         *
         * @param permissions パーミッション
         * @param requestCode リクエストコード
         */
        public PermissionRationaleListener(final String[] permissions, final int requestCode) {
            // The array is stored as passed and later given unchanged to requestPermissions.
            this.permissions = permissions;
            this.requestCode = requestCode;
        }
        
        /**
         * ダイアログ処理の完了通知.<br>
         *
         * @param pref ダイアログのタグ
         * @param which ユーザが指定したボタン
         */
        @Override
        public void onDialogDismissed(final String pref, final int which) {
            // Which button was pressed is ignored; dismissing the rationale dialog always leads to
            // the system request when the tag matches.
            if (pref != null && pref.equals("PERMISSION_INFO_TAG")) {
                ActivityCompat.requestPermissions(getActivity(),
                        permissions, requestCode);
            }
            mClickedFlg = false;
        }
        
        /**
         * ダイアログ表示完了通知.<br>
         *
         * @param pref ダイアログのタグ
         * @param dialog 表示されたダイアログ
         */
        @Override
        public void onDialogShown(final String pref, final AlertDialog dialog) {
            // none.
        }
    }
    
    /**
     * {@link CNDEAlertDialog}の選択項目に対する「OK」押下イベント.<br>
     */
    public class CooperationAlertListener extends BaseDialogListener implements CNDEAlertDialog.DialogListener {

        public final ScreenRouter.ScreenType targetType;
        
        /**
         * コンストラクタ.
         *
         * @param targetType 遷移先画面
         */
        public CooperationAlertListener(final ScreenRouter.ScreenType targetType) {
            // The screen given here is opened when the cooperation alert is dismissed.
            this.targetType = targetType;
        }
        
        
        /**
         * コンストラクタ.
         * 遷移先画面はトップ画面とする.
         */
        public CooperationAlertListener() {
            // Used for the NFC alert in onDetectNfcTouchedDevice, where the target only matters
            // for the cooperation tag.
            targetType = ScreenRouter.ScreenType.TOP001_TOP;
        }
        
        /**
         * ダイアログ処理の完了通知.<br>
         *
         * @param pref ダイアログのタグ
         * @param which ユーザが指定したボタン
         */
        @Override
        public void onDialogDismissed(final String pref, final int which) {
            // A null tag only releases the click flag.
            if (pref == null) {
                mClickedFlg = false;
                return;
            }
            if (pref.equals("ALERT_CAN_NOT_OPEN_COOPERATION_APP_TAG")) {
                // Going to the top screen clears cooperation state first, as showPreviousActivity
                // does in its non-cooperating branch.
                if (targetType == ScreenRouter.ScreenType.TOP001_TOP) {
                    CooperationState.current = null;
                    AppPrefsStore.getInstance().clear();
                }
                switchFragment(targetType);
            } else if (pref.equals("NFC_TOUCH_ALERT_TAG")) {
                // Dismissing the NFC alert ends the touch flow with a null result, as when no
                // dialog could be shown.
                finishNfcTouchNotify(null);
            }
            // The flag is released for every non-null tag, including tags that matched neither
            // case.
            mClickedFlg = false;
        }
        
        /**
         * ダイアログ表示完了通知.<br>
         *
         * @param pref ダイアログのタグ
         * @param dialog 表示されたダイアログ
         */
        @Override
        public void onDialogShown(final String pref, final AlertDialog dialog) {
            // none.
        }
    }

    /** 
     * WIFI接続通知
     * */
    @Override
    public void onWifiStateChanged(boolean isEnabled) {
        // override method
    }

    /**
     * Wi-Fi Direct接続状態変化
     */
    @Override
    public void onWifiDirectStateChanged(boolean isEnabled) {
        // override method
    }

    /**
     * BLE接続状態変化
     */
    @Override
    public void onBleStateChanged(boolean isEnabled) {
        // override method
    }

    /**
     * BSSID接続状態切り替わり
     */
    @Override
    public void onBssidChanged() {
        // override method
    }
}
