/*
 * Shows the trimming settings: an on/off row, a size row and a portrait/landscape radio group.
 * Their state lives in public fields that come from the arguments bundle or saved instance state.
 * onCreate reads that state, onCreateView inflates the layout and caches the icon, size text and
 * radio group, and onActivityCreated pushes the state into those views and attaches the listeners.
 * The nested dialog fragments reach back through getTargetFragment to read sizeNames and
 * sizeIndex, call setTrimmingEnabled, or forward a size choice to the activity's callback.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import analytics.AnalyticsTracker;
import app.dialog.AlertDialogBuilder;

public class TrimmingConfigFragment extends Fragment {

    /**
     * Implemented by the hosting activity, since onAttach refuses any other;
     * SizeSelectDialogFragment calls onSizeSelected with the list index the user tapped.
     */
    public interface TrimmingConfigCallback {
        boolean isTrimmingEnabled();

        void onRemoveRequested();

        void onSizeSelected(int position);
    }

	/**
	 * Yes/No confirmation that back and outside taps cannot close. Yes switches trimming on
	 * through the target fragment and No changes nothing, while each answer bumps and saves its
	 * own analytics counter.
	 */
	public static class CompressConfirmDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            setCancelable(false);
            // The code showing this dialog must set the target fragment, because the Yes handler
            // calls into it with no null check.
            final TrimmingConfigFragment fragment = (TrimmingConfigFragment) getTargetFragment();
            FragmentActivity activity = getActivity();
            AlertDialog.Builder builder = new AlertDialogBuilder(activity);

            builder.setMessage(R.string.n121_6_triming_warning_compress)
                    .setPositiveButton(R.string.n69_28_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        	fragment.setTrimmingEnabled(true);
                            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
                            tracker.countUp("TrimingCompressionOK", 1);
                            tracker.save();
                        }
                    })
                    .setNegativeButton(R.string.n69_29_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
                            tracker.countUp("TrimingCompressionCancel", 1);
                            tracker.save();
                        }
                    });

            return builder.create();
        }
    }

    /**
     * Yes/No warning shown before the size is changed. Yes records TrimingRemoveOK and chains to
     * SizeSelectDialogFragment with the same target fragment, and No only records
     * TrimingRemoveCancel.
     */
    public static class SizeChangeDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            setCancelable(false);
            final TrimmingConfigFragment fragment = (TrimmingConfigFragment) getTargetFragment();
            FragmentActivity activity = getActivity();
            AlertDialog.Builder builder = new AlertDialogBuilder(activity);

            builder.setMessage(R.string.n121_4_triming_warning_clear)
                    .setPositiveButton(R.string.n69_28_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
                            tracker.countUp("TrimingRemoveOK", 1);
                            tracker.save();
                            
                        	TrimmingConfigFragment targetFragment = fragment;
                            SizeSelectDialogFragment dialogFragment = new SizeSelectDialogFragment();
                            dialogFragment.setTargetFragment(targetFragment, 0);
                            // Shown through the target fragment's FragmentManager, not this
                            // dialog's own, under TAG_DIALOG.
                            dialogFragment.show(fragment.getFragmentManager(), TAG_DIALOG);
                        }
                    })
                    .setNegativeButton(R.string.n69_29_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
                            tracker.countUp("TrimingRemoveCancel", 1);
                            tracker.save();
                        }
                    });

            return builder.create();
        }
    }

    /**
     * Single-choice list of sizeNames with sizeIndex pre-checked, where -1 leaves no row checked.
     * Tapping a row passes its index to the callback and closes the list, and this dialog never
     * writes sizeIndex itself.
     */
    public static class SizeSelectDialogFragment extends DialogFragment{
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final TrimmingConfigFragment fragment = (TrimmingConfigFragment) getTargetFragment();

            AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
            ArrayList<String> itemArray = fragment.sizeNames;
            // setSingleChoiceItems takes an array, so the list is copied into a CharSequence
            // array; sizeNames must be non-null here.
            CharSequence[] items = itemArray.toArray(new CharSequence[itemArray.size()]);
            builder.setSingleChoiceItems(items, fragment.sizeIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    TrimmingConfigCallback callback = fragment.callback;
                    // callback stays null until onAttach runs, so a tap before that is dropped
                    // instead of failing.
                    if (callback != null) {
                        callback.onSizeSelected(position);
                    }
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.n6_3_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            return builder.create();
        }
    }

    /**
     * Tag under which SizeChangeDialogFragment shows the size list.
     */
    public static final String TAG_DIALOG = "TrimmingConfigFragment.TAG_DIALOG";

	private static final String KEY_ENABLED = "TrimmingConfigFragment.KEY_ENABLED";
	private static final String KEY_SIZE_ARRAY = "TrimmingConfigFragment.KEY_SIZE_ARRAY";
	private static final String KEY_SIZE_INDEX = "TrimmingConfigFragment.KEY_SIZE_INDEX";
	private static final String KEY_ORIENTATION = "TrimmingConfigFragment.KEY_ORIENTATION";

	/**
	 * These values are restored in onCreate and written back in onSaveInstanceState; -1 is what
	 * they hold until a bundle supplies a value.
	 */
	public boolean trimmingEnabled = false;
	public ArrayList<String> sizeNames = null;
	public int sizeIndex = -1;
	public int orientation = -1;

	/**
	 * View references are cached in onCreateView and stay null before it runs.
	 */
	public ImageView enabledIcon = null;
	public TextView sizeText = null;
	public RadioGroup orientationGroup = null;

	/**
	 * The attached activity, cast to the callback type in onAttach.
	 */
	public TrimmingConfigCallback callback = null;

	public static final int defaultIndex = 0;

	public TrimmingConfigFragment() {
		// Required empty public constructor
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView, so getView is non-null and setTrimmingEnabled does not
		// throw; it greys out or enables the size and orientation rows to match the flag.
		setTrimmingEnabled(trimmingEnabled);
		setOrientation(orientation);
		// sizeNames must be non-null and sizeIndex inside its range, e.g. 0..2 for three names;
		// the default -1 makes get throw.
		sizeText.setText(sizeNames.get(sizeIndex));

		View parent = getView();
		if (parent == null) {
			return;
		}

		View enabledArea = parent.findViewById(R.id.trimming_config_enabled_area);
		View sizeArea = parent.findViewById(R.id.trimming_config_size_area);

		// Listeners go on after setOrientation has checked the initial radio button, so restoring
		// the orientation never reaches OrientationChangeListener.
		enabledArea.setOnClickListener(new EnabledAreaClickListener(this));
		sizeArea.setOnClickListener(new SizeAreaClickListener(this));
		orientationGroup.setOnCheckedChangeListener(new OrientationChangeListener(this));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Hosting this fragment in an activity that lacks TrimmingConfigCallback fails at attach
		// time.
		if(!(activity instanceof TrimmingConfigCallback)) {
			throw new RuntimeException("Activity must implement TrimmingConfigCallback.");
		}
		callback = (TrimmingConfigCallback)activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments give the initial state, and a saved bundle, when present, overrides all four
		// values; a missing key reads as false, null or 0.
		Bundle args = getArguments();
		if(args != null) {
			trimmingEnabled = args.getBoolean(KEY_ENABLED);
			sizeNames = args.getStringArrayList(KEY_SIZE_ARRAY);
			sizeIndex = args.getInt(KEY_SIZE_INDEX);
			orientation = args.getInt(KEY_ORIENTATION);
		}
		if(savedInstanceState != null) {
			trimmingEnabled = savedInstanceState.getBoolean(KEY_ENABLED);
			sizeNames = savedInstanceState.getStringArrayList(KEY_SIZE_ARRAY);
			sizeIndex = savedInstanceState.getInt(KEY_SIZE_INDEX);
			orientation = savedInstanceState.getInt(KEY_ORIENTATION);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated without a parent; the returned view is added to the container by the fragment
		// machinery.
		View fragmentView = inflater.inflate(R.layout.fragment_trimming_config, null);

		enabledIcon = (ImageView)fragmentView.findViewById(R.id.trimming_config_enabled_area).findViewById(R.id.icon);
		sizeText = (TextView)fragmentView.findViewById(R.id.trimming_config_size_area).findViewById(R.id.small);
		orientationGroup = (RadioGroup)fragmentView.findViewById(R.id.trimming_config_orientation_group);

		View orientationArea = fragmentView.findViewById(R.id.trimming_config_orientation_area);
		// Only the radio buttons inside take taps, not the surrounding row.
		orientationArea.setClickable(false);

		TextView enabledTitle = (TextView)fragmentView.findViewById(R.id.trimming_config_enabled_area).findViewById(R.id.text);
		TextView sizeTitle = (TextView)fragmentView.findViewById(R.id.trimming_config_size_area).findViewById(R.id.large);

		enabledTitle.setText(R.string.n121_1_triming_action);
		sizeTitle.setText(R.string.n121_2_triming_size);

		// One selector is shared by the three texts, so their colours follow the enabled state
		// that setViewTreeEnabled sets.
		ColorStateList colorStateList = getResources().getColorStateList(R.color.btn2_selector_text_color);
		enabledTitle.setTextColor(colorStateList);
		sizeTitle.setTextColor(colorStateList);
		sizeText.setTextColor(colorStateList);

		return fragmentView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Uses the same four keys that onCreate reads, so the state survives recreation.
		outState.putBoolean(KEY_ENABLED, trimmingEnabled);
		outState.putStringArrayList(KEY_SIZE_ARRAY, sizeNames);
		outState.putInt(KEY_SIZE_INDEX, sizeIndex);
		outState.putInt(KEY_ORIENTATION, orientation);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Throws if called before the view exists. Besides storing the flag, it swaps the icon and
	 * enables or disables the size row and the whole orientation subtree; the size row also stops
	 * being clickable when trimming is off.
	 */
	public final void setTrimmingEnabled(boolean isEnabled) {

		if(getView() == null) {
			throw new RuntimeException(
				"View has not created. " +
					"(might be before onCreateView)");
		}

		trimmingEnabled = isEnabled;

		View sizeArea = getView().findViewById(R.id.trimming_config_size_area);
		View orientationArea = getView().findViewById(R.id.trimming_config_orientation_area);

		if(isEnabled) {
			enabledIcon.setImageResource(R.drawable.id0016_1);

			sizeArea.setClickable(true);
			setViewTreeEnabled(sizeArea, true);

			setViewTreeEnabled(orientationArea, true);
			orientationGroup.setEnabled(true);
		}
		else {
			enabledIcon.setImageResource(R.drawable.id0016_2);

			sizeArea.setClickable(false);
			setViewTreeEnabled(sizeArea, false);

			setViewTreeEnabled(orientationArea, false);
			orientationGroup.setEnabled(false);
		}
	}

	/**
	 * Depth-first: the view itself, then each child recursively, so a row holding a group of two
	 * texts gets four setEnabled calls.
	 */
	public final void setViewTreeEnabled(View view, boolean isEnabled) {
		view.setEnabled(isEnabled);

		if(view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup)view;

			for(int i=0; i<viewGroup.getChildCount(); i++) {
				setViewTreeEnabled(viewGroup.getChildAt(i), isEnabled);
			}
		}
	}

	/**
	 * Stores the index even when there is no view yet, so onActivityCreated can apply it later;
	 * the default -1 checks the landscape button.
	 */
	public final void setOrientation(int index) {
		this.orientation = index;
		if(getView() != null) {
			RadioButton button;
			// 0 is portrait, anything else is landscape
			if (orientation == 0) {
				button = (RadioButton)getView().findViewById(R.id.trimming_config_orientation_portrait);
				button.setChecked(true);
			}
			else {
				button = (RadioButton)getView().findViewById(R.id.trimming_config_orientation_landscape);
				button.setChecked(true);
			}
		}
	}
}
