/*
 * Base list fragment that logs each lifecycle step, takes the host activity as an
 * ActivityListener, and supplies empty defaults for the FragmentEventListener callbacks. On the
 * first pause that has a view, it queues one text check over that view, titled with the first
 * TextView found in the tree. Denied permission requests are reported with a toast whose message
 * depends on the request code. From Android 10 on, resume refreshes the location helper when both
 * location permissions are granted. It also reads job options from an intent and forwards screen
 * switches to ScreenRouter.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.base;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import helper.LocationHelper;

import toast.ToastUtil;

import j8.AppContextHolder;

import java.util.ArrayList;
import java.util.concurrent.Future;

import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import app.webarchive.JobOptions;

import l7.ScreenRouter;

import listener.ActivityListener;

import event.FragmentEventListener;

import viewtree.ViewTreeUtil;

import textcheck.TextCheckOperation;

/**
 * アプリ用基底ListFragmentクラス<br>
 * 共通的なイベント処理などを共有化する。
 */
public class CNDEBaseListFragment extends ListFragment implements FragmentEventListener {

    /** アクティビティリスナ */
    public ActivityListener activityListener = null;

    /** 初期化済みフラグ */
    public boolean initialized = false;

    /** テキストチェック処理 */
    public Future<?> textCheckOperation = null;

    /** テキストチェック未実行フラグ。一度実行したら実行しない */
    public boolean textCheckPending = true;

    /**
     * 指定されたパラメータパッケージが格納された{@link Intent}からMISCパラメータークラスを取得する。<br>
     * MISCパラメータークラスは{@link JobOptions}クラスのインスタンスまたはサブクラスのインスタンスとする。<br>
     * 格納されていない場合は新しいインスタンスを返す。
     *
     * @param intent {@link Intent}
     * @return MISCパラメータークラス
     */
    @NonNull
    @SuppressWarnings("WeakerAccess")
    public JobOptions
            getMiscIntentExtras(@NonNull final Intent intent) {
        // An absent or differently typed "params.MISC" extra yields a new JobOptions, so callers
        // never receive null.
        Parcelable extra = intent.getParcelableExtra("params.MISC");
        return extra instanceof JobOptions ? (JobOptions) extra : new JobOptions();
    }

    /** {@inheritDoc} */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onActivityCreated");
    }

    /** {@inheritDoc} */
    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onAttach");
        FragmentActivity activity = getActivity();
        // A host that is not an ActivityListener leaves activityListener null, so subclasses must
        // check it before use.
        if (activity instanceof ActivityListener) {
            activityListener = (ActivityListener)activity;
        }
    }

    /**
     * クリックイベント処理
     *
     * @param v View
     */
    public void onClick(View v) {
    }

    /**
     * すべてのビューのクリックイベントを取得<br>
     * クリックイベント発生時に通知される
     *
     * @param v View
     */
    public void onClickView(View v) {
        // 継承先でオーバーライド
        onClick(v);
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onCreate");
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroy() {
        super.onDestroy();
        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onDestroy");
        // Unlike the dialog base, a pending check is not cancelled here; only the reference is
        // dropped.
        if (!AppContextHolder.isReady()) {
            return;
        }

        if (textCheckOperation != null) {
            textCheckOperation = null;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onDestroyView");
    }

    /** {@inheritDoc} */
    @Override
    public void onDetach() {
        super.onDetach();
        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onDetach");
    }

    /** {@inheritDoc} */
    @Override
    public boolean onBackKey() {
        // Default of false; subclasses that handle the back key override this.
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public void onMenuKey() {
    }

    /** {@inheritDoc} */
    @Override
    public void onWifiStateChanged(boolean isConnect) {
    }

    /** {@inheritDoc} */
    @Override
    public void onWifiDirectStateChanged(boolean isConnect) {
    }

    /** {@inheritDoc} */
    @Override
    public void onBleStateChanged(boolean isConnect) {
    }

    /** {@inheritDoc} */
    @Override
    public void onBssidChanged() {
    }

    /** {@inheritDoc} */
    @Override
    public void onPause() {
        super.onPause();
        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onPause");
        TextView firstTextView;
        if (!AppContextHolder.isReady()) {
            return;
        }

        // view and targetView both hold getView(); targetView is searched for a title and view is
        // what gets checked.
        View view = getView();
        String title = null;
        View targetView = getView();
        firstTextView = null;
        if (targetView != null) {
            if (targetView instanceof ViewGroup) {
                ArrayList<TextView> textViews = new ArrayList<>();
                // The first collected TextView becomes the title source, so which text is used
                // depends on the order collectTextViews fills the list.
                ViewTreeUtil.collectTextViews((ViewGroup) targetView, textViews);
                if (textViews.size() > 0) {
                    firstTextView = textViews.get(0);
                }
            } else if (targetView instanceof TextView) {
                firstTextView = (TextView) targetView;
            }
        }

        // A tree with no TextView, or one with null text, leaves title null, and the check still
        // runs.
        if (firstTextView != null && firstTextView.getText() != null) {
            title = firstTextView.getText().toString();
        }
        // textCheckPending turns false on the first pause that has a view, so later pauses queue
        // nothing for the life of this instance; a pause with no view keeps it pending.
        if (view != null && textCheckPending) {
            textCheckPending = false;
            textCheckOperation = CNMLOperationManager.addOperation("text_check", new TextCheckOperation(view, title, getClass().getSimpleName()));
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onRequestPermissionsUserResult(int requestCode, @NonNull String[] permissions,
                    @NonNull int[] grantResults) {
        // An empty grantResults array counts as not granted. Example: {GRANTED, DENIED} stops at
        // the second entry and goes on to the message lookup.
        boolean isAllGranted = grantResults.length != 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
                break;
            }
        }
        if (isAllGranted) {
            return;
        }

        // -1 means no toast, as for codes 2, 8 and any other unlisted code, or code 4 when neither
        // location nor camera was requested.
        int msgId = -1;
        switch (requestCode) {
            case 0 : {
                msgId = R.string.ms_ErrorAuthCamera;
                break;
            }

            case 1 : {
                msgId = R.string.ms_ErrorAuthAccessCoarseLocation;
                break;
            }

            case 3 : {
                msgId = R.string.ms_ErrorAuthCamera;
                break;
            }

            case 4: {
                // 要求された権限に位置情報・カメラが含まれるか確認する
                boolean isLocationRequested = false;
                boolean isCameraRequested = false;
                // The loop stops once both permissions have been seen; only ACCESS_COARSE_LOCATION
                // counts as location here, so a request holding only ACCESS_FINE_LOCATION gives no
                // toast.
                for (String permission : permissions) {
                    if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                        isLocationRequested = true;
                    }
                    if (Manifest.permission.CAMERA.equals(permission)) {
                        isCameraRequested = true;
                    }
                    if (isLocationRequested && isCameraRequested) {
                        break;
                    }
                }
                if (isLocationRequested && isCameraRequested) {
                    msgId = R.string.ms_ProvideAddressErrorAuthAccessCoarseLocationAndCamera;
                } else if (isLocationRequested) {
                    msgId = R.string.ms_ProvideAddressErrorAuthAccessCoarseLocation;
                } else if (isCameraRequested) {
                    msgId = R.string.ms_ProvideAddressErrorAuthCamera;
                }
                break;
            }

            case 5:
            case 6 : {
                msgId = R.string.ms_ErrorAuthAccessCoarseLocation;
                break;
            }

            case 7 : {
                msgId = R.string.ms_ErrorAuthAccessCoarseLocationAndCamera;
                break;
            }

            case 9 : {
                msgId = R.string.ms_ErrorAuthAccessCoarseLocation;
                break;
            }

            default: {
                break;
            }
        }
        // The message is resolved through the application context, so it does not rely on this
        // fragment's own context.
        if (msgId != -1) {
            ToastUtil.show(AppContextHolder.appContext.getString(msgId), Toast.LENGTH_LONG);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onResume");
        // From Android 10 (API 29), LocationHelper.refresh runs only when both coarse and fine
        // location are granted; the fine check is skipped once coarse fails. Earlier versions
        // never refresh here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            boolean resumeFlg = true;
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                resumeFlg = false;
            }
            if (resumeFlg && PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                resumeFlg = false;
            }
            if (resumeFlg) {
                LocationHelper.refresh();
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onSaveInstanceState");
    }

    /** {@inheritDoc} */
    @Override
    public void onStart() {
        super.onStart();
        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onStart");
    }

    /** {@inheritDoc} */
    @Override
    public void onStop() {
        super.onStop();
        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onStop");
    }

    /**
     * ルートコントローラーに画面切り替えをリクエストする。<br>
     * 次に表示する画面の種類を単純に指定する。<br>
     *
     * @param screen 遷移後の画面種類
     * @return 画面を切り替えるタスクを実行する場合は、true、実行しない場合はfalse
     */
    @SuppressWarnings("unused")
    public boolean switchFragment(@Nullable ScreenRouter.ScreenType screen) {
       // Sends only the screen type, with null for the two other arguments, and returns
       // ScreenRouter's answer unchanged.
       return ScreenRouter.instance.switchFragment(screen, null, null);
    }
}
