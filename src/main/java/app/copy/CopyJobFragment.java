/*
 * Edits one copy job's settings as a list of rows (job button name, copies, color mode, plex,
 * staple, magnification, paper select) and saves or discards them through a JobData controller.
 * onActivityCreated reads the controller, up to ten existing CopyJob entries and the PrintSettings
 * from the arguments, then builds labels, current indices and rows. Tapping a row opens a dialog
 * under a fixed tag. The inner listener classes write the choice into copySettings, update the
 * matching index and call refreshOption to rebuild that row. The inherited busy flag blocks a
 * second tap or back press until the pending action or dialog finishes.
 */
package app.copy;

import app.devices.JobDialogs;
import app.dialog.ConfigDialog;
import app.dialog.ConfirmDialog;
import app.dialog.ListDialog;
import app.dialog2.ImageChoiceDialog;
import app.analytics.AnalyticsLogger;
import app.dialog.AlertDialogFragment;
import app.dialogbase.BaseDialogFragment;
import app.job.JobData;
import app.job2.GetJobListCommand;
import app.job2.SaveJobSettingCommand;
import app.print.model2.CopyJob;
import app.print.model2.JobType;
import app.print2.PrintHelper;
import app.print2.PrintSettings;
import app.print2.ScanLabels;
import app.print3.FeatureKey;
import l7.ScreenRouter;
import app.dialog2.choice.ChoiceEntry;
import app.dialog2.choice.ChoiceList;
import app.settings.SettingItem;
import app.settings.SettingsAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

public class CopyJobFragment extends JobDialogs implements View.OnClickListener {
    /**
     * Settings being edited. On the job list screen they are created fresh; on other screens they
     * come from the "CopyJobSetting" argument. Every row value and every save reads from them.
     */
    @Nullable
    public PrintSettings          copySettings    = null;
    /**
     * Replaced by a new SettingsAdapter on every refreshOption call; the new adapter then receives
     * the same items list.
     */
    public SettingsAdapter        adapter         = null;
    /**
     * Rows shown in the list. Name and copies always take positions 0 and 1, and each later row is
     * added only when its label array is non-null. refreshOption replaces rows by the fixed
     * positions 2 to 6.
     */
    @Nullable
    public ArrayList<SettingItem> items           = null;
    /**
     * Display labels from loadOptionNames for each option key. An array stays null when its key
     * has no labels, which leaves its row out. All five arrays are cleared in onDestroyView.
     */
    @Nullable
    public String[]               colorModeNames  = null;
    @Nullable
    public String[]               plexNames       = null;
    @Nullable
    public String[]               stapleNames     = null;
    @Nullable
    public String[]               magnificationNames = null;
    @Nullable
    public String[]               paperSelectNames = null;
    /**
     * Positions into the matching label arrays, from findOptionIndex, and 0 when the current value
     * is not found. They are updated after each choice through setOptionIndex.
     */
    public int                      colorModeIndex  = 0;
    public int                      plexIndex       = 0;
    public int                      stapleIndex     = 0;
    public int                      magnificationIndex = 0;
    public int                      paperSelectIndex = 0;
    /**
     * The list dialog currently open for color mode, plex, magnification or paper select.
     * ChoiceListener uses it to mark the result and dismiss after a pick.
     */
    @Nullable
    public ListDialog choiceDialog = null;
    /**
     * StapleListener reads the selected entry from this dialog's adapter when it is dismissed.
     */
    @Nullable
    public ImageChoiceDialog  stapleDialog = null;
    /**
     * CopiesListener sets this dialog's result and dismisses it after OK.
     */
    @Nullable
    public ConfigDialog     copiesDialog = null;
    /**
     * Last AlertDialog shown by JobNameListener or CopiesListener. Their dismiss handlers and the
     * delayed keyboard task read the edit text from it.
     */
    @Nullable
    public AlertDialog dialog = null;
    /**
     * Receives the job list and save commands. It is read from the "Contoller" argument and may
     * stay null, in which case those requests are skipped.
     */
    @Nullable
    public JobData controller = null;
    /**
     * Ten slots for existing copy jobs read from the arguments, with empty slots left null. Used
     * for unique name generation and for the duplicate name check on save.
     */
    @Nullable
    public CopyJob[] jobs2;

    /**
     * Stores index in the field for dataKey; an unknown or null key changes nothing. Callers pass
     * the fragment explicitly, and the inner listeners pass CopyJobFragment.this.
     */
    public static void setOptionIndex(CopyJobFragment fragment, String dataKey, int index) {
        if ("colorMode".equals(dataKey)) {
            fragment.colorModeIndex = index;
        } else if ("plex".equals(dataKey)) {
            fragment.plexIndex = index;
        } else if ("staple".equals(dataKey)) {
            fragment.stapleIndex = index;
        } else if ("magnification".equals(dataKey)) {
            fragment.magnificationIndex = index;
        } else if ("paperSelect".equals(dataKey)) {
            fragment.paperSelectIndex = index;
        }
    }

    /**
     * Rebuilds the adapter, replaces the one row for dataKey with a fresh SettingItem and
     * reattaches the list so the change shows. The new adapter is created even when items or
     * copySettings is null, but then nothing is attached. An unknown or null key replaces no row
     * and only reattaches. Example: with plexIndex 1, key "plex" puts plexNames[1] into position
     * 3.
     */
    public static void refreshOption(CopyJobFragment fragment, String dataKey) {
        Context context = MyApplication.getAppContext();
        fragment.adapter = new SettingsAdapter(context, fragment);
        if (fragment.items != null && fragment.copySettings != null) {
            if ("jobButtonName".equals(dataKey)) {
                if (fragment.copySettings != null) {
                    // Position 0 is the name row, and its value is read back from the settings so
                    // the stored text is shown.
                    fragment.items.set(0, new SettingItem(context.getString(R.string.copy_list_text_job_button_name), fragment.copySettings.getSettingValue("jobButtonName"), SettingItem.SettingItemType.JOB_BUTTON_NAME));
                }
            } else if ("copies".equals(dataKey)) {
                if (fragment.copySettings != null) {
                    fragment.items.set(1, new SettingItem(context.getString(R.string.copy_setting_text_copies), fragment.copySettings.copies, SettingItem.SettingItemType.COPIES));
                }
            } else if ("colorMode".equals(dataKey)) {
                if (fragment.colorModeNames != null) {
                    fragment.items.set(2, new SettingItem(context.getString(R.string.copy_setting_text_color_mode), fragment.colorModeNames[fragment.colorModeIndex], SettingItem.SettingItemType.COLOR_MODE));
                }
            } else if ("plex".equals(dataKey)) {
                if (fragment.plexNames != null) {
                    fragment.items.set(3, new SettingItem(context.getString(R.string.copy_setting_text_plex), fragment.plexNames[fragment.plexIndex], SettingItem.SettingItemType.PLEX));
                }
            } else if ("staple".equals(dataKey)) {
                if (fragment.stapleNames != null) {
                    fragment.items.set(4, new SettingItem(context.getString(R.string.copy_setting_text_staple), fragment.stapleNames[fragment.stapleIndex], SettingItem.SettingItemType.STAPLE));
                }
            } else if ("magnification".equals(dataKey)) {
                if (fragment.magnificationNames != null) {
                    fragment.items.set(5, new SettingItem(context.getString(R.string.copy_setting_text_magnification), fragment.magnificationNames[fragment.magnificationIndex], SettingItem.SettingItemType.MAGNIFICATION));
                }
            } else if ("paperSelect".equals(dataKey)) {
                if (fragment.paperSelectNames != null) {
                    fragment.items.set(6, new SettingItem(context.getString(R.string.copy_setting_text_paper_select), fragment.paperSelectNames[fragment.paperSelectIndex], SettingItem.SettingItemType.PAPER_SELECT));
                }
            }
            // The divider is cleared on each reattach, as in the first setup in onActivityCreated.
            fragment.getListView().setDivider(null);
            SettingsAdapter listAdapter = fragment.adapter;
            listAdapter.items = fragment.items;
            fragment.setListAdapter(listAdapter);
        }
    }

    /**
     * Maps a dialog tag to its settings key, or returns null for any other tag such as the copies
     * tag; CopiesListener therefore passes "copies" directly. A null tag throws
     * NullPointerException through tag.equals.
     */
    @Nullable
    public static String optionKeyForTag(String tag) {
        if (tag.equals("APPOLON_COPY_BUTTON_NAME_TAG")) {
            return "jobButtonName";
        } else if (tag.equals("APPOLON_COPY_COLOR_TAG")) {
            return "colorMode";
        } else if (tag.equals("APPOLON_COPY_PLEX_TAG")) {
            return "plex";
        } else if (tag.equals("APPOLON_COPY_STAPLE_TAG")) {
            return "staple";
        } else if (tag.equals("APPOLON_COPY_MAGNIFICATION_TAG")) {
            return "magnification";
        } else if (tag.equals("APPOLON_COPY_PAPER_SELECT_TAG")) {
            return "paperSelect";
        }
        return null;
    }

    /**
     * Returns display labels for a key's option values, or null when there are no settings or no
     * labels. Null values are skipped, so a label's position matches its option's position only
     * when the option list has no nulls.
     */
    @Nullable
    public final String[] loadOptionNames(String dataKey) {
        if (this.copySettings == null) {
            return null;
        }
        // Each option is cast to String, so a non-String entry would throw ClassCastException.
        List values = this.copySettings.getOptions(dataKey);
        ArrayList<String> labels = new ArrayList<>();
        for (Object item : values) {
            String value = (String) item;
            if (value != null) {
                labels.add(ScanLabels.getLabel(value));
            }
        }
        // An empty label list becomes null, which onActivityCreated reads as leaving this row out.
        return labels.isEmpty() ? null : labels.toArray(new String[0]);
    }

    // Returns the position of the current value; 0 if it is not found
    public final int findOptionIndex(String dataKey) {
        if (this.copySettings == null) {
            return 0;
        }
        // Example: options ["A","B","C"] with current value "B" return 1, and current value "D"
        // returns 0.
        List values = this.copySettings.getOptions(dataKey);
        String current = this.copySettings.getSettingValue(dataKey);
        int index = 0;
        while (index < values.size()) {
            // Null entries never match. A null current value therefore falls through to 0.
            if (((String) values.get(index)) != null && ((String) values.get(index)).equals(current)) {
                return index;
            }
            index++;
        }
        return 0;
    }

    /**
     * Runs the setup in order: arguments, settings, toolbar and back button, labels and indices,
     * then rows. Labels and indices must come before the rows because each row reads names[index].
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outObjectMethod(3, this, "onActivityCreated");
        if (getArguments() != null) {
            this.controller = getArguments().getParcelable("Contoller");
        }
        // Reads ten slots under keys "CopyJoblistPrefix0" to "CopyJoblistPrefix9"; a missing key
        // leaves its slot null.
        this.jobs2 = new CopyJob[10];
        for (int i = 0; i < 10; i++) {
            this.jobs2[i] = getArguments().getParcelable("CopyJoblistPrefix" + i);
        }
        // On the job list screen fresh settings are created with a generated name; any other
        // screen edits the settings passed in.
        if (ScreenRouter.ScreenType.APPOLON001_JOBLIST == ScreenRouter.ScreenNavigator.currentScreen) {
            // numCopyItems ends as the highest occupied slot plus 2. Jobs in slots 0 and 3 give 5,
            // and no jobs give 0.
            int numCopyItems = 0;
            for (int i2 = 0; i2 < 10; i2++) {
                if (this.jobs2[i2] != null) {
                    numCopyItems = i2 + 2;
                }
            }
            this.copySettings = new PrintSettings(numCopyItems);
            // The generated name is built from jobs2 and stored as both the current and the
            // original name.
            String tempName = PrintHelper.generateUniqueName(this.jobs2);
            this.copySettings.jobButtonName = tempName;
            this.copySettings.originalJobButtonName = tempName;
        } else {
            this.copySettings = getArguments().getParcelable("CopyJobSetting");
        }
        // Without a view or activity the method stops here, so labels, indices and rows stay unset
        // and the list is not filled.
        View view = getView();
        if (view == null || getActivity() == null) {
            return;
        }
        // The toolbar sits inside the activity's header layout, not this fragment's view.
        Toolbar mToolbar = getActivity().findViewById(R.id.header_layout3).findViewById(R.id.toolbar);
        if (mToolbar != null) {
            mToolbar.setTitle(R.string.scan_profile_title_copy);
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        }
        TextView backButton = view.findViewById(R.id.button_normal_large);
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }
        this.colorModeNames = loadOptionNames("colorMode");
        this.colorModeIndex = findOptionIndex("colorMode");
        this.plexNames = loadOptionNames("plex");
        this.plexIndex = findOptionIndex("plex");
        this.stapleNames = loadOptionNames("staple");
        this.stapleIndex = findOptionIndex("staple");
        this.magnificationNames = loadOptionNames("magnification");
        this.magnificationIndex = findOptionIndex("magnification");
        this.paperSelectNames = loadOptionNames("paperSelect");
        this.paperSelectIndex = findOptionIndex("paperSelect");
        if (this.copySettings != null) {
            Context context = MyApplication.getAppContext();
            this.adapter = new SettingsAdapter(context, this);
            this.items = new ArrayList<>();
            for (CopyJob job : this.jobs2) {
            }
            // Settings with an empty name get a generated one here, so the name row does not start
            // blank.
            if (!(this.copySettings == null || !this.copySettings.getSettingValue("jobButtonName").isEmpty())) {
                String str = PrintHelper.generateUniqueName(this.jobs2);
                this.copySettings.jobButtonName = str;
                this.copySettings.originalJobButtonName = str;
            }
            // Rows go in fixed order, and each of the five option rows is skipped when its label
            // array is null.
            this.items.add(new SettingItem(context.getString(R.string.copy_list_text_job_button_name), this.copySettings.getSettingValue("jobButtonName"), SettingItem.SettingItemType.JOB_BUTTON_NAME));
            this.items.add(new SettingItem(context.getString(R.string.copy_setting_text_copies), this.copySettings.copies, SettingItem.SettingItemType.COPIES));
            if (this.colorModeNames != null) {
                this.items.add(new SettingItem(context.getString(R.string.copy_setting_text_color_mode), this.colorModeNames[this.colorModeIndex], SettingItem.SettingItemType.COLOR_MODE));
            }
            if (this.plexNames != null) {
                this.items.add(new SettingItem(context.getString(R.string.copy_setting_text_plex), this.plexNames[this.plexIndex], SettingItem.SettingItemType.PLEX));
            }
            if (this.stapleNames != null) {
                this.items.add(new SettingItem(context.getString(R.string.copy_setting_text_staple), this.stapleNames[this.stapleIndex], SettingItem.SettingItemType.STAPLE));
            }
            if (this.magnificationNames != null) {
                this.items.add(new SettingItem(context.getString(R.string.copy_setting_text_magnification), this.magnificationNames[this.magnificationIndex], SettingItem.SettingItemType.MAGNIFICATION));
            }
            if (this.paperSelectNames != null) {
                this.items.add(new SettingItem(context.getString(R.string.copy_setting_text_paper_select), this.paperSelectNames[this.paperSelectIndex], SettingItem.SettingItemType.PAPER_SELECT));
            }
            // Dividers are removed and the adapter attached only after all rows are in items.
            getListView().setDivider(null);
            SettingsAdapter listAdapter = this.adapter;
            listAdapter.items = this.items;
            setListAdapter(listAdapter);
        }
    }

    /**
     * Always returns true, so the back key is consumed here. If settings changed, a discard
     * confirmation opens with DiscardListener; otherwise the copy job list is requested from the
     * controller straight away.
     */
    @Override
    public boolean onBackKey() {
        // When already busy, back is consumed with nothing else done.
        if (this.busy) {
            return true;
        }
        this.busy = true;
        if (this.copySettings != null) {
            if (this.copySettings.jobSettings != null) {
                // dirty is read after applyToJob runs.
                this.copySettings.applyToJob();
                // Changed settings: ask before discarding them
                if (this.copySettings.jobSettings.dirty) {
                    FragmentManager fm = getActivityFragmentManager();
                    // The tag lookup stops a second confirmation from stacking when back is
                    // pressed again.
                    if (!(fm == null || fm.findFragmentByTag("APPOLON_SEND_BUTTON_NAME_TAG") != null)) {
                        ConfigDialog.newWithTitleIds(new DiscardListener(), 0, R.string.com_caution, R.string.com_btn_ok, R.string.com_btn_cancel, 0, true).showDialog(fm, "APPOLON_SEND_BUTTON_NAME_TAG");
                    }
                } else {
                    try {
                        if (this.controller != null) {
                            this.controller.getJobList(new GetJobListCommand(JobType.Copy));
                        }
                    } catch (Exception e) {
                        CNMLACmnLog.outObjectError(this, "onBackKey", e.getMessage());
                    }
                }
            }
        }
        return true;
    }

    /**
     * Handles the save button and row taps. Color, plex, staple, copies, magnification and paper
     * select rows return with busy still set once their dialog opens, and that dialog's
     * onDismissed clears it. The name row and every other path clear busy before returning.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        if (this.busy) {
            return;
        }
        this.busy = true;
        FragmentManager fm = getActivityFragmentManager();
        int id = v.getId();
        if (id == R.id.button_normal_large) {
            // The current name is compared with each existing job's name. The first match shows a
            // warning and stops the save with busy cleared.
            for (int i = 0; i < 10; i++) {
                // Objects.equals treats two null names as equal.
                if (!(this.jobs2 == null || this.jobs2[i] == null || !Objects.equals(this.jobs2[i].name, this.copySettings.getSettingValue("jobButtonName")))) {
                    AlertDialogFragment errorDialog = ConfirmDialog.newWithMessageIds(null, R.string.com_warning, R.string.com_btn_ok, 0, false);
                    if (fm != null) {
                        errorDialog.showDialog(fm, "APPOLON_EXIST_SAME_JOB_BUTTON_NAME_ERROR_TAG");
                    }
                    this.busy = false;
                    return;
                }
            }
            // Settings are applied, the added job is counted and logged, then the settings go to
            // the controller as a SaveJobSettingCommand. A failure while sending is only logged.
            this.copySettings.applyToJob();
            app.printer4.PrintHelper.printWithDefault(FeatureKey.JOB_BTN_ADD_NUM_FROM_COPY_LIST);
            app.printer4.PrintHelper.release();
            AnalyticsLogger.logEventWithDevice("jobbtn_add_from_copy_list", CNMLDeviceManager.getDefaultDevice());
            try {
                if (this.controller != null) {
                    this.controller.getJobSetting(new SaveJobSettingCommand(this.copySettings.jobSettings));
                }
            } catch (Exception e) {
                CNMLACmnLog.outObjectError(this, "onClick", e.getMessage());
            }
            this.busy = false;
        } else if (id == R.id.list_item_setting) {
            // Each row's tag holds its SettingItemType, which picks the dialog to open.
            switch ((SettingItem.SettingItemType) v.getTag()) {
                case JOB_BUTTON_NAME:
                    if (!(fm == null || fm.findFragmentByTag("APPOLON_COPY_BUTTON_NAME_TAG") != null)) {
                        ConfigDialog.newWithTitleIds(new JobNameListener(), R.string.copy_list_text_job_button_name, 0, R.string.com_btn_ok, R.string.com_btn_cancel, R.layout.dialog_edittext, true).showDialog(fm, "APPOLON_COPY_BUTTON_NAME_TAG");
                    }
                    break;
                case COLOR_MODE:
                    if (!(fm == null || fm.findFragmentByTag("APPOLON_COPY_COLOR_TAG") != null)) {
                        this.choiceDialog = ListDialog.newListInstance(new ChoiceListener(), R.string.copy_setting_text_color_mode, this.colorModeNames, this.colorModeIndex, 1);
                        this.choiceDialog.showDialog(fm, "APPOLON_COPY_COLOR_TAG");
                        return;
                    }
                    break;
                case PLEX:
                    if (!(fm == null || fm.findFragmentByTag("APPOLON_COPY_PLEX_TAG") != null)) {
                        this.choiceDialog = ListDialog.newListInstance(new ChoiceListener(), R.string.copy_setting_text_plex, this.plexNames, this.plexIndex, 1);
                        this.choiceDialog.showDialog(fm, "APPOLON_COPY_PLEX_TAG");
                        return;
                    }
                    break;
                case STAPLE:
                    if (this.copySettings != null) {
                        // The staple dialog gets the raw option values, not the labels, with
                        // stapleIndex as the preselected entry.
                        String[] staple = (String[]) this.copySettings.getOptions("staple").toArray(new String[0]);
                        if (!(fm == null || fm.findFragmentByTag("APPOLON_COPY_STAPLE_TAG") != null)) {
                            this.stapleDialog = ImageChoiceDialog.newInstance(new StapleListener(), staple, this.stapleIndex);
                            this.stapleDialog.showDialog(fm, "APPOLON_COPY_STAPLE_TAG");
                            return;
                        }
                    }
                    // Reached when the settings are null or the staple dialog is already showing.
                    this.busy = false;
                    return;
                case COPIES:
                    if (!(fm == null || fm.findFragmentByTag("APPOLON_COPY_COPIES_TAG") != null)) {
                        // Kept in copiesDialog so CopiesListener can mark the result and dismiss
                        // it.
                        this.copiesDialog = ConfigDialog.newWithTitleIds(new CopiesListener(), R.string.copy_setting_text_copies, 0, R.string.com_btn_ok, R.string.com_btn_cancel, R.layout.dialog_copy_button, true);
                        this.copiesDialog.showDialog(fm, "APPOLON_COPY_COPIES_TAG");
                        return;
                    }
                    break;
                case MAGNIFICATION:
                    if (!(fm == null || fm.findFragmentByTag("APPOLON_COPY_MAGNIFICATION_TAG") != null)) {
                        this.choiceDialog = ListDialog.newListInstance(new ChoiceListener(), R.string.copy_setting_text_magnification, this.magnificationNames, this.magnificationIndex, 1);
                        this.choiceDialog.showDialog(fm, "APPOLON_COPY_MAGNIFICATION_TAG");
                        return;
                    }
                    break;
                case PAPER_SELECT:
                    if (!(fm == null || fm.findFragmentByTag("APPOLON_COPY_PAPER_SELECT_TAG") != null)) {
                        this.choiceDialog = ListDialog.newListInstance(new ChoiceListener(), R.string.copy_setting_text_paper_select, this.paperSelectNames, this.paperSelectIndex, 1);
                        this.choiceDialog.showDialog(fm, "APPOLON_COPY_PAPER_SELECT_TAG");
                        return;
                    }
                    break;
            }
            this.busy = false;
        } else {
            this.busy = false;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is discarded, and this fragment's own layout is returned.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.activity_appolon_001_6, container, false);
    }

    /**
     * Drops the dialog references and label arrays with the view; indices, items and copySettings
     * stay.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.choiceDialog = null;
        this.stapleDialog = null;
        this.copiesDialog = null;
        this.colorModeNames = null;
        this.plexNames = null;
        this.stapleNames = null;
        this.magnificationNames = null;
        this.paperSelectNames = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(3, this, "onResume");
    }

    /**
     * Handles the job button name dialog. On show it fills the edit box with the current name, and
     * on OK it validates the text before storing it.
     */
    public final class JobNameListener extends BaseDialogFragment implements ConfigDialog.ResultListener {
        @Nullable
        public String jobName = null;

        JobNameListener() {
        }

        @Override
        public void onShown(String tag, AlertDialog dialog) {
            CopyJobFragment.this.dialog = dialog;
            // jobName holds the dialog tag, which optionKeyForTag later maps to "jobButtonName".
            this.jobName = tag;
            EditText selectAll = (EditText) dialog.findViewById(R.id.edit_text);
            if (CopyJobFragment.this.copySettings != null) {
                selectAll.setText(CopyJobFragment.this.copySettings.getSettingValue("jobButtonName"));
            }
        }

        @Override
        public void onDismissed(int which, String tag) {
            EditText editName;
            // Only result 1 applies the edit; any other result just clears busy.
            if (which == 1) {
                if (CopyJobFragment.this.dialog != null) {
                    editName = (EditText) CopyJobFragment.this.dialog.findViewById(R.id.edit_text);
                } else {
                    editName = null;
                }
                // Throws NullPointerException when no dialog was recorded in onShown.
                String text = Objects.requireNonNull(editName).getText().toString();
                // An empty name, or a name that PrintHelper.isTooWide rejects, shows an error and
                // keeps the old name. Both errors share one tag, so only one can be showing.
                if (text.length() == 0) {
                    FragmentManager fm = CopyJobFragment.this.getActivityFragmentManager();
                    if (!(fm == null || fm.findFragmentByTag("APPOLON_INVALID_JOB_BUTTON_NAME_ERROR_TAG") != null)) {
                        ConfirmDialog.newWithMessageIds(null, R.string.copy_msg_text_invalid_job_button_name, R.string.com_btn_ok, 0, true).showDialog(fm, "APPOLON_INVALID_JOB_BUTTON_NAME_ERROR_TAG");
                    }
                } else if (PrintHelper.isTooWide(text)) {
                    FragmentManager fm2 = CopyJobFragment.this.getActivityFragmentManager();
                    if (!(fm2 == null || fm2.findFragmentByTag("APPOLON_INVALID_JOB_BUTTON_NAME_ERROR_TAG") != null)) {
                        ConfirmDialog.newWithMessageIds(null, R.string.error_msg_job_button_too_wide, R.string.com_btn_ok, 0, true).showDialog(fm2, "APPOLON_INVALID_JOB_BUTTON_NAME_ERROR_TAG");
                    }
                } else {
                    if (CopyJobFragment.this.copySettings != null) {
                        CopyJobFragment.this.copySettings.jobButtonName = text;
                    }
                    // refreshOption reads the new name back from copySettings into row 0.
                    CopyJobFragment.refreshOption(CopyJobFragment.this, optionKeyForTag(this.jobName));
                }
            }
            // Cleared on every result, including after an error message.
            CopyJobFragment.this.busy = false;
        }
    }

    /**
     * Handles the copies dialog. OK is enabled only for a whole number from 1 to 999 without a
     * leading zero, and on OK the text becomes copySettings.copies.
     */
    public final class CopiesListener extends BaseDialogFragment implements ConfigDialog.ResultListener {

        // Selects the copy count and shows the soft keyboard once the dialog is up
        public final Runnable selectAllTask;

        CopiesListener() {
            this.selectAllTask = new Runnable() {
                @Override
                public void run() {
                    // Reads the fragment's recorded dialog at run time, so it acts on whichever
                    // dialog onShown last stored.
                    Dialog dialog = CopyJobFragment.this.dialog;
                    if (dialog != null) {
                        EditText editText = (EditText) dialog.findViewById(R.id.copies_edit_text);
                        editText.selectAll();
                        InputMethodManager inputMethodManager = (InputMethodManager) CopyJobFragment.this.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Flag 1 is InputMethodManager.SHOW_IMPLICIT.
                        inputMethodManager.showSoftInput(editText, 1);
                    }
                }
            };
        }

        @Override
        public void onShown(String tag, final AlertDialog dialog) {
            CopyJobFragment.this.dialog = dialog;
            EditText editCopies = (EditText) dialog.findViewById(R.id.copies_edit_text);
            // -1 is DialogInterface.BUTTON_POSITIVE, the OK button.
            final Button btnOk = dialog.getButton(-1);
            // The watcher is added before setText, so the initial text also sets the OK button's
            // state.
            editCopies.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Examples: "12" enables OK, while "012" parses but is reset for its leading
                    // zero. "1000", "0", "-5", "" and "abc" all leave OK disabled.
                    int copyNum = -1;
                    try {
                        copyNum = Integer.parseInt(s.toString());
                        if (s.toString().startsWith("0")) {
                            copyNum = -1;
                        }
                    } catch (NumberFormatException e) {
                    }
                    btnOk.setEnabled((copyNum <= 0 || copyNum >= 1000) ? false : true);
                }
            });
            editCopies.setText(CopyJobFragment.this.copySettings != null ? CopyJobFragment.this.copySettings.copies : null);
            editCopies.selectAll();

            // The selection and keyboard are applied again after 500 ms on the main thread through
            // selectAllTask.
            new Handler(Looper.getMainLooper()).postDelayed(selectAllTask, 500);
        }

        /**
         * On result 1 it stores the typed text as is, with the OK button state as the only range
         * check. It then refreshes row 1, marks copiesDialog with result 1 and dismisses it. In
         * every case both dialog references are dropped and busy is cleared.
         */
        @Override
        public void onDismissed(int which, String tag) {
            if (which == 1) {
                // Null when no dialog was recorded, and that null is then stored as copies.
                String edittext = CopyJobFragment.this.dialog != null ? ((EditText) CopyJobFragment.this.dialog.findViewById(R.id.copies_edit_text)).getText().toString() : null;
                if (CopyJobFragment.this.copySettings != null) {
                    CopyJobFragment.this.copySettings.copies = edittext;
                }
                CopyJobFragment.refreshOption(CopyJobFragment.this, "copies");
                ConfigDialog configDialog = CopyJobFragment.this.copiesDialog;
                Dialog shownDialog;
                if (configDialog != null) {
                    configDialog.result = 1;
                    shownDialog = configDialog.getDialog();
                } else {
                    shownDialog = null;
                }
                if (shownDialog != null) {
                    shownDialog.dismiss();
                }
            }
            CopyJobFragment.this.copiesDialog = null;
            CopyJobFragment.this.choiceDialog = null;
            CopyJobFragment.this.busy = false;
        }
    }

    /**
     * Handles the color, plex, magnification and paper select list dialogs. A tap on an item
     * applies it at once and closes the dialog, without waiting for a button.
     */
    public final class ChoiceListener extends BaseDialogFragment implements ListDialog.ListResultListener {
        @Nullable
        public String key = null;

        ChoiceListener() {
        }

        @Override
        public void onShown(final String tag, AlertDialog dialog) {
            if (CopyJobFragment.this.copySettings != null) {
                // key keeps the tag so the item click can map it to a settings key.
                this.key = tag;
                dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Ignored once choiceDialog is null, for example after onDismissed has
                        // run.
                        if (CopyJobFragment.this.choiceDialog != null && CopyJobFragment.this.copySettings != null) {
                            String dataKey = optionKeyForTag(ChoiceListener.this.key);
                            // The option is set by position, then the index is read back through
                            // findOptionIndex from the stored value, so it matches what
                            // copySettings now holds. Example: picking position 2 for "colorMode"
                            // stores that option, and colorModeIndex becomes the position of the
                            // stored value, which is 2 when the options hold no duplicates.
                            ChoiceListener.this.outerFragment().copySettings.setOptionByIndex(position, dataKey);
                            CopyJobFragment.setOptionIndex(ChoiceListener.this.outerFragment(), dataKey, ChoiceListener.this.outerFragment().findOptionIndex(dataKey));
                            CopyJobFragment.refreshOption(ChoiceListener.this.outerFragment(), dataKey);
                            ListDialog listDialog = ChoiceListener.this.outerFragment().choiceDialog;
                            listDialog.result = 1;
                            Dialog shownDialog = listDialog.getDialog();
                            if (shownDialog != null) {
                                shownDialog.dismiss();
                            }
                            // Cleared here as well as in onDismissed, so further taps on the same
                            // list do nothing.
                            ChoiceListener.this.outerFragment().choiceDialog = null;
                        }
                    }
                });
            }
        }

        /**
         * Drops the dialog reference and clears busy whatever the result.
         */
        @Override
        public void onDismissed(int which, int checkedItem, String tag) {
            CopyJobFragment.this.choiceDialog = null;
            CopyJobFragment.this.busy = false;
        }

        /**
         * Lets the anonymous click listener reach the outer fragment.
         */
        final CopyJobFragment outerFragment() {
            return CopyJobFragment.this;
        }
    }

    /**
     * Handles the staple dialog. On OK, the selected entry's text becomes copySettings.staple,
     * then stapleIndex, the row and the job are updated in that order.
     */
    public final class StapleListener extends BaseDialogFragment implements ConfigDialog.ResultListener {
        @Override
        public void onShown(String tag, AlertDialog dialog) {
        }

        @Override
        public void onDismissed(int which, String tag) {
            if (which == 1) {
                if (CopyJobFragment.this.copySettings == null) {
                    return;
                }
                if (CopyJobFragment.this.stapleDialog == null) {
                    return;
                }
                ChoiceList choiceList = CopyJobFragment.this.stapleDialog.adapter;
                // The entry at the adapter's selected position supplies the value.
                CopyJobFragment.this.copySettings.staple = ((ChoiceEntry) choiceList.items.get(choiceList.selected)).text;
                // The index is recomputed from the stored value rather than taken from the dialog
                // position.
                CopyJobFragment.setOptionIndex(CopyJobFragment.this, "staple", CopyJobFragment.this.findOptionIndex("staple"));
                CopyJobFragment.refreshOption(CopyJobFragment.this, "staple");
                CopyJobFragment.this.copySettings.applyToJob();
            }
            CopyJobFragment.this.stapleDialog = null;
            CopyJobFragment.this.busy = false;
        }
    }

    /**
     * Handles the discard confirmation raised by onBackKey.
     */
    public final class DiscardListener extends BaseDialogFragment implements ConfigDialog.ResultListener {
        DiscardListener() {
        }

        @Override
        public void onShown(String tag, AlertDialog dialog) {
        }

        @Override
        public void onDismissed(int which, String tag) {
            // Result 1 discards the changes by requesting the copy job list from the controller;
            // any other result only clears busy.
            if (which == 1) {
                try {
                    if (CopyJobFragment.this.controller != null) {
                        CopyJobFragment.this.controller.getJobList(new GetJobListCommand(JobType.Copy));
                    }
                } catch (Exception e) {
                    CNMLACmnLog.outObjectError(this, "CNDECopyDiscardSettingListener", e.getMessage());
                }
            }
            // busy is cleared whatever the result, so the fragment accepts taps and back again.
            CopyJobFragment.this.busy = false;
        }
    }
}
