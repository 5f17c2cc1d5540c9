/*
 * Shows the paper feed choices as a list, writes the tapped choice into the shared current print
 * setting under the "InputSlot" key, and rebuilds the list so it shows the new value.
 * onActivityCreated sets up the toolbar, the list view and a ChoiceSettingAdapter, then fills the
 * adapter through PrintSettingsBuilder with mode 5. onClick repeats that build after each change.
 * The inherited mClickedFlg drops overlapping taps and makes the back key do nothing while a tap
 * is handled; otherwise back returns to the print setting screen.
 */
package ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.ErrorToastFragment;
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import app.print.settings.ChoiceSettingAdapter;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import app.printing.settings.PrintSettingsBuilder;
import printsettings.GeniePrintSetting;
import printsettings.SettingsApplier;
import l7.ScreenRouter;

public class InputSlotFragment extends ErrorToastFragment
		implements View.OnClickListener{

	/** Adapter */
	public ChoiceSettingAdapter adapter;
	/** ListView */
	public ListView listView;

	@Override
	public final ScreenRouter.ScreenType getFragmentType() {
		return ScreenRouter.ScreenType.PAPER_FEED_SETTING_VIEW;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CNMLACmnLog.outObjectMethod(3, this, "onActivityCreated",
				"savedInstanceState:" + savedInstanceState);

		// Stopping here leaves listView null, which makes onClick skip its update branch.
		if (getActivity() == null) {
			return;
		}

		// Display header.
		View fragmentContainer = getActivity().findViewById(
						R.id.paperFeedSettingViewContainer);
		Toolbar toolbar =
				(Toolbar) fragmentContainer.findViewById(R.id.toolbar);
		if (toolbar != null) {
			// Display header.
			toolbar.setTitle(R.string.dialog_paper_feed_title);
			AppCompatActivity activity = ((AppCompatActivity) getActivity());
			activity.setSupportActionBar(toolbar);
		}

		// Print Paper feed
		listView = (ListView) getActivity().findViewById(
				R.id.paperFeedListView);

		listView.setDivider(null);
		adapter = new ChoiceSettingAdapter(MyApplication.getAppContext(),
				this);
		listView.setAdapter(adapter);
		// Make setting to view
		PrintSettingsBuilder.buildJobSettings(adapter, 5);
		adapter.notifyDataSetChanged();
	}

	/**  onBackKey */
	@Override
	public final boolean onBackKey() {
		CNMLACmnLog.outObjectMethod(2, this, "onBackKey");

		// While a tap is being handled, back is swallowed: true is returned and the screen does
		// not change.
		if (mClickedFlg) {
			return true;
		} else {
			ScreenRouter.ScreenType screenId =
					ScreenRouter.ScreenType.PRINT_SETTING_VIEW;

			return ScreenRouter.ScreenNavigator.changeScreen(
					this.getActivity(),
					screenId,
					null,
					null);
		}
	}

	/**
	 * onClick
	 * @param v View
	 */
	@Override
	public final void onClick(View v) {
		CNMLACmnLog.outObjectMethod(2, this, "onClick");

		if (v == null) {
			return;
		}

		if (mClickedFlg) {
			return;
		}

		// Set before any work and cleared at the end of both branches, so a tap that arrives
		// during this handling is dropped.
		mClickedFlg = true;
		if (v.getId() == R.id.mode) {
			// get print setting
			GeniePrintSetting printSetting =
					SettingsApplier.currentSetting;
			if ((printSetting != null) && (listView != null)) {
				// Each row's tag holds its position in adapter.items; for example, a tap on the
				// third row yields 2 and selects that item's value.
				int index = (Integer) v.getTag();
				CNMLSettingItem settingItem = null;

				if (adapter.items != null) {
					settingItem = adapter.items.get(index);
					if (settingItem != null) {
						// Reflect the selected items.
						printSetting.setValue(
								"InputSlot",
								settingItem.getValue());
					}
				}

				// The list is rebuilt even when adapter.items is null or the row has no item, so
				// it always shows whatever the setting now holds.
				PrintSettingsBuilder.buildJobSettings(adapter, 5);
				// With accessibility on, a tap on the first row hides the list and shows it again
				// before the change notification.
				if (MainActivity.isAccessibilityEnabled() && (index == 0)) {
					listView.setVisibility(View.INVISIBLE);
					listView.setVisibility(View.VISIBLE);
				}

				adapter.notifyDataSetChanged();

				v.sendAccessibilityEvent(
						AccessibilityEvent.TYPE_VIEW_FOCUSED);
				// Under accessibility the tapped row's radio button is checked directly and given
				// accessibility focus, on top of the focus event already sent for the row.
				if (MainActivity.isAccessibilityEnabled()) {
					RadioButton button =
							(RadioButton) v.findViewById(
									R.id.settingChoiceRadio);
					if (button != null) {
						button.setChecked(true);
						button.sendAccessibilityEvent(
								AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
					}
				}
			}
			mClickedFlg = false;
		} else {
			mClickedFlg = false;
		}//end if

	}

	/**  onCreateView */
	@Override
	public final View onCreateView(
			@NonNull LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.screen_paper_feed_setting_view, container, false);
		return view;
	}


	/**  onPause */
	@Override
	public final void onPause() {
		super.onPause();
		CNMLACmnLog.outObjectMethod(2, this, "onPause");
	}

	/**  onResume */
    @Override
	public final void onResume() {
		super.onResume();
		CNMLACmnLog.outObjectMethod(2, this, "onResume");
    }

    @Override
	public final void onDestroyView() {
		super.onDestroyView();
		// Dropping the reference makes a later onClick skip the update, since that branch requires
		// a non-null listView.
		listView = null;
	}
}
