/*
 * Shows paper size choices and a margin option in one list and writes the user's pick into the
 * shared SettingsApplier.currentSetting. onActivityCreated attaches a PageSizeMarginAdapter and
 * fills it through PrintSettingsBuilder.buildJobSettings with selector 3. A row click reads the
 * item at the row's tagged position and either stores its page size or toggles the margin type,
 * then rebuilds and refreshes the list. The inherited mClickedFlg locks clicks and the back key
 * while a click runs and is released on every click path.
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

import app.print.settings.PageSizeMarginAdapter;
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

public class PaperSizeFragment extends ErrorToastFragment implements View.OnClickListener {

    /**
     * Holds the items built for selector 3; row tags are positions into its items list.
     */
    public PageSizeMarginAdapter paperSizeAdapter;

    public ListView paperSizeList;

    @NonNull
    @Override
    public final ScreenType getFragmentType() {
        return ScreenType.PAPER_SIZE_SETTING_VIEW;
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        CNMLACmnLog.outObjectMethod(3, this, "onActivityCreated",
                "savedInstanceState:" + savedInstanceState);
        if (getActivity( ) == null) {
            return;
        }

        Toolbar toolbar = getActivity( ).findViewById(R.id.layoutPaperSizeSetting)
                .findViewById(R.id.app_toolbar_secondary);
        if (toolbar != null) {
            toolbar.setTitle(R.string.string_settings_paper_size_title);
            ((AppCompatActivity)getActivity( )).setSupportActionBar(toolbar);
        }


        this.paperSizeList = getActivity( ).findViewById(R.id.paperSizeList);

        this.paperSizeList.setDivider(null);

        this.paperSizeAdapter =
                new PageSizeMarginAdapter(MyApplication.getAppContext(), this);


        this.paperSizeList.setAdapter(this.paperSizeAdapter);

        PrintSettingsBuilder.buildJobSettings(this.paperSizeAdapter, 3);

        this.paperSizeAdapter.notifyDataSetChanged();
    }

    @Override
    public final boolean onBackKey() {
        CNMLACmnLog.outObjectMethod(2, this, "onBackKey");
        if (mClickedFlg) {
            return true;
        }

        return ScreenRouter.ScreenNavigator.changeFragment(
                getActivity( ),
                ScreenType.PRINT_SETTING_VIEW,
                null,
                null);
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


        // Only rows with the lay_paper_size_item id are handled; other views just release the
        // lock.
        if (v.getId() == R.id.lay_paper_size_item) {
            GeniePrintSetting currentSetting = SettingsApplier.currentSetting;
            CNMLSettingItem adapterSetting = null;
            // The tag must be an Integer position; it is unboxed here, before the null checks
            // below.
            int position = (int) v.getTag();
            if (currentSetting != null) {
                List<CNMLSettingItem> adapterSettingList = this.paperSizeAdapter.items;
                if (adapterSettingList != null) {
                    adapterSetting = adapterSettingList.get(position);
                }
            }
            // Without an item, a current setting or the list view, nothing is written and the lock
            // is released.
            if (adapterSetting == null
                    || currentSetting == null
                    || this.paperSizeList == null) {
                mClickedFlg = false;
                return;
            }
            String settingKey = adapterSetting.getKey();
            // The item's key chooses the action: a PageSize row stores its own value.
            if ("PageSize".equals(settingKey)) {
                currentSetting.setValue(
                        "PageSize", adapterSetting.getValue());
            } else if ("MarginType".equals(settingKey)) {
                String valueBefore = currentSetting.getValue(
                        "MarginType");
                // The margin row toggles the setting: a stored Min becomes Normal, and anything
                // else, including no value, becomes Min. Example: Normal becomes Min, and a second
                // click turns it back to Normal.
                String value = ("Min".equals(valueBefore))
                        ? "Normal"
                        : "Min";
                currentSetting.setValue("MarginType", value);
            }
            // Same rebuild as in onActivityCreated, so the list reflects the value just written.
            PrintSettingsBuilder.buildJobSettings(this.paperSizeAdapter, 3);

            if (MainActivity.isAccessibilityEnabled()) {
                if (position == 0) {
                    this.paperSizeList.setVisibility(View.INVISIBLE);
                    this.paperSizeList.setVisibility(View.VISIBLE);
                }
            }

            this.paperSizeAdapter.notifyDataSetChanged();

            v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            if (MainActivity.isAccessibilityEnabled()) {
                RadioButton radioButton = v.findViewById(R.id.radioButton);
                // Only page size rows are radio choices, so only they get checked and focused; the
                // margin row is left to the refresh above.
                if (radioButton != null && "PageSize".equals(settingKey)) {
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
        View convertView = inflater.inflate(R.layout.fragment_print_settings_paper_size,
                container,
                false);


        return convertView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // The list reference goes away with the view; onClick checks it for null.
        this.paperSizeList = null;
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
