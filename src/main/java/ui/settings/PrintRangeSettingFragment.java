/*
 * Lets the user choose the page range to print and stores it as PrintRangeFrom and PrintRangeTo in
 * SettingsApplier.currentSetting. onActivityCreated binds a PrintRangeAdapter, which
 * PrintSettingsBuilder fills using code 4. onClick turns the tapped row into one of three choices:
 * all pages, the current page taken from ReaderHelper.nextId, or a custom range entered in a
 * dialog. For the custom range, the inner PrintRangeAlertDialog fills two edit boxes, enables OK
 * only for a valid range, and writes the values on OK. The inherited mClickedFlg stays set from
 * that tap until the dialog is dismissed, which blocks further taps and the back key in the
 * meantime.
 */
package ui.settings;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.print.settings.PrintRangeAdapter;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.ErrorToastFragment;
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;
import app.dialogbase.BaseDialogFragment;
import app.dialog.ConfigDialog;
import app.printing.settings.PrintSettingsBuilder;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import app.printpreview2.PrintJobState;
import printsettings.GeniePrintSetting;
import printsettings.SettingsApplier;
import app.concurrent.ReaderHelper;
import l7.ScreenRouter;

/**
 * The print range of setting screen.
 */
public class PrintRangeSettingFragment extends ErrorToastFragment
        implements View.OnClickListener {

    /***************************************************************************
     * [public] Function
     **************************************************************************/

    public PrintRangeSettingFragment() {
        super();
    }

    /**
     * Get fragment type.
     *
     * @return FragmentType
     */
    @Override
    public ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.PRINT_RANGE_SETTING_VIEW;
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

        // The root view comes from the activity. The layout inflated in onCreateView must already
        // contain this id, or the toolbar lookup below throws.
        View rootView = getActivity().findViewById(R.id.print_range_setting_fragment_on_activity_created);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar_6b0);
        if (toolbar != null) {
            toolbar.setTitle(R.string.print_range_setting_fragment_title);

            AppCompatActivity mainActivity = (AppCompatActivity) getActivity();
            mainActivity.setSupportActionBar(toolbar);
        }

        // The list is kept in a field because onClick refreshes it. onDestroyView clears the
        // field, and onClick then ignores taps.
        this.listView = getActivity().findViewById(R.id.list_view_4c9);
        this.listView.setDivider(null);
        this.adapter = new PrintRangeAdapter(MyApplication.getAppContext(), this);
        this.listView.setAdapter(this.adapter);

        // Rebuild the job settings
        PrintSettingsBuilder.buildJobSettings(this.adapter, 4);
        // Redraws after the build so the rows show the current range. onClick rebuilds with the
        // same code 4.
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
        return inflater.inflate(R.layout.fragment_print_range_setting, container, false);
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
        // The guard is set before any work. Only the custom range path leaves it set after this
        // method returns, and that path hands the reset over to the dialog.
        mClickedFlg = true;
        // Only rows carrying the handled id do anything. Any other view just releases the guard in
        // the default branch.
        switch (v.getId()) {
            case R.id.print_range_setting_fragment_on_click:
                CNMLSettingItem target;
                String value = null;
                GeniePrintSetting printSetting = SettingsApplier.currentSetting;
                // Each row's tag must hold its list position as an Integer. A missing or
                // non-Integer tag throws here, before any setting changes.
                int positionInt = (Integer) v.getTag();
                if ((printSetting != null) && (adapter.items != null)) {
                    target = adapter.items.get(positionInt);
                } else {
                    target = null;
                }
                if (target != null) {
                    value = target.getValue();
                }
                // If the setting, the chosen item, its value or the list is missing, the guard is
                // released and nothing is written.
                if ((value == null) || (printSetting == null) || (this.listView == null)) {
                    mClickedFlg = false;
                    break;
                }
                // Set to print settings
                PrintJobState.instance.printRange = value;
                // The choice is stored in PrintJobState before the branches below. So a custom
                // range choice is recorded even if its dialog is later cancelled.
                if (value.equals("PrintRangeAll")) {
                    if (PrintJobState.instance.isCloudOnly()) {
                        // Cloud only: the page range is 1-99
                        printSetting.setValue("PrintRangeTo",
                                String.valueOf(99));
                    } else {
                        // Otherwise the range covers the whole document, for example 1 to 12 for a
                        // 12-page document.
                        printSetting.setValue("PrintRangeTo",
                                String.valueOf(PrintJobState.instance.getPageCount()));
                    }
                    printSetting.setValue("PrintRangeFrom", "1");
                } else if (value.equals("PrintRangeNowPage")) {
                    // Get to current page
                    int nowPage = ReaderHelper.nextId;
                    // Reset From first so that To can be set below the current From,
                    // then update From
                    printSetting.setValue("PrintRangeFrom", String.valueOf(1));
                    // Worked example: with From 5, To 8 and current page 3, the three writes give
                    // From 1, then To 3, then From 3. At no step is From above To.
                    printSetting.setValue("PrintRangeTo", String.valueOf(nowPage));
                    printSetting.setValue("PrintRangeFrom", String.valueOf(nowPage));
                }
                // Rebuild the job settings
                PrintSettingsBuilder.buildJobSettings(adapter, 4);
                // Re-show the list to move the accessibility focus
                if (MainActivity.isAccessibilityEnabled() && positionInt == 0) {
                    this.listView.setVisibility(View.INVISIBLE);
                    this.listView.setVisibility(View.VISIBLE);
                }
                this.adapter.notifyDataSetChanged();
                // Sent after the redraw so accessibility services announce the tapped row.
                v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                if (MainActivity.isAccessibilityEnabled()) {
                    // With accessibility on, the tapped row's own radio button is checked and
                    // given accessibility focus, so the selection is announced on that row.
                    RadioButton radioButton = v.findViewById(R.id.radio_button);
                    if (radioButton != null) {
                        radioButton.setChecked(true);
                        radioButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                    }
                }
                // Only this choice keeps the guard set: it stays true while the dialog is open and
                // onDismissed releases it. Every branch that does not show the dialog clears the
                // guard here.
                if (value.equals("PrintRangeSelected")) {
                    // No print settings: only release the click guard
                    if (SettingsApplier.currentSetting == null) {
                        mClickedFlg = false;
                        break;
                    }
                    FragmentManager fm = getActivityFragmentManager();
                    if (fm != null) {
                        Fragment fragment = fm.findFragmentByTag(PRINT_RANGE_ALERT_TAG);
                        // If a dialog with this tag already exists, no second one is shown and the
                        // guard is released instead.
                        if (fragment == null) {
                            // The layout passed here must contain from_edit and to_edit, because
                            // onShown looks both up on the shown dialog.
                            ConfigDialog dialog = ConfigDialog.newWithTitleIds(
                                    new PrintRangeAlertDialog(),
                                    R.string.print_range_setting_fragment_text,
                                    0,
                                    R.string.ok,
                                    R.string.cancel,
                                    R.layout.view_print_range_setting,
                                    true);
                            dialog.showDialog(fm, PRINT_RANGE_ALERT_TAG);
                        } else {
                            mClickedFlg = false;
                        }
                    } else {
                        mClickedFlg = false;
                    }
                } else {
                    mClickedFlg = false;
                }
                break;
            default:
                mClickedFlg = false;
                break;
        }
    }

    /**
     * The onBackKey method is a version of OnBackKey.
     *
     * @return Event processing result
     */
    @Override
    public boolean onBackKey() {
        CNMLACmnLog.outObjectMethod(2, this, "onBackKey");

        // While the guard is set, including the whole time the range dialog is open, the back key
        // is consumed without navigating.
        if (mClickedFlg) {
            return true;
        }

        // Otherwise the screen goes back to print settings, and the result of changeScreen is
        // reported as the handled flag.
        return ScreenRouter.ScreenNavigator.changeScreen(
                getActivity(),
                ScreenRouter.ScreenType.PRINT_SETTING_VIEW,
                null, null);
    }

    /**
     * Relevant when OnPause can be of use.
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

        // Dropping the list reference makes later clicks fail the null check in onClick and do
        // nothing.
        this.listView = null;
    }

    /***************************************************************************
     * [private] Function
     **************************************************************************/

    public static void resetClickedFlag(PrintRangeSettingFragment fragment) {
        // The dialog listener calls this after either button, so taps and the back key work again.
        fragment.mClickedFlg = false;
    }

    /***************************************************************************
     * [private] Inner Class
     **************************************************************************/

    /**
     * Print range support with alert dialogs.
     */
    public final class PrintRangeAlertDialog
            extends BaseDialogFragment implements ConfigDialog.ResultListener {
        // Edit box settings
        @Override
        public void onShown(String tag, AlertDialog alertDialog) {
            if (tag == null) {
                return;
            }
            // Only the range dialog's tag is handled, and only when both edit boxes exist in its
            // layout. Otherwise the boxes stay null and onDismissed writes nothing.
            if (tag.equals(PRINT_RANGE_ALERT_TAG)) {
                if (alertDialog != null) {
                    this.fromEdit = alertDialog.findViewById(R.id.from_edit);
                    this.toEdit = alertDialog.findViewById(R.id.to_edit);
                    if ((this.fromEdit != null) && (this.toEdit != null)) {
                        // Cloud only: page range up to 99
                        int maxPage;
                        // The upper limit is fixed once, when the dialog opens, and both watchers
                        // below use that value.
                        if (PrintJobState.instance.isCloudOnly()) {
                            maxPage= 99;
                        } else {
                            maxPage = PrintJobState.instance.getPageCount();
                        }
                        // The OK button is fetched once and toggled by both watchers, so its state
                        // follows the latest edit in either box.
                        Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        // edit box entered to be update to the control flow of the button event
                        this.fromEdit.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start,
                                                          int count, int after) {
                                // NOP
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start,
                                                      int before, int count) {
                                // NOP
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                int sIntPage;
                                try{
                                    // The To box is read again on each change. Text that does not
                                    // parse as an int, such as an empty box, counts as -1, which
                                    // disables OK.
                                    sIntPage = Integer.parseInt(PrintRangeAlertDialog.this.toEdit.getText().toString());
                                } catch (NumberFormatException e) {
                                    sIntPage = -1;
                                }
                                boolean enable = false;
                                int value = -1;
                                try {
                                    value = Integer.parseInt(s.toString());
                                    // A leading zero rejects the entry even though it parses, so
                                    // "07" disables OK while "7" can enable it.
                                    if (s.toString().startsWith("0")) {
                                        value = -1;
                                    }
                                } catch (NumberFormatException e) {
                                    // nop
                                }
                                // OK is enabled only when 0 < From <= To <= maxPage. For example,
                                // with maxPage 10, From 3 and To 7 enable it, while From 8 with To
                                // 7, or To 12, do not.
                                if ((value > 0) && (value <= sIntPage) && (sIntPage <= maxPage))  {
                                    enable = true;
                                }
                                okButton.setEnabled(enable);
                            }
                        });
                        this.toEdit.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start,
                                                          int count, int after) {
                                // NOP
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start,
                                                      int before, int count) {
                                // NOP
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                int sIntPage;
                                try{
                                    // Mirror of the From watcher: here the edited text is To, and
                                    // the From box is read again.
                                    sIntPage = Integer.parseInt(PrintRangeAlertDialog.this.fromEdit.getText().toString());
                                } catch (NumberFormatException e) {
                                    sIntPage = -1;
                                }
                                boolean enable = false;
                                int value = -1;
                                try {
                                    value = Integer.parseInt(s.toString());
                                    if (s.toString().startsWith("0")) {
                                        value = -1;
                                    }
                                } catch (NumberFormatException e) {
                                    // nop
                                }
                                // The same rule, seen from the To side. With From 3 and maxPage
                                // 10, any To from 3 to 10 enables OK, while To 2 or To 11 disables
                                // it.
                                if ((sIntPage > 0) && (sIntPage <= value) && (value <= maxPage))  {
                                    enable = true;
                                }
                                okButton.setEnabled(enable);
                            }
                        });

                        // The listeners are attached before the boxes are filled. The setText
                        // calls below therefore run both watchers, and the second run, with From
                        // already filled, sets OK to match the stored range.
                        GeniePrintSetting printSetting = SettingsApplier.currentSetting;
                        // Show the current page number range to the edit box
                        int fromPageNum = 1;
                        int toPageNum = 1;
                        try {
                            // If a stored value does not parse, that value and any later one stay
                            // at 1. For example, if From parses but To does not, From keeps its
                            // number and To stays 1.
                            fromPageNum = Integer.parseInt(printSetting.getValue("PrintRangeFrom"));
                            toPageNum = Integer.parseInt(printSetting.getValue("PrintRangeTo"));
                        } catch (NumberFormatException e) {
                            CNMLACmnLog.out(e);
                        }
                        this.fromEdit.setText(String.valueOf(fromPageNum));
                        this.toEdit.setText(String.valueOf(toPageNum));
                        // Both boxes start fully selected, so typing replaces the old number
                        // instead of adding to it.
                        this.fromEdit.selectAll();
                        this.toEdit.selectAll();
                    }
                }
            }
        }

        // Button click event
        @Override
        public void onDismissed(int btnId, String tag) {
            if (tag == null) {
                return;
            }
            if (tag.equals(PRINT_RANGE_ALERT_TAG)) {
                // Button 1 is taken as OK. The text is written as typed, with no further check
                // here, because the watchers gate the OK button.
                if (btnId == 1) {
                    if ((this.fromEdit != null) && (this.toEdit != null)) {
                        try {
                            // Reflects the print settings to the page range you input
                            GeniePrintSetting printSetting = SettingsApplier.currentSetting;
                            // From is reset first so that a new To below the old From can be set.
                            // Example: going from 5-8 to 2-3 writes From 1, then To 3, then From
                            // 2.
                            printSetting.setValue("PrintRangeFrom", "1");
                            printSetting.setValue("PrintRangeTo",
                                    this.toEdit.getText().toString());
                            printSetting.setValue("PrintRangeFrom",
                                    this.fromEdit.getText().toString());
                            // The adapter is refreshed only if the fragment still has one, so the
                            // list shows the new range on return.
                            if (PrintRangeSettingFragment.this.adapter != null) {
                                PrintRangeSettingFragment.this.adapter.notifyDataSetChanged();
                            }
                        } catch (NumberFormatException ignore) {
                            //Invalid data and do not do it anything
                        }
                    }
                }
                // The guard is released for any button, and also when the edit boxes were never
                // found, so the screen never stays locked after the dialog closes.
                PrintRangeSettingFragment.resetClickedFlag(PrintRangeSettingFragment.this);
            }
        }

        /** From Edit box */
        public EditText fromEdit = null;
        /** To Edit box */
        public EditText toEdit = null;
    }

    /***************************************************************************
     * [private] Field
     **************************************************************************/

    /** Tag for print range dialog */
    private static final String PRINT_RANGE_ALERT_TAG = "PRINT_RANGE_SETTING_TAG";
    /** List View */
    public ListView listView = null;
    /** adapter */
    public PrintRangeAdapter adapter;
}
