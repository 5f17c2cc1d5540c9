package jp.co.fenrovex.oip.android.cms.ui.fragment.base;

import android.app.Activity;
import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import shared.core.android.common.util.debug.log.Log;
import shared.core.android.ui.main.activity.base.callback.CapturePresenter;
import shared.core.android.ui.main.app.view.screen.fragment.NavigableFragment;

/**
 * Base class of Preference Fragment.
 * <p>
 * Define the common methods of the fragment.
 */
public class CNDEBasePreferenceFragment extends PreferenceFragmentCompat implements NavigableFragment {
    /** Listener object. */
    public CapturePresenter callback = null;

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
        // Unlike CNDEBaseFragment, callback is not cleared here. It keeps the previous activity
        // until the next onAttach replaces it.
        super.onDetach();
        Log.debug(3, this, "onDetach", null);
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
     * When given the Activity on attach again, the listener is registered.
     *
     * @see Fragment#onAttach(Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A non-CapturePresenter activity leaves callback as it was, which may still be an earlier
        // activity.
        if (activity instanceof CapturePresenter) {
            callback = (CapturePresenter) activity;
        }
    }

    /**
     * @see PreferenceFragmentCompat#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * @see PreferenceFragmentCompat#onCreatePreferences(Bundle, String)
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }
}
