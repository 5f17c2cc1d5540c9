package jp.co.fenrovex.oip.android.cms.ui.fragment.base;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import shared.core.android.common.util.debug.log.Log;
import shared.core.android.ui.main.activity.base.callback.CapturePresenter;
import shared.core.android.ui.main.app.view.screen.fragment.NavigableFragment;

/**
 * Base class of Fragment.
 * <p>
 * Define the common methods of the fragment.
 */
public class CNDEBaseFragment extends Fragment implements NavigableFragment {
    /** Listener object. */
    public CapturePresenter callback = null;

    /** busy flag. */
    public boolean busy = false;

    /**
     * Callback when the screen and fragment are created.
     *
     * @see Fragment#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Callback when the screen and fragment are started.
     *
     * @see Fragment#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Callback when the screen and fragment are resumed.
     *
     * @see Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Callback when the screen and fragment are stopped.
     *
     * @see Fragment#onStop()
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 画面破棄、Fragment破棄のコールバック.
     *
     * @see Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * @see Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * @see Fragment#onDetach()
     */
    @Override
    public void onDetach() {
        super.onDetach();
        Log.debug(3, this, "onDetach", null);
        // Drops the activity reference on detach so a detached fragment never calls into it;
        // onAttach sets it again on the next attach.
        callback = null;
    }

    /**
     * @see Fragment#onActivityCreated(Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // callback is set only when the attached activity implements CapturePresenter; otherwise
        // onFragmentReady is never sent.
        if (null != callback) {
            callback.onFragmentReady();
        }
    }

    /**
     * Reset processing.
     */
    @Override
    public void onReset() {
    }

    /**
     * Callback when the back key is pressed.
     *
     * @return always false.
     */
    @Override
    public boolean onBackPressed() {
        // The base never consumes the back key; subclasses override this to consume it.
        return false;
    }

    /**
     * When given the Activity on attach again, register it as the Listener.
     *
     * @see Fragment#onAttach(Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.log(2, this, "onAttach", "activity:" + activity);
        // An activity that does not implement CapturePresenter leaves callback unchanged, so it
        // stays null after a detach.
        if (activity instanceof CapturePresenter) {
            callback = (CapturePresenter) activity;
        }
    }
}
