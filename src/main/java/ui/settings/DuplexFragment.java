/*
 * Shows the duplex choices as a single-choice list and saves the tapped one under the "Duplex" key
 * of the shared current print setting. onActivityCreated sets the toolbar, attaches a
 * ChoiceSettingAdapter to the list and fills it through PrintSettingsBuilder.buildJobSettings with
 * argument 10. onClick writes the chosen item's value, rebuilds and redraws the list, and sends
 * accessibility focus events. The inherited mClickedFlg keeps a second tap out until the first one
 * is handled, and onBackKey consumes the key meanwhile. Otherwise back goes to the print settings
 * screen.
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
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.ErrorToastFragment;
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import java.util.List;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

import app.print.settings.ChoiceSettingAdapter;
import app.printing.settings.PrintSettingsBuilder;
import printsettings.GeniePrintSetting;
import printsettings.SettingsApplier;
import l7.ScreenRouter;

/**
 * Duplex: checked status fragment
 */
public class DuplexFragment extends ErrorToastFragment implements View.OnClickListener {
    // adapter
    @Nullable
    public ChoiceSettingAdapter adapter;
    // listview
    public ListView listView;

    /**
     * getFragmentType
     */
    @Override
    public ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.DUPLEX_VIEW;
    }

    /**
     * onActivityCreated
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outObjectMethod(3, this, "onActivityCreated",
                "savedInstanceState:" + savedInstanceState);
        // Every view lookup needs the activity; without it listView stays null, so onClick skips
        // its update.
        if (getActivity() == null) {
            return;
        }
        // toolbar setting
        View toolBarView = getActivity().findViewById(R.id.duplex_header_layout);
        // Only the toolbar may be missing without harm; a missing header layout throws on this
        // lookup.
        Toolbar tb = toolBarView.findViewById(R.id.tool_bar);
        if (tb != null) {
            tb.setTitle(R.string.screen_title_duplex);
            ((AppCompatActivity) getActivity()).setSupportActionBar(tb);
        }
        listView = getActivity().findViewById(R.id.duplex_list_view);
        listView.setDivider(null);
        adapter = new ChoiceSettingAdapter(MyApplication.getAppContext(), this);
        listView.setAdapter(adapter);
        // Filled after the adapter is attached; the next call redraws the list with the built
        // items.
        PrintSettingsBuilder.buildJobSettings(adapter, 10);
        adapter.notifyDataSetChanged();
    }

    /**
     * onCreateView
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_duplex_setting, container, false);
    }

    /**
     * onDestroyView
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null listView stops onClick from changing the setting after the view is destroyed;
        // adapter keeps its value.
        listView = null;
    }

    /**
     *
     *
     * Process Back key down event.
     * @return Back key down event was consumed (true) or not (false).
     */
    @Override
    public boolean onBackKey() {
        CNMLACmnLog.outObjectMethod(2, this, "onBackKey");
        boolean ret = true;
        // The key is consumed, with no navigation, while a row tap is still being processed.
        if (mClickedFlg) {
            return ret;
        }

        return ScreenRouter.ScreenNavigator.navigateBackToScreen(getActivity(), ScreenRouter.ScreenType.PRINT_SETTING_VIEW, null, null);
    }

    /**
     * onClick
     */
    @Override
    public void onClick(View view) {
        CNMLACmnLog.outObjectMethod(2, this, "onClick");
        if (view == null) {
            return;
        }
        // Further taps are ignored until one of the switch branches clears the flag.
        if (mClickedFlg) {
            return;
        }
        // disable double tap.
        mClickedFlg = true;

        switch (view.getId()) {
            case R.id.setting_choice_row:
                GeniePrintSetting printSetting    = SettingsApplier.currentSetting;
                if (printSetting != null && listView != null) {
                    // The row tag must be an Integer index into adapter.items; a null tag fails on
                    // unboxing, and an index past the end throws from items.get.
                    int  position = (int) view.getTag();
                    // adapter is read without its own null check; it is assigned in
                    // onActivityCreated right after listView, and onDestroyView clears only
                    // listView.
                    List<CNMLSettingItem> items = adapter.items;
                    if (null != items) {
                        CNMLSettingItem selectedItem = items.get(position);
                        if (selectedItem != null) {
                            // Saved in the object held by SettingsApplier.currentSetting under the
                            // "Duplex" key.
                            printSetting.setValue("Duplex", selectedItem.getValue());
                        }
                    }
                    // Rebuilt whether or not an item was found for the row; notifyDataSetChanged
                    // below redraws it.
                    PrintSettingsBuilder.buildJobSettings(adapter, 10);

                    // accessibility event send
                    if (MainActivity.isAccessibilityEnabled() && position == 0) {
                        // The list is hidden and shown again only when accessibility is on and
                        // position 0 was tapped.
                        listView.setVisibility(View.INVISIBLE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                    // Sent for every handled tap; the row's radio button is checked and given
                    // accessibility focus only when accessibility is enabled.
                    view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    if (MainActivity.isAccessibilityEnabled()) {
                        RadioButton rb = view.findViewById(R.id.choice_image);
                        if (rb != null) {
                            rb.setChecked(true);
                            rb.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                        }
                    }
                }
                // Release double tap disabling.
                mClickedFlg = false;
                break;
            default:
                // Release double tap disabling.
                mClickedFlg = false;
                break;
        }
    }

    /**
     * onResume
     */
    @Override
    public void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(2, this, "onResume");
    }

    /**
     * onPause
     */
    @Override
    public void onPause() {
        super.onPause();
        CNMLACmnLog.outObjectMethod(2, this, "onPause");
    }
}
