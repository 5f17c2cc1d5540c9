/*
 * Base preference fragment that logs each lifecycle callback and takes the host activity as its
 * event listener on attach. On Android Q and later, onResume refreshes location when both location
 * permissions are held. When AppContextHolder.isInvalid() is true, onPause queues a one-time text
 * check of the fragment's view, using the first TextView's text as the title. Permission answers
 * arrive through onRequestPermissionsUserResult. It calls the allowedPermission hook when every
 * result is granted; otherwise it shows a toast chosen by request code and calls
 * notAllowedPermission. The FragmentEventListener callbacks are empty defaults for subclasses to
 * override.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import helper.LocationHelper;

import j8.AppContextHolder;

import toast.ToastUtil;

import java.util.ArrayList;
import java.util.concurrent.Future;

import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import listener.ActivityListener;

import event.FragmentEventListener;

import viewtree.ViewTreeUtil;

import textcheck.TextCheckOperation;

/**
 * PreferenceFragment系の親クラス.
 * 権限設定・ライフサイクルイベント.
 *
 */
public class CNDEBasePreferenceFragment extends PreferenceFragmentCompat
        implements FragmentEventListener{


    /** アクティビティのイベントリスナ. */
    public ActivityListener hostListener;
    public boolean isLocked;
    /** テキスト詰まりチェック実施管理 */
    public boolean isTextCheck;
    /** テキスト詰まりチェック結果 */
    public Future<?> textCheckResult;

    /**
     * コンストラクタ.
     */
    public CNDEBasePreferenceFragment() {
       // Starting state: not locked, no text check result, and the one-time text check still
       // allowed until the first qualifying onPause clears isTextCheck.
       isLocked = false;
       textCheckResult = null;
       isTextCheck = true;
    }

    /**
     * Left empty, so no preference hierarchy is loaded here; subclasses that need preferences
     * override this.
     */
    @Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		// NONE
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CNMLACmnLog.outObjectMethod(
				3, this, "[Lifecycle]onActivityCreated");
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		CNMLACmnLog.outObjectMethod(
				3, this, "[Lifecycle]onAttach");

		// hostListener is only assigned when the activity implements ActivityListener, so
		// otherwise it stays null or keeps an earlier value, and callers must check it.
		FragmentActivity activity = getActivity();
		if (activity instanceof ActivityListener) {
			hostListener = (ActivityListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CNMLACmnLog.outObjectMethod(
				3, this, "[Lifecycle]onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		CNMLACmnLog.outObjectMethod(
				3, this, "[Lifecycle]onDestroy");

		// Only the reference to the queued check's Future is dropped, and only when the app
		// context holder reports invalid; nothing here cancels the operation.
		if (AppContextHolder.isInvalid() && textCheckResult != null) {
			textCheckResult = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		CNMLACmnLog.outObjectMethod(
				3, this, "[Lifecycle]onDestroyView");
	}

	@Override
	public void onDetach() {
		super.onDetach();

		CNMLACmnLog.outObjectMethod(
				3, this, "[Lifecycle]onDetach");
	}

	@Override
	public void onPause() {
		super.onPause();

        CNMLACmnLog.outObjectMethod(
                3, this, "[Lifecycle]onPause");

        // Title lookup and the text check happen only while AppContextHolder.isInvalid() returns
        // true; otherwise onPause only logs.
        if(AppContextHolder.isInvalid()) {
            View view = this.getView();

            // The first text view of the layout is used as the title
            View textTitle = this.getView();
            TextView textView = null;
            if (textTitle != null) {
                // For a ViewGroup root, collectTextViews fills the list and its first entry
                // supplies the title; an empty list leaves textView null, so title stays null.
                if (textTitle instanceof ViewGroup) {
                    ArrayList<TextView> tViewList = new ArrayList<>();
                    ViewTreeUtil.collectTextViews((ViewGroup)textTitle, tViewList);
                    if (tViewList.size() > 0) {
                        textView = tViewList.get(0);
                    }
                } else if (textTitle instanceof TextView) {
                    textView = (TextView)textTitle;
                }
            }
            String title = null;
            if(textView != null && textView.getText() != null) {
                title = textView.getText().toString();
            }
            // The text check runs only once per fragment
            if (view != null && isTextCheck) {
                // Cleared before the operation is queued, so every later pause skips this block.
                isTextCheck = false;
                // The returned Future is kept in textCheckResult; the operation receives the root
                // view, the title (possibly null) and the runtime subclass's simple name.
                textCheckResult = CNMLOperationManager.addOperation("text_check",
                        new TextCheckOperation(view, title, getClass().getSimpleName()));
            }
        }
    }

    @Override
	public void onResume() {
		super.onResume();

		CNMLACmnLog.outObjectMethod(
				3, this, "[Lifecycle]onResume");

		// Location refresh needs API level 29 or later and both coarse and fine location granted;
		// if either check fails, onResume only logs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			if (isAllowedPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
					&& isAllowedPermission(Manifest.permission.ACCESS_FINE_LOCATION) ) {
				LocationHelper.refresh();}}
    }

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);

		CNMLACmnLog.outObjectMethod(
				3, this, "[Lifecycle]onSaveInstanceState");
	}

	@Override
	public void onStart() {
		super.onStart();

		CNMLACmnLog.outObjectMethod(
				3, this, "[Lifecycle]onStart");
	}

	@Override
	public void onStop() {
		super.onStop();

		CNMLACmnLog.outObjectMethod(
				3, this, "[Lifecycle]onStop");
	}

	/**
	 * Returning false reports the back key as not handled by this fragment.
	 */
	@Override
	public boolean onBackKey() {
		// DO NOTHING
		return false;
	}

	@Override
	public void onBleStateChanged(boolean enabled) {
		// DO NOTHING
	}

	@Override
	public void onBssidChanged() {
		// DO NOTHING.
	}

	@Override
	public void onWifiDirectStateChanged(boolean enabled) {
		// DO NOTHING
	}

	@Override
	public void onWifiStateChanged(boolean enabled) {
		// DO NOTHING
	}

    @Override
    public void onMenuKey() {
        // DO NOTHING
    }

	/**
	 * Granted Permission<br/>
	 * you can override in child class.<br/>
	 * It is invoked by onRequestPermissionsUserResult method.<br/>
	 * @param requestCode permission grant request code
	 */
	public void allowedPermission(int requestCode) {
		// NOP
	}

	/**
	 * Denied Permission<br/>
	 * you can override in child class.<br/>
	 */
	public void notAllowedPermission() {
		// NOP
	}

	/**
	 * Determines if a permission is granted.<br/>
	 * @return "true" if granted<br/>
	 * "false" if not granted.<br/>
	 */
	public boolean isAllowedPermission(@NonNull String permission) {
		// Permission is checked against the host activity, so this is meant to be called while the
		// fragment is attached.
		FragmentActivity activity = getActivity();
		int granted = ContextCompat.checkSelfPermission(activity, permission);
		return (granted == PackageManager.PERMISSION_GRANTED);
	}

    /**
     * Handles the user's answer to a permission request.
     *
     * @param requestCode permission grant request code
     * @param permissions permission list
     * @param grantResults permission grant results
     */
    @Override
    public void onRequestPermissionsUserResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Granted only when there are results and all of them are granted
        boolean isGranted = grantResults.length != 0;
        // Example: results {GRANTED, DENIED} break at the second entry, so the denied branch runs
        // with the same request code.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
                break;
            }
        }
        if (isGranted) {
			allowedPermission(requestCode);
        } else {
            // Pick the error message shown for the denied request
            int errMsg = -1;
            // Request codes not listed, such as 2 or 8, leave errMsg at -1, so no toast appears
            // but notAllowedPermission still runs.
            switch (requestCode) {
                case 1:
                case 5:
                case 6:
                case 9:
                    errMsg = R.string.ms_ErrorAuthAccessCoarseLocation;
                    break;
                case 0:
                case 3:
                    errMsg = R.string.ms_ErrorAuthCamera;
                    break;
                case 7:
                    errMsg = R.string.ms_ErrorAuthAccessCoarseLocationAndCamera;
                    break;
                case 4:
                    // The message depends on which permissions were requested
                    String coarseAndCameraPermission[] = permissions;
                    boolean hasCoarse = false;
                    boolean hasCamera = false;
                    // Scans the requested permission names, not the grant results, so the message
                    // reflects what was asked for; e.g. permissions {CAMERA} gives the camera-only
                    // message, and a list with neither leaves errMsg at -1.
                    for (String permission : coarseAndCameraPermission) {
                        if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                            hasCoarse = true;
                        }
                        if (Manifest.permission.CAMERA.equals(permission)) {
                            hasCamera = true;
                        }
                        if (hasCoarse && hasCamera) {
                            break;
                        }
                    }
                    if (hasCoarse && hasCamera) {
                        errMsg = R.string.ms_ProvideAddressErrorAuthAccessCoarseLocationAndCamera;
                    } else if (hasCoarse) {
                        errMsg = R.string.ms_ProvideAddressErrorAuthAccessCoarseLocation;
                    } else if (hasCamera) {
                        errMsg = R.string.ms_ProvideAddressErrorAuthCamera;
                    }
                    break;
                    default:
                    	break;
            }
            if (errMsg != -1) {
                // The text is resolved through the application context held in AppContextHolder
                // rather than the fragment, and shown as a long toast.
                ToastUtil.show(AppContextHolder.context.getString(errMsg), Toast.LENGTH_LONG);
            }

            // Runs on every denied outcome, whether or not a toast was shown.
            notAllowedPermission();
        }
    }

}
