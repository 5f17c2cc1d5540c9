/*
 * Shows the page layout choices as a single-choice list and stores the picked value under
 * NumberUpInDocument in the shared SettingsApplier.currentSetting. onActivityCreated attaches a
 * ChoiceSettingAdapter to the list and fills it through PrintSettingsBuilder.buildJobSettings with
 * selector 15. Each row click writes the chosen item's value, rebuilds the adapter the same way
 * and refreshes the list. The inherited mClickedFlg blocks further clicks and the back key while a
 * click is handled, and every click path releases it.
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

import app.print.settings.ChoiceSettingAdapter;
import app.printing.settings.PrintSettingsBuilder;
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.ErrorToastFragment;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import l7.ScreenRouter;
import l7.ScreenRouter.ScreenType;
import printsettings.GeniePrintSetting;
import printsettings.SettingsApplier;

import java.util.List;

public class PageLayoutFragment extends ErrorToastFragment implements View.OnClickListener {

    /**
     * Created in onActivityCreated with this fragment as its second argument; its items list is
     * what the row positions index into.
     */
    @Nullable
    public ChoiceSettingAdapter pageLayoutAdapter;

    public ListView pageLayoutList;

    @NonNull
    @Override
    public final ScreenType getFragmentType() {
        return ScreenType.PAGE_LAYOUT;
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outObjectMethod(3, this, "onActivityCreated",
                "savedInstanceState:" + savedInstanceState);
        if (getActivity( ) == null) {
            return;
        }

        Toolbar toolbar = getActivity( ).findViewById(R.id.layoutPageLayout)
                .findViewById(R.id.app_toolbar_secondary);
        if (toolbar != null) {
            toolbar.setTitle(R.string.string_settings_study_title);
            ((AppCompatActivity)getActivity( )).setSupportActionBar(toolbar);
        }

        this.pageLayoutList = getActivity( ).findViewById(R.id.pageLayoutList);

        this.pageLayoutList.setDivider(null);

        this.pageLayoutAdapter = new ChoiceSettingAdapter(MyApplication.getAppContext(), this);


        this.pageLayoutList.setAdapter(this.pageLayoutAdapter);

        // Fills the adapter's items for selector 15; notifyDataSetChanged then makes the list draw
        // them.
        PrintSettingsBuilder.buildJobSettings(this.pageLayoutAdapter, 15);

        this.pageLayoutAdapter.notifyDataSetChanged();
    }

    @Override
    public final boolean onBackKey() {
        CNMLACmnLog.outObjectMethod(2, this, "onBackKey");
        if (mClickedFlg) {
            return true;
        }

        // Back goes to the print settings screen unless a click is still locked, in which case the
        // key is consumed.
        return ScreenRouter.ScreenNavigator.changeFragment(
                getActivity( ), ScreenType.PRINT_SETTING_VIEW, null, null);
    }

    @Override
    public final void onClick(final View v) {
        CNMLACmnLog.outObjectMethod(2, this, "onClick");
        if (v == null) {
            return;
        }
        if (mClickedFlg) {
            return;
        }
        mClickedFlg = true;

        // Only rows with the lay_list_item id are handled; any other view just releases the lock.
        if (v.getId() == R.id.lay_list_item) {

            GeniePrintSetting currentSetting = SettingsApplier.currentSetting;

            if (currentSetting == null || this.pageLayoutList == null) {
                mClickedFlg = false;
                return;
            }

            // The tag must be an Integer position within the adapter's items. The items are rebuilt after
            // each click, so a position always refers to the current list.
            int position = (Integer) v.getTag();
            List<CNMLSettingItem> adapterSettingList = this.pageLayoutAdapter.items;
            CNMLSettingItem adapterSetting = null;
            if (adapterSettingList != null) {
                adapterSetting = adapterSettingList.get(position);
            }
            // The value of the picked item becomes the NumberUpInDocument setting. With no item
            // list, the setting is left as it was, but the list is still rebuilt.
            if (adapterSetting != null) {
                currentSetting.setValue("NumberUpInDocument",
                        adapterSetting.getValue());
            }

            // Rebuilding after the write lets the adapter reflect the new selection before
            // notifyDataSetChanged redraws.
            PrintSettingsBuilder.buildJobSettings(this.pageLayoutAdapter, 15);

            if (MainActivity.isAccessibilityEnabled()) {
                // With accessibility on and the first row picked, the list is hidden and shown
                // again in one step before the refresh.
                if (position == 0) {
                    this.pageLayoutList.setVisibility(View.INVISIBLE);
                    this.pageLayoutList.setVisibility(View.VISIBLE);
                }
            }

            this.pageLayoutAdapter.notifyDataSetChanged();

            // Focus events on the clicked row, and with accessibility on a checked radio holding
            // accessibility focus, let a screen reader announce the new choice on the row the user
            // touched.
            v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            if (MainActivity.isAccessibilityEnabled()) {
                RadioButton radioButton = v.findViewById(R.id.radioButton);
                if (radioButton != null) {
                    radioButton.setChecked(true);
                    radioButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                }
            }
            mClickedFlg = false;

        } else {
            mClickedFlg = false;
        }
    }


    @Nullable
    @Override
    public final View onCreateView(
            @NonNull final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        View convertView = inflater.inflate(
                R.layout.fragment_print_settings_page_layout, container, false);


        return convertView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();



        // The list reference goes away with the view; onClick checks it for null.
        this.pageLayoutList = null;
    }

    @Override
    public final void onPause() {
        super.onPause();
        CNMLACmnLog.outObjectMethod(2, this, "onPause");
    }

    @Override
    public final void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(2, this, "onResume");
    }
}
