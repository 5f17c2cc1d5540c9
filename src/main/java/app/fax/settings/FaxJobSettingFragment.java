/*
 * Shows the settings of one fax job button as a list of rows and lets the user edit each row
 * through a dialog. The rows are the button name, destination, resolution, document size, read
 * side and shade, and all are backed by the ScanSettings2 in jobSetting. onActivityCreated reads
 * the controller, up to ten existing fax jobs and the setting from the arguments, builds label
 * arrays and current indexes, and then fills items and the adapter. A tap in onClick opens a list,
 * picker or text dialog; its listener writes the choice into jobSetting, updates the matching
 * index field and calls updateItem to rebuild that row. The inherited busy flag blocks further
 * taps and back presses while such work runs, and the listeners' onDismissed callbacks clear it.
 */
package app.fax.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import app.dialog.AlertDialogFragment;
import app.dialogbase.BaseDialogFragment;
import app.analytics.AnalyticsLogger;
import app.devices.JobDialogs;
import app.dialog.ConfigDialog;
import app.dialog.ConfirmDialog;
import app.dialog.ListDialog;
import app.itemlist.ItemListAdapter;
import app.itemlist.LantedorResultEvent;
import app.job.JobData;
import app.job2.GetJobListCommand;
import app.job2.SaveJobSettingCommand;
import l7.ScreenRouter;
import app.print.model2.FaxJob;
import app.print.model2.JobType;
import app.print2.PaperSettingLabels;
import app.print2.PrintHelper;
import app.print2.ScanSettings2;
import app.print3.FeatureKey;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * List fragment for the fax job button settings; its public fields are read and written by the
 * inner listener classes, which reach them through getFragment() or FaxJobSettingFragment.this.
 */
public class FaxJobSettingFragment extends JobDialogs implements View.OnClickListener
{
    /**
     * Replaced by a new ItemListAdapter on every updateItem call, so any reference kept elsewhere
     * goes stale after an edit.
     */
    public ItemListAdapter               adapter                 = null;
    /**
     * The setting that every dialog edits. It is a new ScanSettings2 when the current screen is
     * the job list; on any other screen it is the parcelable passed in as "FaxJobSetting".
     */
    public ScanSettings2                 jobSetting              = null;
    /**
     * Label arrays built by getOptions. They hold only non-null options, so their positions can
     * differ from positions in the raw option lists of jobSetting.
     */
    public String[]                      resolutionList          = null;
    public String[]                      documentSizeList        = null;
    public String[]                      readSideList            = null;
    public String[]                      shadeList               = null;
    /**
     * Each index is a position in its label array, not in the raw options, and updateItem reads
     * the array at this index; getOptionPosition converts an index back to a raw position.
     */
    public int                           resolutionIndex         = 0;
    public int                           documentSizeIndex       = 0;
    public int                           readSideIndex           = 0;
    public int                           shadeIndex              = 0;
    /**
     * Rows shown in the list. updateItem replaces rows at the fixed positions 0 and 2 to 5, which
     * match the order built in onActivityCreated when all four label arrays were present there.
     */
    public ArrayList<LantedorResultEvent> items;
    /**
     * The list dialog that is currently open. ChoiceDialogListener ignores item clicks while this
     * is null, and sets it to null both after a pick and on dismiss.
     */
    public ListDialog                    choiceDialog            = null;
    /**
     * Read from the "Contoller" argument; used to request the fax job list or to save the job.
     * Every use checks it for null.
     */
    public JobData                       controller              = null;
    /**
     * Set by JobButtonNameListener.onShown so that its onDismissed can read the typed text back
     * out of the same dialog.
     */
    public AlertDialog                   nameDialog              = null;
    /**
     * Ten slots filled from the "FaxJoblistPrefix0" to "FaxJoblistPrefix9" arguments. They are
     * used for unique name generation and the duplicate name check, and each slot may be null.
     */
    public FaxJob[]                      faxJoblistPrefix        = null;

    /**
     * Listener for the list dialogs. The choice is applied in the item click listener that onShown
     * attaches, which then dismisses the dialog itself, so onDismissed only has to free the
     * screen.
     */
    public final class ChoiceDialogListener extends BaseDialogFragment implements ListDialog.ListResultListener
    {
        /**
         * Stored in onShown so that the later click callback knows which setting the open list
         * edits.
         */
        public String tag = null;

        @Override
        public final void onDismissed(int requestCode, int resultCode, String tag)
        {
            // Runs for a pick and for a cancel alike, so busy is always cleared when a list dialog
            // closes.
            choiceDialog = null;
            getFragment().busy = false;
        }

        @Override
        public final void onShown(String tag, AlertDialog alertDialog)
        {
            // With no jobSetting no click listener is attached, so taps on the list change
            // nothing.
            if (getFragment().jobSetting == null)
                return;

            this.tag = tag;

            AdapterView<?> listView = alertDialog.getListView();
            // For this tag the list is looked up as R.id.list_view inside the dialog's content
            // instead of the dialog's built-in list view.
            if (tag.equals("APPOLON_FAX_SHADE_TAG"))
            {
                listView = alertDialog.findViewById(R.id.list_view);
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // choiceDialog is null after this listener or onDestroyView has cleared it, so
                    // a late or second click does nothing.
                    if (getFragment().choiceDialog == null) return;
                    if (getFragment().jobSetting == null) return;

                    // Maps the dialog tag to the option key. The keys "Resolution",
                    // "DocumentSize", "ReadSize" and "ShadeValue" are the same keys that
                    // getOptions, getOptionIndex and updateItem use.
                    final String currentTag = ChoiceDialogListener.this.tag;
                    String option = null;
                    if (currentTag.equals("APPOLON_FAX_RESOLUTION_TAG"))
                    {
                        option = "Resolution";
                    }
                    else if (currentTag.equals("APPOLON_FAX_DOCUMENT_SIZE_TAG"))
                    {
                        option = "DocumentSize";
                    }
                    else if (currentTag.equals("APPOLON_FAX_READ_SIDE_TAG"))
                    {
                        option = "ReadSize";
                    }
                    else if (currentTag.equals("APPOLON_FAX_SHADE_TAG"))
                    {
                        option = "ShadeValue";
                    }
                    // The setting is changed first, because the index below is read back from
                    // jobSetting, not taken from position. position counts the shown labels and is
                    // converted to the option position.
                    getFragment().jobSetting.selectOption(getFragment().getOptionPosition(option, position), option);

                    // Example: with raw options [A, null, B], a tap on shown row 1 selects raw
                    // position 2. getOptionIndex then finds B among the non-null entries and
                    // returns 1, which is the index updateItem reads from the label array.
                    int index = getFragment().getOptionIndex(option);
                    if ("Resolution".equals(option))
                    {
                        getFragment().resolutionIndex = index;
                    }
                    else if ("DocumentSize".equals(option))
                    {
                        getFragment().documentSizeIndex = index;
                    }
                    else if ("ReadSize".equals(option))
                    {
                        getFragment().readSideIndex = index;
                    }
                    else if ("ShadeValue".equals(option))
                    {
                        getFragment().shadeIndex = index;
                    }

                    // Rebuilds the row for this option from the new index and sets a fresh
                    // adapter.
                    updateItem(getFragment(), option);

                    // Marks the dialog as confirmed before dismissing it from code.
                    getFragment().choiceDialog.result = 1;
                    final Dialog tmpDialog = getFragment().choiceDialog.getDialog();
                    if (tmpDialog != null)
                        tmpDialog.dismiss();

                    // Cleared here as well as in onDismissed, so a second tap that arrives before
                    // the dismissal finishes hits the null guard.
                    getFragment().choiceDialog = null;
                }
            });
        }

        /**
         * Gives the inner classes access to the enclosing fragment's fields.
         */
        final FaxJobSettingFragment getFragment()
        {
            return FaxJobSettingFragment.this;
        }
    }

    /**
     * Listener for the shade dialog, which holds a NumberPicker over shadeList. onShown sets the
     * picker up and posts syncShadeRunnable; onDismissed stores the picked value when the dialog
     * is confirmed.
     */
    public final class ShadeDialogListener extends BaseDialogFragment implements ConfigDialog.ResultListener
    {
        /**
         * Set in onShown, then read by syncShadeRunnable and by onDismissed.
         */
        public NumberPicker picker = null;

        final FaxJobSettingFragment getFragment()
        {
            return FaxJobSettingFragment.this;
        }

        /**
         * Moves the picker to the current shadeIndex. It runs after onShown has put the picker in
         * the middle, so the stored shade wins over the middle position.
         */
        private final class ShadeSyncRunnable implements Runnable
        {
            @Override
            public void run()
            {
                NumberPicker tmpPicker = picker;
                // If onShown has not set a picker yet, there is nothing to sync.
                if (tmpPicker == null) return;
                tmpPicker.setValue(getFragment().shadeIndex);
            }
        }

        public final ShadeSyncRunnable syncShadeRunnable = new ShadeSyncRunnable();

        @Override
        public final void onShown(String tag, AlertDialog alertDialog)
        {
            final NumberPicker tmpPicker = alertDialog.findViewById(R.id.Concentration_numberPicker);
            picker = tmpPicker;

            // The picker shows the shade labels, so a picker value is a label index, the same kind
            // of index as shadeIndex.
            tmpPicker.setDisplayedValues(
                    getFragment().shadeList);

            if (getFragment().shadeList != null)
            {
                // Example: 7 labels give the range 0 to 6, and the line below starts the picker at
                // (7 - 1) / 2 = 3.
                tmpPicker.setMaxValue(getFragment().shadeList.length - 1);

                /* It is set into the middle. */
                tmpPicker.setValue((getFragment().shadeList.length - 1) / 2);
            }

            // Stops the wheel from wrapping from the last shade to the first.
            tmpPicker.setWrapSelectorWheel(false);

            /* Hide the input keyboard. */
            InputMethodManager imm = (InputMethodManager) MyApplication.getAppContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Blocking descendant focus keeps the picker's inner text field from taking focus, and
            // the keyboard is hidden in case it is already up.
            ViewGroup tmpPickerGrp = picker;
            if (tmpPickerGrp != null)
            {
                tmpPickerGrp.setDescendantFocusability(
                        ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                imm.hideSoftInputFromWindow(
                        picker.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }

            // Posted to the main looper rather than run at once, so the sync happens in a later
            // pass of the message loop, after the setup above.
            new Handler(Looper.getMainLooper())
                    .post(syncShadeRunnable);
        }

        @Override
        public final void onDismissed(int which, String tag)
        {
            // which 1 is the confirm button; any other result keeps the old shade but still clears
            // busy below.
            if (which == 1)
            {
                if (tag.equals("SCN032_CONCENTRATION_TAG"))
                {
                    /* Change the index of shade. */
                    final int index = picker.getValue();
                    // shadeIndex keeps the label index for updateItem, while selectOption gets the
                    // same index converted to a raw option position.
                    getFragment().shadeIndex = picker.getValue();

                    ScanSettings2 tmpJobSetting = getFragment().jobSetting;
                    if (tmpJobSetting != null)
                    {
                        tmpJobSetting.selectOption(getFragment().getOptionPosition("ShadeValue", index), "ShadeValue");
                    }

                    // Refreshes the shade row, position 5 in items.
                    updateItem(getFragment(), "ShadeValue");
                }
            }

            // Cleared on every dismissal so the screen accepts taps again.
            getFragment().busy = false;
        }
    }

    /**
     * Listener for the discard confirmation that onBackKey shows when settings have changed.
     * Confirming requests the fax job list from the controller, and an exception from that request
     * is only logged.
     */
    public final class DiscardSettingListener extends BaseDialogFragment implements ConfigDialog.ResultListener
    {

        /**
         * Nothing to prepare; the dialog only shows a message and buttons.
         */
        @Override
        public final void onShown(String tag, AlertDialog alertDialog)
        {

        }

        @Override
        public final void onDismissed(int which, String tag)
        {
            // Only confirmation (which 1) requests the job list; a cancel leaves the screen and
            // jobSetting as they are.
            if (which == 1)
            {
                try
                {
                    final JobData tmpController = FaxJobSettingFragment.this.controller;
                    if (tmpController != null)
                    {
                        tmpController.getJobList(new GetJobListCommand(JobType.Fax));
                    }
                }
                catch (Exception ex)
                {
                    CNMLACmnLog.outObjectError(this, "CNDEFaxDiscardSettingListener", ex.getMessage());
                }
            }
            // Cleared for both buttons so that back and taps work again after the dialog closes.
            FaxJobSettingFragment.this.busy = false;
        }
    }

    /**
     * Listener for the job button name text dialog. It fills the field with the current name,
     * rejects an empty or too wide name with an error dialog, and otherwise stores the name and
     * refreshes row 0.
     */
    public final class JobButtonNameListener extends BaseDialogFragment implements ConfigDialog.ResultListener
    {
        @Override
        public final void onShown(String tag, AlertDialog alertDialog)
        {
            // Kept so that onDismissed can find the edit field again in this dialog.
            FaxJobSettingFragment.this.nameDialog = alertDialog;

            final TextView textView = alertDialog.findViewById(R.id.jobButtonName_edit);
            final ScanSettings2 setting = FaxJobSettingFragment.this.jobSetting;
            if (setting != null)
            {
                // Prefills the field with the current name from jobSetting.
                textView.setText( setting.getSettingValue("jobButtonName"));
            }
        }

        @Override
        public final void onDismissed(int which, String tag)
        {
            // Only the confirm button (which 1) validates and stores the text.
            if (which == 1)
            {
                EditText editText = null;
                final Dialog tmpDialog = FaxJobSettingFragment.this.nameDialog;
                if (tmpDialog != null)
                {
                    editText = tmpDialog.findViewById(R.id.jobButtonName_edit);
                }

                String text = null;
                if (editText != null)
                {
                    text = editText.getText().toString();
                }
                /* Empty check */
                if (text != null && text.length() == 0)
                {
                    // For an empty name, an error is shown and the old name stays. The tag lookup
                    // keeps a second error dialog from stacking on an open one.
                    final FragmentManager fragmentManager = FaxJobSettingFragment.this.getActivityFragmentManager();
                    if (fragmentManager != null &&
                            fragmentManager.findFragmentByTag("APPOLON_INVALID_JOB_BUTTON_NAME_ERROR_TAG") == null)
                    {
                        final AlertDialogFragment alertDialogFragment =
                                ConfirmDialog.newWithMessageIds(
                                        null,
                                        R.string.STRID_JOB_BUTTON_NAME_IS_EMPTY,
                                        R.string.STRID_CANCEL,
                                        0,
                                        true);

                        alertDialogFragment.showDialog(fragmentManager,
                                "APPOLON_INVALID_JOB_BUTTON_NAME_ERROR_TAG");
                    }
                }
                /* Width check */
                else if (text != null && PrintHelper.isTooWide(text))
                {
                    // The width limit is decided by PrintHelper.isTooWide. Both errors share one
                    // tag, so only one of the two messages can be open at a time.
                    final FragmentManager fragmentManager = FaxJobSettingFragment.this.getActivityFragmentManager();
                    if (fragmentManager != null &&
                            fragmentManager.findFragmentByTag("APPOLON_INVALID_JOB_BUTTON_NAME_ERROR_TAG") == null)
                    {
                        final AlertDialogFragment alertDialogFragment =
                                ConfirmDialog.newWithMessageIds(
                                        null,
                                        R.string.STRID_JOB_BUTTON_NAME_IS_TOO_WIDE,
                                        R.string.STRID_CANCEL,
                                        0,
                                        true);

                        alertDialogFragment.showDialog(fragmentManager,
                                "APPOLON_INVALID_JOB_BUTTON_NAME_ERROR_TAG");

                    }
                }
                else
                {
                    // A valid name is written straight to the jobButtonName field rather than
                    // through selectOption.
                    final ScanSettings2 tmpSetting = FaxJobSettingFragment.this.jobSetting;
                    if (tmpSetting != null)
                    {
                        tmpSetting.jobButtonName = text;
                    }

                    // Row 0 then shows the new name, or the placeholder text when the stored value
                    // is empty.
                    updateItem(FaxJobSettingFragment.this, "jobButtonName");
                }
            }

            // Cleared after both valid and rejected input; a rejected name needs the row to be
            // tapped again.
            FaxJobSettingFragment.this.busy = false;
        }
    }

    /**
     * Builds display labels for an option key. Null entries are dropped and the rest are mapped
     * through PaperSettingLabels.getLabel; for example, [A, null, B] gives [label(A), label(B)].
     * It returns null without a jobSetting, and callers then skip the row.
     */
    public final String[]    getOptions(String option)
    {
        if (jobSetting == null)
        {
            return null;
        }

        ArrayList<String> optionList = new ArrayList<>();
        // The raw option list is cast without a check to an ArrayList of String.
        for (String tmp : (ArrayList<String>) jobSetting.getOptions(option))
        {
            if (tmp != null)
            {
                tmp = PaperSettingLabels.getLabel(tmp);
                optionList.add(tmp);
            }
        }
        return optionList.toArray(new String[0]);
    }

    /**
     * Position of the current value among the shown labels, which skip null options. Returns 0
     * when there is no jobSetting or no match.
     */
    public final int    getOptionIndex(String option)
    {
        int index = 0;

        if (jobSetting == null)
        {
            return index;
        }

        // The current value is compared with the raw option values, not with the mapped labels.
        String currentValue = jobSetting.getSettingValue(option);

        // Null entries are skipped as in getOptions. Options [A, null, B] with current value B
        // give 1; no match gives 0.
        for (String tmp : (ArrayList<String>) jobSetting.getOptions(option))
        {
            if (tmp == null)
                continue;
            if (tmp.equals(currentValue))
                return index;
            index++;
        }
        // No match gives 0, the same as a match on the first shown label.
        return 0;
    }

    /**
     * Converts a position among the shown labels to the position in the raw options of jobSetting.
     */
    private int    getOptionPosition(String option, int shown)
    {
        // position counts every raw entry and count counts only non-null ones. Example: [A, null,
        // B] with shown 1: A moves count to 1 and position to 1; null moves position to 2; B has
        // count 1 equal to shown, so 2 is returned.
        int position = 0;
        int count = 0;
        // jobSetting is not checked here; both callers check it for null before calling.
        for (String tmp : (ArrayList<String>) jobSetting.getOptions(option))
        {
            if (tmp != null)
            {
                if (count == shown)
                    return position;
                count++;
            }
            position++;
        }
        // A shown value past the last non-null entry is returned unchanged.
        return shown;
    }

    /**
     * Replaces the single row named by the key and then always builds a new adapter and sets it on
     * the list; an unknown key only resets the adapter. Row 1 (destination) is never replaced
     * here.
     */
    public static void updateItem(FaxJobSettingFragment fragment, String value)
    {
        Context context = MyApplication.getAppContext();
        // A new adapter on each call, so the list redraws from items.
        fragment.adapter = new ItemListAdapter(context , fragment);

        if ("jobButtonName".equals(value))
        {
            String settingValue = context.getString(R.string.STRID_JOBBUTTONNAME_DETAIL);

            // An empty stored name shows the STRID_JOBBUTTONNAME_DETAIL placeholder instead of a
            // blank row.
            if (fragment.jobSetting != null &&
                    !fragment.jobSetting.getSettingValue("jobButtonName").equals(""))
            {
                settingValue = fragment.jobSetting.getSettingValue("jobButtonName");
            }

            // items stays null if onActivityCreated returned before building the list; then no row
            // is replaced.
            if (fragment.items != null)
            {
                fragment.items.set(0, new LantedorResultEvent(
                        context.getString(R.string.STRID_JOB_BUTTON_NAME),
                        settingValue,
                        LantedorResultEvent.ItemType.JOB_BUTTON_NAME));
            }
        }
        else if ("Resolution".equals(value))
        {
            if (fragment.resolutionList != null)
            {
                if (fragment.items != null)
                {
                    // The index was updated by the dialog listener just before this call, so the
                    // row shows the newly picked label.
                    fragment.items.set(2, new LantedorResultEvent(
                            context.getString(R.string.STRID_SCAN_SETTINGS_SIZE_RES),
                            fragment.resolutionList[fragment.resolutionIndex],
                            LantedorResultEvent.ItemType.RESOLUTION));
                }
            }
        }
        else if ("DocumentSize".equals(value))
        {
            if (fragment.documentSizeList != null)
            {
                if (fragment.items != null)
                {
                    fragment.items.set(3, new LantedorResultEvent(
                            context.getString(R.string.STRID_DOCUMENTSIZE),
                            fragment.documentSizeList[fragment.documentSizeIndex],
                            LantedorResultEvent.ItemType.DOCUMENT_SIZE));
                }
            }
        }
        else if ("ReadSize".equals(value))
        {
            if (fragment.readSideList != null)
            {
                if (fragment.items != null)
                {
                    fragment.items.set(4, new LantedorResultEvent(
                            context.getString(R.string.STRID_ORIGINAL_SIDES),
                            fragment.readSideList[fragment.readSideIndex],
                            LantedorResultEvent.ItemType.READ_SIDE));
                }
            }
        }
        else if ("ShadeValue".equals(value))
        {
            if (fragment.shadeList != null)
            {
                if (fragment.items != null)
                {
                    fragment.items.set(5, new LantedorResultEvent(
                            context.getString(R.string.STRID_SCAN_COLOR_DENSITY_MENU),
                            fragment.shadeList[fragment.shadeIndex],
                            LantedorResultEvent.ItemType.SHADE_VALUE));
                }
            }
        }

        // Same list setup as at the end of onActivityCreated: no divider, then items handed to the
        // new adapter.
        fragment.getListView().setDivider(null);
        fragment.adapter.itemList = fragment.items;
        fragment.setListAdapter(fragment.adapter);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Logs the call at level 3.
        CNMLACmnLog.outObjectMethod(3, this, "onActivityCreated");

        // Arguments are optional for the controller, and controller stays null without them.
        if (getArguments() != null)
        {
            // The key "Contoller" is also used in the map that onClick builds for the number
            // screen.
            controller = getArguments().getParcelable("Contoller");
        }

        // Always ten slots; onClick's duplicate check uses the same bound of 10.
        faxJoblistPrefix = new FaxJob[10];
        for (int i = 0; i < 10; i++)
        {
            faxJoblistPrefix[i] = getArguments().getParcelable("FaxJoblistPrefix" + String.valueOf(i));
        }

        // A start from the job list means a new button, so the setting starts blank; any other
        // screen supplies the setting under "FaxJobSetting", the key onClick also passes to the
        // number screen.
        ScreenRouter.ScreenType screenId = ScreenRouter.instance.currentScreen;
        if(screenId == ScreenRouter.ScreenType.APPOLON001_JOBLIST)
        {
            jobSetting = new ScanSettings2();
        }
        else
        {
            jobSetting = getArguments().getParcelable("FaxJobSetting");
        }

        // Without a view or activity the list is not built and items stays null.
        final View view = getView();
        if (view == null) return;
        if(getActivity() == null) return;

        // The toolbar_alone view is looked up inside the activity's R.id.toolbar view.
        Toolbar toolbar = getActivity().findViewById(
                R.id.toolbar).findViewById(
                R.id.toolbar_alone);

        if (toolbar != null)
        {
            toolbar.setTitle(R.string.STRID_FAX_JOB_SETTINGS);

            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.setSupportActionBar(toolbar);
        }

        // The add button saves the job; see the jobButtonName_Add case in onClick.
        TextView tmpButton = view.findViewById(R.id.jobButtonName_Add);
        if (tmpButton != null)
        {
            tmpButton.setOnClickListener(this);

        }

        // Each label array is built before its index; both read the current jobSetting.
        resolutionList = getOptions("Resolution");
        resolutionIndex = getOptionIndex("Resolution");
        documentSizeList = getOptions("DocumentSize");
        documentSizeIndex = getOptionIndex("DocumentSize");
        readSideList = getOptions("ReadSize");
        readSideIndex = getOptionIndex("ReadSize");
        shadeList = getOptions("ShadeValue");
        shadeIndex = getOptionIndex("ShadeValue");

        Context context = MyApplication.getAppContext();
        adapter = new ItemListAdapter(context , FaxJobSettingFragment.this);

        items = new ArrayList<>();
        for (int i =0; i < 10; i++)
        {
            if (faxJoblistPrefix != null && faxJoblistPrefix[i] != null)
            {
                // Empty
            }
        }

        // An empty name is replaced by a name from PrintHelper.generateUniqueName over the
        // existing jobs, and that name is stored as both jobButtonName and originalJobButtonName.
        if (jobSetting != null && jobSetting.getSettingValue("jobButtonName").isEmpty())
        {
            String uniqueTitle = PrintHelper.generateUniqueName(faxJoblistPrefix);
            jobSetting.jobButtonName = uniqueTitle;
            jobSetting.originalJobButtonName = uniqueTitle;
        }

        // Destination row text: the placeholder by default, the fax number if one is set, and the
        // destination name instead if that is set too. For example, a number with no name shows
        // the number.
        String nickname = context.getString(R.string.STRID_JOBBUTTONNAME_DETAIL);
        if (!jobSetting.getSettingValue("FaxNumber").equals(""))
        {
            nickname = jobSetting.getSettingValue("FaxNumber");
            if (!jobSetting.getSettingValue("DestinationName").equals(""))
                nickname = jobSetting.getSettingValue("DestinationName");
        }

        // Rows are added in a fixed order; a row whose label array is null is left out.
        items.add(new LantedorResultEvent(
                context.getString(R.string.STRID_JOB_BUTTON_NAME),
                jobSetting.getSettingValue("jobButtonName"),
                LantedorResultEvent.ItemType.JOB_BUTTON_NAME));
        items.add(new LantedorResultEvent(
                context.getString(R.string.STRID_DESTID),
                nickname,
                LantedorResultEvent.ItemType.FAX_NUMBER));
        if (resolutionList != null)
        {
            items.add(new LantedorResultEvent(
                    context.getString(R.string.STRID_SCAN_SETTINGS_SIZE_RES),
                    resolutionList[resolutionIndex],
                    LantedorResultEvent.ItemType.RESOLUTION));
        }
        if (documentSizeList != null)
        {
            items.add(new LantedorResultEvent(
                    context.getString(R.string.STRID_DOCUMENTSIZE),
                    documentSizeList[documentSizeIndex],
                    LantedorResultEvent.ItemType.DOCUMENT_SIZE));
        }
        if (readSideList != null)
        {
            items.add(new LantedorResultEvent(
                    context.getString(R.string.STRID_ORIGINAL_SIDES),
                    readSideList[readSideIndex],
                    LantedorResultEvent.ItemType.READ_SIDE));
        }
        if (shadeList != null)
        {
            items.add(new LantedorResultEvent(
                    context.getString(R.string.STRID_SCAN_COLOR_DENSITY_MENU),
                    shadeList[shadeIndex],
                    LantedorResultEvent.ItemType.SHADE_VALUE));
        }

        // The list is drawn without dividers from the rows just built.
        getListView().setDivider(null);
        adapter.itemList = items;
        setListAdapter(adapter);
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // The base view is discarded; the screen's own layout is inflated and returned.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.appolon_fax_jobbutton_settings, container, false);
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // Logs the call at level 3.
        CNMLACmnLog.outObjectMethod(3, this, "onResume");
    }

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();

        // The dialog reference and label arrays are dropped with the view; onActivityCreated
        // builds the arrays again.
        choiceDialog = null;
        resolutionList = null;
        documentSizeList = null;
        readSideList = null;
        shadeList = null;
    }

    @Override
    public final boolean onBackKey()
    {
        // Always returns true, so the back press is consumed even while busy.
        if (busy) return true;
        busy = true;

        final ScanSettings2 tmpJobSetting = jobSetting;
        if (tmpJobSetting != null)
        {
            // Applied first so that faxJob.settingsChanged reflects the edits made on this screen.
            tmpJobSetting.applyChanges();

            // Changed settings ask for a discard confirmation; unchanged settings request the fax
            // job list directly.
            if(tmpJobSetting.faxJob.settingsChanged)
            {
                final FragmentManager fragmentManager = getActivityFragmentManager();
                if (fragmentManager != null)
                {
                    // This tag is also the name dialog's tag, so nothing is shown while that
                    // dialog is open.
                    if (fragmentManager.findFragmentByTag("APPOLON_FAX_BUTTON_NAME_TAG") == null)
                    {
                        final ConfigDialog tmpDialog = ConfigDialog.newWithTitleIds(
                                new DiscardSettingListener(),
                                0,
                                R.string.STRID_DISCARD_SETTINGS_TEXT,
                                R.string.STRID_CANCEL,
                                R.string.STRID_CONFIRM,
                                0, true);
                        tmpDialog.showDialog(fragmentManager, "APPOLON_FAX_BUTTON_NAME_TAG");
                    }
                }
            }
            else
            {
                try
                {
                    final JobData tmpController = controller;
                    if (tmpController != null)
                    {
                        tmpController.getJobList(new GetJobListCommand(JobType.Fax));
                    }
                }
                catch (Exception ex)
                {
                    CNMLACmnLog.outObjectError(this, "onBackKey", ex.getMessage());
                }
            }
        }

        // busy is cleared right after the discard dialog is shown, not when the dialog closes.
        busy = false;
        return true;
    }

    @Override
    public final void onClick(View view)
    {
        // Ignores null views and taps that arrive while busy; each branch below is responsible for
        // clearing busy.
        if (view == null)
            return;
        if (busy) return;
        busy = true;

        @SuppressWarnings("ConstantConditions")
        final FragmentManager fragmentManager = getActivityFragmentManager();
        switch (view.getId())
        {
            // Saving is refused when the current name equals the name of any of the ten existing
            // jobs. Example: if slot 3 is named "Fax1" and the setting is "Fax1", the error is
            // shown and nothing is saved.
            case R.id.jobButtonName_Add:
                /* Job button name duplication check. */
                for (int i = 0; i < 10; i++)
                {
                    if (faxJoblistPrefix != null &&
                            faxJoblistPrefix[i] != null &&
                            jobSetting != null &&
                            Objects.equals(
                                    faxJoblistPrefix[i].name,
                                    jobSetting.getSettingValue("jobButtonName")))
                    {
                        final AlertDialogFragment alertDialogFragment =
                                ConfirmDialog.newWithMessageIds(
                                        null,
                                        R.string.STRID_EXIST_SAME_JOB_BUTTON_NAME_ERROR,
                                        R.string.STRID_CANCEL,
                                        0,
                                        false);

                        if (fragmentManager != null)
                        {
                            alertDialogFragment.showDialog(fragmentManager,
                                    "APPOLON_EXIST_SAME_JOB_BUTTON_NAME_ERROR_TAG");
                        }

                        busy = false;
                        return;
                    }
                }

                if (jobSetting != null)
                {
                    // Applied before saving so faxJob holds the latest values.
                    jobSetting.applyChanges();
                }

                // Calls app.printer4.PrintHelper with the feature key for adding a job button from
                // the fax list and then releases it, and logs an analytics event with the default
                // device.
                app.printer4.PrintHelper.printWithDefault(FeatureKey.JOB_BTN_ADD_NUM_FROM_FAX_LIST);
                app.printer4.PrintHelper.release();
                AnalyticsLogger.logEventWithDevice("jobbtn_add_from_fax_list", CNMLDeviceManager.getDefaultDevice());
                try
                {
                    final JobData tmpController = controller;

                    if (tmpController != null && jobSetting!= null)
                    {
                        // Sends the updated faxJob in a SaveJobSettingCommand; an exception is
                        // only logged, and busy is cleared either way.
                        tmpController.getJobSetting(new SaveJobSettingCommand(jobSetting.faxJob));
                    }
                }
                catch (Exception ex)
                {
                    CNMLACmnLog.outObjectError(this, "onClick", ex.getMessage());
                }

                busy = false;
                break;

            case R.id.jobReNumMainBlock:
                // Each row view carries its ItemType as its tag, and that tag decides which editor
                // opens.
                final LantedorResultEvent.ItemType tag = (LantedorResultEvent.ItemType) view.getTag();

                switch (tag)
                {
                    case JOB_BUTTON_NAME:
                        // The name dialog uses the R.layout.appolon_edit layout and is handled by
                        // JobButtonNameListener.
                        if (fragmentManager != null)
                        {
                            if (fragmentManager.findFragmentByTag("APPOLON_FAX_BUTTON_NAME_TAG") == null)
                            {
                                final ConfigDialog tmpDialog = ConfigDialog.newWithTitleIds(
                                        new JobButtonNameListener(),
                                        R.string.STRID_JOB_BUTTON_NAME,
                                        0,
                                        R.string.STRID_CANCEL,
                                        R.string.STRID_CONFIRM,
                                        R.layout.appolon_edit, true);
                                tmpDialog.showDialog(fragmentManager, "APPOLON_FAX_BUTTON_NAME_TAG");
                            }
                        }

                        // Cleared right after showing, unlike the list and shade dialogs, which
                        // keep busy until they are dismissed.
                        busy = false;
                        break;
                    case FAX_NUMBER:
                        try
                        {
                            // The map carries the same keys that onActivityCreated reads, so the
                            // number screen gets the controller, the setting and the existing
                            // jobs.
                            final HashMap tmpMap = new HashMap<>();

                            tmpMap.put("Contoller", controller);
                            tmpMap.put("FaxJobSetting", jobSetting);
                            if(faxJoblistPrefix != null)
                            {
                                for (int i = 0; i < faxJoblistPrefix.length; i++)
                                {
                                    tmpMap.put("FaxJoblistPrefix" + String.valueOf(i), faxJoblistPrefix[i]);
                                }
                            }
                            // Opens the fax number screen; a failure there is only logged.
                            ScreenRouter.instance.navigate(getActivity(),
                                    ScreenRouter.ScreenType.APPOLON024_FAX_SETTING_NUMBER,
                                    tmpMap);
                        }
                        catch (Exception ex)
                        {
                            CNMLACmnLog.outObjectError(this, "onClick", ex.getMessage());
                        }

                        busy = false;
                        break;
                    case RESOLUTION:
                        if (fragmentManager != null)
                        {
                            if (fragmentManager.findFragmentByTag("APPOLON_FAX_RESOLUTION_TAG") == null)
                            {
                                // The dialog opens with the resolution labels and the current
                                // index preselected; busy stays set until
                                // ChoiceDialogListener.onDismissed.
                                choiceDialog = ListDialog.newListInstance(
                                        new ChoiceDialogListener(),
                                        R.string.STRID_SCAN_SETTINGS_SIZE_RES,
                                        resolutionList,
                                        resolutionIndex,
                                        1);
                                choiceDialog.showDialog(fragmentManager, "APPOLON_FAX_RESOLUTION_TAG");
                            }
                            else
                            {
                                // The dialog is already open or no manager is available, so
                                // nothing is shown and busy is freed here.
                                busy = false;
                            }
                        }
                        else
                        {
                            busy = false;
                        }
                        break;
                    case DOCUMENT_SIZE:
                        if (fragmentManager != null)
                        {
                            if (fragmentManager.findFragmentByTag("APPOLON_FAX_DOCUMENT_SIZE_TAG") == null)
                            {
                                // The same flow as resolution, for the document size labels and
                                // index.
                                choiceDialog = ListDialog.newListInstance(
                                        new ChoiceDialogListener(),
                                        R.string.STRID_DOCUMENTSIZE,
                                        documentSizeList,
                                        documentSizeIndex,
                                        1);
                                choiceDialog.showDialog(fragmentManager, "APPOLON_FAX_DOCUMENT_SIZE_TAG");
                            }
                            else
                            {
                                busy = false;
                            }
                        }
                        else
                        {
                            busy = false;
                        }
                        break;
                    case READ_SIDE:
                        if (fragmentManager != null)
                        {
                            if (fragmentManager.findFragmentByTag("APPOLON_FAX_READ_SIDE_TAG") == null)
                            {
                                // The same flow, for the read side labels under the "ReadSize"
                                // key.
                                choiceDialog = ListDialog.newListInstance(
                                        new ChoiceDialogListener(),
                                        R.string.STRID_ORIGINAL_SIDES,
                                        readSideList,
                                        readSideIndex,
                                        1);
                                choiceDialog.showDialog(fragmentManager, "APPOLON_FAX_READ_SIDE_TAG");
                            }
                            else
                            {
                                busy = false;
                            }
                        }
                        else
                        {
                            busy = false;
                        }
                        break;
                    case SHADE_VALUE:
                        if (fragmentManager != null)
                        {
                            // Shade uses the picker dialog under "SCN032_CONCENTRATION_TAG", the
                            // tag that ShadeDialogListener.onDismissed checks before storing a
                            // value.
                            if (fragmentManager.findFragmentByTag("SCN032_CONCENTRATION_TAG") == null)
                            {
                                final ConfigDialog tmpDialog = ConfigDialog.newWithTitleIds(
                                        new ShadeDialogListener(),
                                        R.string.STRID_SCAN_DENSITY_TITLE,
                                        0,
                                        R.string.STRID_CANCEL,
                                        R.string.STRID_CONFIRM,
                                        R.layout.appolon_concentration_dialog, true);
                                tmpDialog.showDialog(fragmentManager, "SCN032_CONCENTRATION_TAG");
                            }
                            else
                            {
                                busy = false;
                            }
                        }
                        else
                        {
                            busy = false;
                        }
                        break;

                    default:
                        // Row types without an editor only free busy.
                        busy = false;
                        break;
                }
                break;

            default:
                // Any other view id only frees busy.
                busy = false;
                break;
        }
    }
}
