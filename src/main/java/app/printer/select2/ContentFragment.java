/*
 * Shows a data-bound screen over the activity. Its BooleanEventViewModel is taken from the parent
 * fragment when the fragment is nested, otherwise from the activity. While the fragment is resumed
 * and visible, back presses and touches stop here. On devices with the ARC feature, the activity's
 * wireless_arc_button is made invisible while this view exists and visible again when the fragment
 * is destroyed. The back callback is created in onCreate, switched by onPause and onResume, and
 * removed in onDestroy.
 */
package app.printer.select2;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;

import app.ui.binding.AbstractImageTextBinding;
import app.viewmodel2.BooleanEventViewModel;
import arc.network.ArcSystemUtils;
import com.google.firebase.inappmessaging.internal.ViewModelLookup;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

public class ContentFragment extends Fragment {
    /**
     * This is null until onCreate runs, and onDestroy dereferences it.
     */
    public BackCallback backCallback;

    public ContentFragment() {
        super(R.layout.fragment_canon_id_register_navigation);
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backCallback = new BackCallback(true);
        // With this fragment as the lifecycle owner, the dispatcher only consults the callback
        // while the fragment is at least started.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, backCallback);
    }

    @Override public final void onDestroy() {
        // The callback is detached before super.onDestroy, so back presses go to other handlers
        // from this point.
        backCallback.remove();
        super.onDestroy();
        // Restores the button that onViewCreated hid. Any failure, such as a detached activity
        // (requireActivity throws) or a missing view, is ignored.
        if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
            try {
                requireActivity().findViewById(R.id.wireless_arc_button).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                // Skip.
            }
        }
    }

    @Override public final void onPause() {
        super.onPause();
        // The callback is disabled while paused, so back presses reach other handlers.
        backCallback.setEnabled(false);
    }

    @Override public final void onResume() {
        super.onResume();
        // The callback is re-enabled only if the fragment is visible, so a hidden fragment leaves
        // back handling to others.
        if (isVisible()) {
            backCallback.setEnabled(true);
        }
    }

    @Override public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int initMarker = AbstractImageTextBinding.NONE;
        Object owner;
        // Binds the already-inflated view; the cast requires the layout's generated binding to
        // extend AbstractImageTextBinding.
        AbstractImageTextBinding binding = (AbstractImageTextBinding) DataBindingUtil.bind(
                view, DataBindingUtil.getDefaultComponent());

        // The lookup scope is the parent fragment when the fragment is nested, otherwise the
        // hosting activity.
        if (getParentFragment() == null) {
            owner = requireActivity();
        } else {
            owner = requireParentFragment();
        }

        binding.setViewModel((BooleanEventViewModel) ViewModelLookup.get(BooleanEventViewModel.class, owner));
        // Consuming every touch stops taps from reaching views behind this one.
        view.setOnTouchListener(new TouchBlocker());

        if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
            try {
                // INVISIBLE keeps the button's layout space, so the surrounding layout does not
                // shift.
                requireActivity().findViewById(R.id.wireless_arc_button).setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                // Skip.
            }
        }
    }

    /**
     * Returns true for every event, which has the same effect as ConsumeTouchListener.
     */
    public static final class TouchBlocker implements View.OnTouchListener {
        @Override public final boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }

    /**
     * The fragment's onPause and onResume drive the enabled state; the empty handler means the
     * press does nothing else.
     */
    public static final class BackCallback extends OnBackPressedCallback {
        public BackCallback(boolean enabled) {
            super(enabled);
        }

        // Consumes back presses while enabled.
        @Override public final void handleOnBackPressed() {
        }
    }
}
