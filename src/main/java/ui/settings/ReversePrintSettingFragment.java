/*
 * Shows the choices for reverse printing and writes the tapped choice into
 * SettingsApplier.currentSetting under "ReversePrint". onActivityCreated binds a
 * ChoiceSettingAdapter, which PrintSettingsBuilder fills using code 18. onClick writes the value,
 * rebuilds with the same code, and refreshes the list and its accessibility focus. The inherited
 * mClickedFlg is held only during a single onClick call. onBackKey goes back to the print setting
 * screen unless that flag is set.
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
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.ErrorToastFragment;
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;
import app.printing.settings.PrintSettingsBuilder;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import printsettings.GeniePrintSetting;
import printsettings.SettingsApplier;
import l7.ScreenRouter;

/**
 * Every tap is handled completely inside onClick, so no state here outlives a single call.
 */
public class ReversePrintSettingFragment extends ErrorToastFragment
        implements View.OnClickListener {

    public ReversePrintSettingFragment() {
        super();
    }

    /**
     * Get fragment type.
     *
     * @return FragmentType
     */
    @Override
    public ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.REVERSE_PRINT;
    }

    /**
     * Declare this Activity complete creation.
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outObjectMethod(3, this, "onActivityCreated",
                "savedInstanceState:" + savedInstanceState);
        if (getActivity() == null) {
            return;
        }

        // The root view is found through the activity. The inflated layout must already contain
        // this id, or the toolbar lookup below throws.
        View rootView = getActivity().findViewById(R.id.reverse_print_setting_fragment_on_activity_created);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar_6b0);
        if (toolbar != null) {
            toolbar.setTitle(R.string.reverse_print_setting_fragment_title);

            AppCompatActivity mainActivity = (AppCompatActivity) getActivity();
            mainActivity.setSupportActionBar(toolbar);
        }

        // Kept in a field for onClick. onDestroyView clears it, after which taps are ignored.
        this.listView = getActivity().findViewById(R.id.list_view_514);
        this.listView.setDivider(null);
        this.adapter = new ChoiceSettingAdapter(MyApplication.getAppContext(), this);
        this.listView.setAdapter(this.adapter);

        // Rebuild the job settings
        PrintSettingsBuilder.buildJobSettings(this.adapter, 18);
        // Redraws after the build. onClick uses the same code 18, so the list keeps showing the
        // same choices.
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Create View.
     *
     * @param inflater           inflater
     * @param container          container
     * @param savedInstanceState savedInstanceState
     * @return View
     */
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reverse_print_setting, container, false);
    }

    /**
     * Relevant when onResume can be of use.
     */
    @Override
    public void onResume() {
        super.onResume();

        CNMLACmnLog.outObjectMethod(2, this, "onResume");
    }

    /**
     * When click view is here.
     *
     * @param v View
     */
    @Override
    public void onClick(final View v) {
        CNMLACmnLog.outObjectMethod(2, this, "onClick");
        if (v == null) {
            return;
        }
        if (mClickedFlg) {
            // DoubleTap prevention
            return;
        }
        mClickedFlg = true;

        switch (v.getId()) {
            case R.id.resolution_setting_fragment_on_click:
                GeniePrintSetting printSetting = SettingsApplier.currentSetting;
                // With no current setting, or after the view is destroyed, the tap is ignored. The
                // break still leads to the guard reset below.
                if ((printSetting == null) || (this.listView == null)) {
                    break;
                }
                // The row tag must be the list position as an Integer. A missing or non-Integer
                // tag throws here.
                int positionInt = (Integer) v.getTag();
                // Write to print settings
                if (this.adapter != null) {
                    if (this.adapter.items != null) {
                        CNMLSettingItem target = this.adapter.items.get(positionInt);
                        if (target != null) {
                            // A null item at that position leaves the setting unchanged, but the
                            // list is still rebuilt and redrawn.
                            printSetting.setValue("ReversePrint", target.getValue());
                        }
                    }

                    // Rebuild the job settings
                    PrintSettingsBuilder.buildJobSettings(this.adapter, 18);
                    // Re-show the list to move the accessibility focus
                    if (MainActivity.isAccessibilityEnabled() && positionInt == 0) {
                        this.listView.setVisibility(View.INVISIBLE);
                        this.listView.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                    // Sent after the redraw so accessibility services announce the tapped row.
                    v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    if (MainActivity.isAccessibilityEnabled()) {
                        // With accessibility on, the tapped row's radio button is checked and
                        // focused, so the new choice is announced on that row.
                        RadioButton radioButton = v.findViewById(R.id.radio_button);
                        if (radioButton != null) {
                            radioButton.setChecked(true);
                            radioButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                        }
                    }
                }
                break;
            default:
                break;
        }

        // Every path that set the guard reaches here, so the guard lasts only for this call.
        mClickedFlg = false;
    }

    /**
     * The onBackKey method is a version of OnBackKey.
     *
     * @return Event processing result
     */
    @Override
    public boolean onBackKey() {
        CNMLACmnLog.outObjectMethod(2, this, "onBackKey");

        // While a tap is being handled, the back key is consumed without navigating.
        if (mClickedFlg) {
            return true;
        }

        // Otherwise the screen returns to print settings, and the result of changeScreen becomes
        // the handled flag.
        return ScreenRouter.ScreenNavigator.changeScreen(
                getActivity(),
                ScreenRouter.ScreenType.PRINT_SETTING_VIEW,
                null, null);
    }

    /**
     * Relevant when onPause can be of use.
     */
    @Override
    public void onPause() {
        super.onPause();

        CNMLACmnLog.outObjectMethod(2, this, "onPause");
    }

    /**
     * Relevant when onDestroyView can be of use.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing the reference makes onClick's null check skip taps that arrive after the view
        // is destroyed.
        this.listView = null;
    }

    /***************************************************************************
     * [private] Field
     **************************************************************************/

    /** List View */
    public ListView listView;
    /** adapter */
    @Nullable
    public ChoiceSettingAdapter adapter;
}
