/*
 * Shows the choices for the output partition print setting and stores the one the user taps. When
 * the host activity is created, it sets up the toolbar, binds a ChoiceSettingAdapter to the list
 * and fills it through PrintSettingsBuilder. Each tap writes the picked item's value into the
 * shared SettingsApplier.currentSetting and rebuilds the same list. The inherited mClickedFlg
 * guards against overlapping taps and makes the back key do nothing while a tap is being handled;
 * otherwise back returns to the print settings screen.
 */
package ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.ErrorToastFragment;
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;
import printsettings.GeniePrintSetting;
import printsettings.SettingsApplier;
import l7.ScreenRouter.ScreenType;
import static l7.ScreenRouter.ScreenNavigator;
import app.print.settings.ChoiceSettingAdapter;
import app.printing.settings.PrintSettingsBuilder;

import java.util.List;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

public class OutputPartitionFragment extends ErrorToastFragment implements View.OnClickListener {
    /**
     * This is null after onDestroyView, and onClick checks it before changing anything.
     */
    public ListView listView;
    @Nullable
    public ChoiceSettingAdapter adapter;

    @Override
    public final ScreenType getFragmentType() {
        return ScreenType.SHIFT_SORT;
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        CNMLACmnLog.outObjectMethod(3, this, "onActivityCreated", "savedInstanceState:" + bundle);
        if (getActivity() == null) {
            return;
        }
        // The activity layout must contain the alternate_output container, because its lookup
        // result is used without a null check; only the toolbar inside it may be absent.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.alternate_output).findViewById(R.id.view_tool_bar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.ids_lbl_alternate_output);
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }
        this.listView = (ListView) getActivity().findViewById(R.id.alternate_output_listview);
        this.listView.setDivider(null);
        this.adapter = new ChoiceSettingAdapter(MyApplication.getAppContext(), this);
        this.listView.setAdapter(this.adapter);
        // This fills the adapter's items, and onClick passes the same argument 17 so a rebuild
        // yields the same set of rows.
        PrintSettingsBuilder.buildJobSettings(this.adapter, 17);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(2, this, "onResume");
    }

    @Override
    public final void onPause() {
        super.onPause();
        CNMLACmnLog.outObjectMethod(2, this, "onPause");
    }

    @Override
    public final boolean onBackKey() {
        CNMLACmnLog.outObjectMethod(2, this, "onBackKey");
        // A tap that is still being handled consumes the back key by returning true.
        if (this.mClickedFlg) {
            return true;
        }
        return ScreenNavigator.navigateTo(getActivity(), ScreenType.PRINT_SETTING_VIEW, null, null);
    }

    @Override
    public final void onClick(View view) {
        CNMLACmnLog.outObjectMethod(2, this, "onClick");
        if (view == null) {
            return;
        }
        if (this.mClickedFlg) {
            return;
        }
        this.mClickedFlg = true;
        if (view.getId() == R.id.radio_button_for_selections) {
            GeniePrintSetting geniePrintSetting = SettingsApplier.currentSetting;
            // Releasing the flag before this early return keeps later taps working.
            if (geniePrintSetting == null || this.listView == null) {
                this.mClickedFlg = false;
                return;
            }
            // The tag holds the row position, which is used as an index into the adapter items;
            // e.g. tag 2 picks the third choice.
            int intValue = ((Integer) view.getTag()).intValue();
            if (this.adapter != null) {
                List items = this.adapter.items;
                if (items != null) {
                    CNMLSettingItem settingItem = (CNMLSettingItem) items.get(intValue);
                    if (settingItem != null) {
                        geniePrintSetting.setValue("OutputPartition", settingItem.getValue());
                    }
                }
                // Rebuilding after the write lets the rows show the newly stored choice.
                PrintSettingsBuilder.buildJobSettings(this.adapter, 17);
                if (MainActivity.isAccessibilityEnabled() && intValue == 0) {
                    // Hide and show the list again so that it is redrawn
                    this.listView.setVisibility(View.INVISIBLE);
                    this.listView.setVisibility(View.VISIBLE);
                }
                this.adapter.notifyDataSetChanged();
                // Event type 8 is TYPE_VIEW_SELECTED, which announces the selection to
                // accessibility services.
                view.sendAccessibilityEvent(8);
                if (MainActivity.isAccessibilityEnabled()) {
                    // With accessibility on, the radio button in the tapped row is checked at once
                    // and given accessibility focus through event 32768,
                    // TYPE_VIEW_ACCESSIBILITY_FOCUSED.
                    RadioButton radioButton = (RadioButton) view.findViewById(R.id.text_for_columns_alternate_output_list_item_act);
                    if (radioButton != null) {
                        radioButton.setChecked(true);
                        radioButton.sendAccessibilityEvent(32768);
                    }
                }
            }
        }
        // Views with other ids also reach this line, so the flag is cleared on every normal return
        // that set it.
        this.mClickedFlg = false;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.listView = null;
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.view_configuration_alternate_output, viewGroup, false);
    }
}
