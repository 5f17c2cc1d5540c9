/*
 * Shows a review-guide dialog whose view model comes, in onCreate, either from the owner given to
 * the constructor or from the host activity, so onCreate must run before any key or dismiss
 * handling. The two buttons get a RatingDialogClickListener built with this fragment and codes 0
 * and 1. A back-key release dismisses the dialog and posts activityEvent. Every dismissal then
 * posts cloudInfoEvent through onDismiss.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.rating;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import rating.RatingDialogClickListener;
import app.viewmodel2.TripleEventViewModel;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * This is rating dialog fragment.
 */
public class RatingDialogFragment extends DialogFragment {
    /**
     * Click code for the Google Play button; the later button gets DEFAULT_CODE + 1, which is 1.
     */
    public static final int DEFAULT_CODE = 0;

    /**
     * Null until onCreate assigns it, so the key listener and onDismiss depend on onCreate having
     * run first.
     */
    public TripleEventViewModel viewModel;

    /**
     * Set only by the owner-taking constructor; a fragment recreated through the no-argument
     * constructor has null here and falls back to the activity scope.
     */
    @Nullable
    public ViewModelStoreOwner viewModelStoreOwner = null;

    public RatingDialogFragment() {
    }

    public RatingDialogFragment(@NonNull ViewModelStoreOwner viewModelStoreOwner) {
        this.viewModelStoreOwner = viewModelStoreOwner;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewModelProvider viewModelProvider;
        // With no owner supplied, the view model is shared with the host activity, so observers
        // there receive activityEvent and cloudInfoEvent.
        if (viewModelStoreOwner == null) {
            viewModelProvider = new ViewModelProvider(requireActivity());
        } else {
            viewModelProvider = new ViewModelProvider(viewModelStoreOwner);
        }
        // The provider returns the same instance for the same owner and class, so the host reads
        // the events this dialog posts.
        viewModel = viewModelProvider.get(TripleEventViewModel.class);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touches outside the window do not close it, which leaves the back key and the button
        // listeners as the ways out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only key release is handled, so one back press posts one activityEvent. The key-down
                // returns false and falls through.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    dismiss();
                    viewModel.activityEvent.postValue(null);
                    // Returning true consumes the release so the dialog's default back handling
                    // does not cancel it a second time.
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the root's layout parameters from the XML are not applied.
        View view = inflater.inflate(R.layout.dialog_review_guide, null);

        TextView tvGooglePlay = view.findViewById(R.id.id_launch_google_play);
        tvGooglePlay.setOnClickListener(new RatingDialogClickListener(this, DEFAULT_CODE));

        TextView btnLater = view.findViewById(R.id.btnLater);
        btnLater.setOnClickListener(new RatingDialogClickListener(this, DEFAULT_CODE + 1));

        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialogInterface) {
        // Posted on every dismissal, including the back-key path, so a back press yields both
        // activityEvent and cloudInfoEvent.
        viewModel.cloudInfoEvent.postValue(null);
        // The event is posted before the superclass finishes its dismissal handling.
        super.onDismiss(dialogInterface);
    }
}
