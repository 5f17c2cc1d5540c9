/*
 * A ListFragment base that logs each lifecycle step and keeps the hosting activity as an
 * ActivityListener callback. It also supplies helpers for the activity's fragment manager and for
 * reading or cloning job intents. Most lifecycle methods and the menu, Wi‑Fi and BSSID callbacks
 * are final, so subclasses can hook only onActivityCreated, onResume, onPause, onDestroyView,
 * onBackKey and onClick. The key and Wi‑Fi callbacks from KeyWifiListener do nothing here.
 * createCopyIntent builds a fresh Intent from another one and gives the four known job parcelables
 * their own copies.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import listener.ActivityListener;

import app.webarchive.BooleanParcel;
import app.webarchive.JobOptions;
import app.webarchive.PrintJobInfo;
import app.webarchive.UriListParcelable;

import java.util.Set;
import java.util.concurrent.Future;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

public class CmsListFragment extends ListFragment implements KeyWifiListener {

    /**
     * Set in onAttach only when the activity implements ActivityListener; otherwise it keeps its
     * previous value, null on first attach.
     */
    public ActivityListener callback;
    public boolean active = false;
    public Future<?> task;

    @Override
    public boolean onBackKey() {
        // False means the back key was not consumed; subclasses override to claim it.
        return false;
    }

    @Override
    public final void onMenuKey() {
    }

    @Override
    public final void onWifiStateChanged(boolean isEnableWifi) {
    }

    @Override
    public final void onBssidChanged() {
    }

    /**
     * onClickView forwards here, so subclasses override only onClick.
     */
    public void onClick(View v) {
    }

    public void onClickView(View v) {
        onClick(v);
    }

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onAttach");
        FragmentActivity activity = getActivity();
        if (activity instanceof ActivityListener) {
            callback = (ActivityListener) activity;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onCreate");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onActivityCreated");
        // 2 = オーバースクロール効果なし
        getListView().setOverScrollMode(2);
    }

    @Override
    public final void onStart() {
        super.onStart();
        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onPause");
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onSaveInstanceState");
    }

    @Override
    public final void onStop() {
        super.onStop();
        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onDestroyView");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onDestroy");
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onDetach");
    }

    @Nullable
    public final FragmentManager getActivityFragmentManager() {
        FragmentActivity activity = getActivity();
        // Any host other than MainActivity, or no activity at all (getActivity null), yields null,
        // hence @Nullable.
        if (activity instanceof MainActivity) {
            return ((MainActivity) activity).getSupportFragmentManager();
        }
        return null;
    }

    @NonNull
    public final JobOptions getMiscIntentExtras(@NonNull Intent intent) {
        // A missing extra or one of another type gives a new default JobOptions, so callers never
        // get null.
        Parcelable miscJob = intent.getParcelableExtra("params.MISC");
        if (miscJob instanceof JobOptions) {
            return (JobOptions) miscJob;
        }
        return new JobOptions();
    }

    public final Intent createCopyIntent(@NonNull Intent src) {
        // Only action, categories, type and extras are carried over; data URI, component and flags
        // are not set on the copy.
        Intent dest = new Intent();
        dest.setAction(src.getAction());
        Set<String> categories = src.getCategories();
        if (categories != null) {
            for (String category : categories) {
                dest.addCategory(category);
            }
        }
        dest.setType(src.getType());
        Bundle bundle = src.getExtras();
        if (bundle != null) {
            // The Bundle copy constructor is shallow, so the known parcelables below are replaced
            // with objects built by their copy constructors instead of sharing the source's
            // instances.
            Bundle extras = new Bundle(bundle);
            Parcelable extraParcelable = src.getParcelableExtra("params.PRINT");
            // instanceof also skips keys that are absent (null), leaving the shallow copy's entry
            // as is.
            if (extraParcelable instanceof PrintJobInfo) {
                extras.putParcelable("params.PRINT", new PrintJobInfo((PrintJobInfo) extraParcelable));
            }
            extraParcelable = src.getParcelableExtra("params.SCAN");
            if (extraParcelable instanceof BooleanParcel) {
                extras.putParcelable("params.SCAN", new BooleanParcel((BooleanParcel) extraParcelable));
            }
            extraParcelable = src.getParcelableExtra("params.VIEWER");
            if (extraParcelable instanceof UriListParcelable) {
                extras.putParcelable("params.VIEWER", new UriListParcelable((UriListParcelable) extraParcelable));
            }
            extraParcelable = src.getParcelableExtra("params.MISC");
            if (extraParcelable instanceof JobOptions) {
                extras.putParcelable("params.MISC", new JobOptions((JobOptions) extraParcelable));
            }
            dest.putExtras(extras);
        }
        return dest;
    }
}
