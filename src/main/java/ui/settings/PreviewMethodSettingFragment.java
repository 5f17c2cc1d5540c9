/*
 * Shows the preview method setting as a list and switches the shared value between "Genie" and
 * "Cloud" on each tap. onActivityCreated sets up the toolbar and binds a PreviewMethodAdapter,
 * which PrintSettingsBuilder fills using code 9. onClick writes the new value into
 * SettingsApplier.currentSetting and rebuilds the adapter with the same code. onBackKey checks the
 * combination of preview method, resolution and layout before going back to the print setting
 * screen. For "Cloud" at "600dpi" it opens a confirmation dialog, and the inner
 * ResolutionConvertAlertDialog handles the user's answer. The inherited mClickedFlg stops
 * overlapping taps, and stops back presses while a tap is being handled.
 */
package ui.settings;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.print.settings.PreviewMethodAdapter;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.ErrorToastFragment;
import app.dialogbase.BaseDialogFragment;
import app.dialog.ConfirmDialog;
import app.printing.settings.PrintSettingsBuilder;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import printsettings.GeniePrintSetting;
import printsettings.SettingsApplier;
import l7.ScreenRouter;

/**
 * The fragment of preview method setting.
 */
public class PreviewMethodSettingFragment extends ErrorToastFragment
        implements View.OnClickListener {

    /***************************************************************************
     * [public] Function
     **************************************************************************/

    public PreviewMethodSettingFragment() {
        super();
    }

    /**
     * Get fragment type.
     *
     * @return FragmentType
     */
    @Override
    public ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.PREVIEW_METHOD_SETTING_VIEW;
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
        // The root view is looked up through the activity. The layout inflated in onCreateView
        // must already contain this id, or rootView is null and the toolbar lookup on the next
        // line throws.
        View rootView = getActivity().findViewById(R.id.preview_method_setting_fragment_on_activity_created);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar_6b0);
        if (toolbar != null) {
            toolbar.setTitle(R.string.preview_method_setting_fragment_title);

            AppCompatActivity mainActivity = (AppCompatActivity) getActivity();
            mainActivity.setSupportActionBar(toolbar);
        }

        ListView listView = getActivity().findViewById(R.id.list_view_47b);
        listView.setDivider(null);
        adapter = new PreviewMethodAdapter(MyApplication.getAppContext(), this);
        // The adapter is created on every activity creation and kept in the public field, because
        // onClick rebuilds this same instance.
        listView.setAdapter(this.adapter);

        // Rebuild the job settings
        PrintSettingsBuilder.buildJobSettings(this.adapter, 9);
        // Redraws the list after the build so that the rows show what buildJobSettings put into
        // the adapter. onClick passes the same code 9, so both builds produce the same kind of
        // rows.
        adapter.notifyDataSetChanged();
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
        return inflater.inflate(R.layout.fragment_preview_method_setting, container, false);
    }

    /**
     * The onBackKey method is a version of OnBackKey.
     *
     * @return Event processing result
     */
    @Override
    public boolean onBackKey() {
        CNMLACmnLog.outObjectMethod(2, this, "onBackKey");

        // While a tap is still being handled, the back key is reported as handled and nothing else
        // happens.
        if (mClickedFlg) {
            return true;
        }

        // Stays false when there is no current setting, when no fragment manager is available, or
        // when the dialog is already showing. In those cases the caller sees the back key as not
        // handled.
        boolean handlingFlg = false;
        GeniePrintSetting printSetting = SettingsApplier.currentSetting;
        if (printSetting != null) {
            String previewMethod = printSetting.getValue("PreviewMethod");
            String resolution = printSetting.getValue("Resolution");
            String numberUp = printSetting.getValue("NumberUpInDocument");
            // "Cloud" at "600dpi" is not left unchanged. The user must confirm the switch to
            // "300dpi" in the dialog before the screen can be left.
            if ("Cloud".equals(previewMethod)
                    && "600dpi".equals(resolution)) {
                CNMLACmnLog.outObjectMethod(3, this, "showResolutionChangeDialog");

                FragmentManager fm = getActivityFragmentManager();
                if (fm != null) {
                    // Checking the tag first keeps a second back press from stacking another copy
                    // of the dialog on top of the one already shown.
                    Fragment fragment = fm.findFragmentByTag(CONVERT_ALERT_TAG);
                    if (fragment == null) {
                        ConfirmDialog dialog = ConfirmDialog.newWithMessageIds(
                                new ResolutionConvertAlertDialog(),
                                R.string.preview_method_setting_fragment_text,
                                R.string.ok,
                                R.string.cancel,
                                true);
                        dialog.showDialog(fm, CONVERT_ALERT_TAG);

                        // Navigation is left to the dialog listener, so the back key counts as
                        // handled while the dialog is open.
                        handlingFlg = true;
                    }
                }
            } else if ("Cloud".equals(previewMethod)
                    && !"1UP".equals(numberUp)
                    && !"2UP".equals(numberUp)) {
                // Under "Cloud" only "1UP" and "2UP" are kept. Any other layout, for example "4UP"
                // or an unset value, becomes "1UP" before returning. So "Cloud", "300dpi", "4UP"
                // leaves with "1UP".
                printSetting.setValue("NumberUpInDocument", "1UP");
                handlingFlg = ScreenRouter.ScreenNavigator.changeScreen(
                        getActivity(),
                        ScreenRouter.ScreenType.PRINT_SETTING_VIEW,
                        null, null);
            } else {
                // Any other combination, including "Genie" at any resolution, goes back unchanged.
                // The result of changeScreen becomes the handled flag.
                handlingFlg = ScreenRouter.ScreenNavigator.changeScreen(
                        getActivity(),
                        ScreenRouter.ScreenType.PRINT_SETTING_VIEW,
                        null, null);
            }
        }

        return handlingFlg;
    }

    /**
     * When click view is here.
     *
     * @param v v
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

        // The empty defaults mean a view without a CNMLSettingItem tag fails the key check and
        // only releases the guard.
        String key = "";
        String value = "";
        if (v.getTag() instanceof CNMLSettingItem) {
            CNMLSettingItem item = (CNMLSettingItem) v.getTag();
            key = item.getKey();
            value = item.getValue();
        }

        if ("PreviewMethod".equals(key)) {
            GeniePrintSetting printSetting = SettingsApplier.currentSetting;
            if (printSetting != null) {
                // The tap toggles the setting rather than selecting a row. A row holding "Genie"
                // switches the setting to "Cloud", and any other value, including "Cloud",
                // switches it to "Genie".
                if ("Genie".equals(value)) {
                    printSetting.setValue("PreviewMethod", "Cloud");
                } else {
                    printSetting.setValue("PreviewMethod", "Genie");
                }
                PrintSettingsBuilder.buildJobSettings(adapter, 9);
                adapter.notifyDataSetChanged();
                // After the redraw, accessibility services are told that the tapped row has focus.
                v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        }

        // The handler runs to completion in one call, so once the earlier checks pass, the guard
        // is cleared on every path.
        mClickedFlg = false;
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
     * Relevant when onResume can be of use.
     */
    @Override
    public void onResume() {
        super.onResume();

        CNMLACmnLog.outObjectMethod(2, this, "onResume");
    }

    /***************************************************************************
     * [private] Function
     **************************************************************************/

    public PreviewMethodAdapter adapter;

    /**
     * Releases the double-tap guard.
     */
    public static void resetClickedFlag(PreviewMethodSettingFragment fragment) {
        // The dialog listener calls this on cancel, so that taps and back presses are accepted
        // again.
        fragment.mClickedFlg = false;
    }

    /***************************************************************************
     * [private] Inner Class
     **************************************************************************/

    /**
     * CloudPrint is resolution of 600 dpi is changed to 300 dpi
     */
    public final class ResolutionConvertAlertDialog
            extends BaseDialogFragment implements ConfirmDialog.ResultListener {
        // Button click event
        @Override
        public void onDismissed(int btnId, String tag) {
            // Dismissals with no tag, or with another dialog's tag, are ignored.
            if (tag == null) {
                return;
            }
            if (tag.equals(CONVERT_ALERT_TAG)) {
                // Button 1 is taken as OK. The resolution drops to "300dpi" and the screen returns
                // to the print setting view directly, without running onBackKey again.
                if (btnId == 1) {
                    GeniePrintSetting printSetting = SettingsApplier.currentSetting;
                    if (printSetting != null) {
                        printSetting.setValue("Resolution", "300dpi");
                    }
                    ScreenRouter.ScreenNavigator.changeScreen(
                            PreviewMethodSettingFragment.this.getActivity(),
                            ScreenRouter.ScreenType.PRINT_SETTING_VIEW,
                            null, null);
                } else {
                    // Any other button leaves the settings unchanged and only clears the guard, so
                    // the user stays on this screen.
                    PreviewMethodSettingFragment.resetClickedFlag(PreviewMethodSettingFragment.this);
                }
            }
        }

        @Override
        public void onShown(String tag, AlertDialog alertDialog) {
            // nop
        }
    }

    /***************************************************************************
     * [private] Field
     **************************************************************************/

    // Tag for resolution change dialog
    private static final String CONVERT_ALERT_TAG = "PRINT_SETTING_CLOUD_CONVERT_RESOLUTION_ALERT_TAG";
}
