/*
 * Shows a list of send-job settings, lets the user edit them through dialogs and sub-screens, and
 * then either hands the job to the controller in a save command or asks the controller for the job
 * list. onActivityCreated takes the controller, up to ten existing jobs and a setting, which is
 * either new or read from the arguments. It then loads each option's labels and current index and
 * builds the rows; onClick opens an editor, a picker or another screen for the tapped row. The
 * inner listener classes write dialog results back into jobSetting and the index fields and redraw
 * the affected rows. Picking a compact PDF format with a resolution other than 300, or the
 * reverse, raises a conflict dialog that can convert the other setting.
 */
package app.send;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

import app.analytics.AnalyticsLogger;
import app.devices.JobDialogs;
import app.dialog.ConfigDialog;
import app.dialog.ConfirmDialog;
import app.dialog.ListDialog;
import app.dialog2.DefaultSelectListDialog;
import app.dialog.AlertDialogFragment;
import app.dialogbase.BaseDialogFragment;
import app.job.JobData;
import app.job2.GetJobListCommand;
import app.job2.SaveJobSettingCommand;
import l7.ScreenRouter;
import l7.ScreenRouter.ScreenType;
import app.print.model2.JobType;
import app.print.model2.SendJob;
import app.print2.JobSettingLabels;
import app.print2.PrintHelper;
import app.print2.ScanSettings3;
import app.print3.FeatureKey;
import app.settinglist.SendSettingItem;
import app.settinglist.SendSettingItem.ItemType;
import app.settinglist.SendSettingsAdapter;
import static app.printer4.PrintHelper.printWithDefault;

/**
 * Relies on JobDialogs for the busy flag, getActivityFragmentManager and the list view and adapter
 * methods. It handles clicks on the add button itself and is passed to SendSettingsAdapter, whose
 * row views with id button carry an ItemType tag.
 */
public class SendSettingsFragment extends JobDialogs implements View.OnClickListener {

    /**
     * Labels for each setting's options, built by loadOptions; each array pairs with the index
     * field of the same setting below. All of them are null until onActivityCreated and again
     * after onDestroyView.
     */
    @Nullable
    public String[] resolutionNames;
    @Nullable
    public String[] documentSizeNames;
    /**
     * Up to ten existing send jobs read from the arguments SendJoblistPrefix0 to
     * SendJoblistPrefix9, with null for an empty slot. They are used to derive a new job's name,
     * to reject a duplicate button name and are passed on when navigating.
     */
    public SendJob[] prefixes;
    /**
     * The setting being edited; every editor reads and writes it, and most methods do nothing when
     * it is null.
     */
    public ScanSettings3 jobSetting;
    public String[] colorModeNames;
    public String[] fileFormatNames;
    public String[] readSideNames;
    public String[] orientationNames;
    /**
     * Current position in the matching names array, set by findOptionIndex and updated through
     * setOption after a pick or a conflict answer. It can equal the array length when the
     * setting's value is not among the options.
     */
    public int colorModeIndex;
    public int resolutionIndex;
    public int documentSizeIndex;
    public int fileFormatIndex;
    public int readSideIndex;
    public int orientationIndex;
    /**
     * The picker currently on screen, or null; the picker and conflict listeners dismiss it and
     * clear this field once a pick is settled.
     */
    public ListDialog pickerDialog;
    /**
     * The job name editor dialog, kept by JobNameDialogListener.onShown so that onDismissed can
     * read its text field.
     */
    public AlertDialog nameDialog;

    /**
     * Rows in the order buildItems adds them: name, destination, mail content, then one row per
     * non-null option array. refreshItem replaces rows at fixed positions 3 to 8 that follow this
     * order.
     */
    public ArrayList<SendSettingItem> items;
    public SendSettingsAdapter adapter;

    /**
     * True while a picked value clashes between a compact PDF format and the resolution and the
     * conflict dialog has not been answered.
     */
    public boolean conflictPending;
    /**
     * Receives the job list and save commands; it is passed to the destination and mail screens
     * under the key Contoller.
     */
    public JobData controller;

    public SendSettingsFragment() {
        this.jobSetting = null;
        this.colorModeNames = null;
        this.resolutionNames = null;
        this.documentSizeNames = null;
        this.fileFormatNames = null;
        this.readSideNames = null;
        this.orientationNames = null;
        this.colorModeIndex = 0;
        this.resolutionIndex = 0;
        this.documentSizeIndex = 0;
        this.fileFormatIndex = 0;
        this.readSideIndex = 0;
        this.orientationIndex = 0;
        this.pickerDialog = null;
        this.nameDialog = null;
        this.conflictPending = false;
        this.controller = null;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outObjectMethod(3, this, "onActivityCreated");
        // requireArguments throws when there are no arguments, so the getArguments calls below see
        // the same non-null bundle.
        this.controller = requireArguments().getParcelable("Contoller");
        this.prefixes = new SendJob[10];
        // Slots with no matching argument stay null.
        for(int i = 0; i < 10; ++i) {
            this.prefixes[i] = getArguments().getParcelable("SendJoblistPrefix" + i);
        }
        // From the job list screen a fresh setting is made with a generated name; from any other
        // screen the setting is taken from the arguments.
        if (ScreenRouter.instance.currentScreen == ScreenType.APPOLON001_JOBLIST) {
            int copy = 0;
            // copy ends as two more than the highest slot that holds a job, or 0 when every slot
            // is empty. With jobs in slots 0 and 3, it ends as 5.
            for(int i = 0; i < 10; ++i) {
                if (this.prefixes[i] != null) {
                    copy = i + 2;
                }
            }
            this.jobSetting = new ScanSettings3(copy);
            // The generated name becomes both the current and the initial button name.
            String newName = PrintHelper.generateUniqueName(this.prefixes);
            this.jobSetting.jobButtonName = newName;
            this.jobSetting.initialJobButtonName = newName;
        } else {
            this.jobSetting = (ScanSettings3)getArguments().getParcelable("SendJobSetting");
        }

        View view = this.getView();
        // Without a view or an activity nothing below runs, so the option arrays stay null and no
        // rows are built.
        if (view != null && this.getActivity() != null) {
            Toolbar toolbar = (Toolbar)this.getActivity().findViewById(R.id.cnclToolbar).findViewById(R.id.toolbarChild);
            if (toolbar != null) {
                toolbar.setTitle(R.string.sSettingSend_APPO);
                ((AppCompatActivity)this.getActivity()).setSupportActionBar(toolbar);
            }

            TextView button = (TextView)view.findViewById(R.id.buttonText);
            if (button != null) {
                button.setOnClickListener(this);
            }

            // jobSetting must be set before these calls. Each names array is loaded before its
            // index, and buildItems reads both. The read side uses the key ReadSize throughout.
            this.colorModeNames = this.loadOptions("ColorMode");
            this.colorModeIndex = this.findOptionIndex("ColorMode");
            this.resolutionNames = this.loadOptions("Resolution");
            this.resolutionIndex = this.findOptionIndex("Resolution");
            this.documentSizeNames = this.loadOptions("DocumentSize");
            this.documentSizeIndex = this.findOptionIndex("DocumentSize");
            this.fileFormatNames = this.loadOptions("FileFormat");
            this.fileFormatIndex = this.findOptionIndex("FileFormat");
            this.readSideNames = this.loadOptions("ReadSize");
            this.readSideIndex = this.findOptionIndex("ReadSize");
            this.orientationNames = this.loadOptions("DocumentOrientation");
            this.orientationIndex = this.findOptionIndex("DocumentOrientation");
            this.buildItems();
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.pickerDialog = null;
        this.colorModeNames = null;
        this.resolutionNames = null;
        this.documentSizeNames = null;
        this.fileFormatNames = null;
        this.orientationNames = null;
        this.readSideNames = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(3, this, "onResume");
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.setting_list_for_send, container, false);
    }

    /**
     * Builds every row from scratch and installs a new adapter; it does nothing when there is no
     * job setting. An option row is left out when its names array is null, which shifts the later
     * rows. refreshItem's fixed positions therefore hold only when all six arrays exist.
     */
    public final void buildItems() {
        if (this.jobSetting != null) {
            Context context = MyApplication.getAppContext();
            this.adapter = new SendSettingsAdapter(context, this);
            this.items = new ArrayList<>();
            this.items.add(new SendSettingItem(context.getString(R.string.sJobButtonName_APPO), this.jobSetting.getSettingValue("jobButtonName"), ItemType.JOB_BUTTON_NAME));
            // The destination and mail rows show only whether addresses or mail content are
            // present, not the values themselves.
            this.items.add(new SendSettingItem(context.getString(R.string.sSettingItemDestination_APPO), this.jobSetting.hasAddresses() ? context.getString(R.string.sSettingsSet_APPO) : context.getString(R.string.sSettingsNotSet_APPO), ItemType.DESTINATION));
            this.items.add(new SendSettingItem(context.getString(R.string.sSettingItemMailContent_APPO), this.jobSetting.hasMailContent() ? context.getString(R.string.sSettingsSet_APPO) : context.getString(R.string.sSettingsNotSet_APPO), ItemType.MAIL_SETTING));
            if (this.colorModeNames != null) {
                this.items.add(new SendSettingItem(context.getString(R.string.sSettingItemColorMode), labelAt(this.colorModeNames, this.colorModeIndex), ItemType.COLOR_MODE));
            }

            if (this.resolutionNames != null) {
                this.items.add(new SendSettingItem(context.getString(R.string.sSettingItemResolution), labelAt(this.resolutionNames, this.resolutionIndex), ItemType.RESOLUTION));
            }

            if (this.documentSizeNames != null) {
                this.items.add(new SendSettingItem(context.getString(R.string.sSettingItemDocumentSize), labelAt(this.documentSizeNames, this.documentSizeIndex), ItemType.DOCUMENT_SIZE));
            }

            if (this.fileFormatNames != null) {
                this.items.add(new SendSettingItem(context.getString(R.string.sSettingItemFileFormat), labelAt(this.fileFormatNames, this.fileFormatIndex), ItemType.FILE_FORMAT));
            }

            if (this.readSideNames != null) {
                this.items.add(new SendSettingItem(context.getString(R.string.sSettingItemReadSide), labelAt(this.readSideNames, this.readSideIndex), ItemType.READ_SIDE));
            }

            if (this.orientationNames != null) {
                this.items.add(new SendSettingItem(context.getString(R.string.sSettingItemDocumentOrientation), labelAt(this.orientationNames, this.orientationIndex), ItemType.DOCUMENT_ORIENTATION));
            }

            this.getListView().setDivider(null);
            // The new row list is given to the adapter before the adapter is set on the list.
            this.adapter.items = this.items;
            this.setListAdapter(this.adapter);
        }
    }

    /**
     * Returns null instead of throwing for an index outside the array, which happens when
     * findOptionIndex finds no match. With three labels and index 3, the row shows a null value.
     */
    private static String labelAt(String[] names, int index) {
        return index >= 0 && index < names.length ? names[index] : null;
    }

    @Override
    public final boolean onBackKey() {
        if (this.busy) {
            return true;
        } else {
            this.busy = true;
            if (this.jobSetting != null && this.jobSetting.scanJob != null) {
                this.jobSetting.applyToJob();
                if (this.jobSetting.scanJob.printing) {
                    FragmentManager fm = this.getActivityFragmentManager();
                    // The confirm dialog reuses the button name tag, so it is not shown while the
                    // name editor is open, and the editor is not opened while it is showing.
                    if (fm != null && fm.findFragmentByTag("APPOLON_SEND_BUTTON_NAME_TAG") == null) {
                        ConfigDialog dialog= ConfigDialog.newWithTitleIds(new DiscardDialogListener(), 0, R.string.sSettingItemDiscard_APPO, R.string.sEsDs_APPO, R.string.sDeleteOk_APPO, 0, true);
                        dialog.show(fm, "APPOLON_SEND_BUTTON_NAME_TAG");
                    }
                } else {

                    // Exceptions from the controller are logged and swallowed.
                    try {
                        if (this.controller!=null) {
                            this.controller.getJobList(new GetJobListCommand(JobType.Send));
                        }
                    } catch (Exception e) {
                        CNMLACmnLog.outObjectError(this, "onBackKey", e.getMessage());
                    }
                }
            }

            return true;
        }
    }

    @Override
    public final void onClick(View view) {
        if (view != null && this.jobSetting != null) {
            if (this.busy) {
                return;
            }

            this.busy = true;
            FragmentManager fm = this.getActivityFragmentManager();
            int id = view.getId();
            if (id == R.id.buttonText) {
                // The add button is refused when any existing job already has the current button
                // name: the error dialog is shown and the save is skipped.
                for(int i = 0; i < 10; ++i) {
                    if (this.prefixes != null && this.prefixes[i] != null && Objects.equals(this.prefixes[i].name, this.jobSetting.getSettingValue("jobButtonName"))) {
                        AlertDialogFragment dialog = ConfirmDialog.newWithMessageIds(null, R.string.sMpSpJ_APPO, R.string.sEsDs_APPO, 0, false);
                        if (fm != null) {
                            dialog.show(fm, "APPOLON_EXIST_SAME_JOB_BUTTON_NAME_ERROR_TAG");
                        }
                        this.busy = false;
                        return;
                    }
                }

                // Applies the edits, records the feature count and the analytics event, then hands
                // the job to the controller in a save command.
                this.jobSetting.applyToJob();
                printWithDefault(FeatureKey.JOB_BTN_ADD_NUM_FROM_SEND_LIST);
                app.printer4.PrintHelper.release();
                AnalyticsLogger.logEventWithDevice("jobbtn_add_from_send_list", CNMLDeviceManager.getDefaultDevice());

                try {
                    if (this.controller!=null) {
                        this.controller.getJobSetting(new SaveJobSettingCommand(this.jobSetting.scanJob));
                    }
                } catch (Exception e) {
                    CNMLACmnLog.outObjectError(this, "onClick", e.getMessage());
                }
                this.busy = false;
            } else if (id == R.id.button) {
                // The ordinal of the tapped row's ItemType picks the action. 0 edits the name, 1
                // and 2 open the destination and mail screens, and 3 to 8 open the option pickers.
                switch(((ItemType)view.getTag()).ordinal()) {
                    case 0:
                        // The editor opens only when none with this tag is showing. busy is
                        // cleared at once here and again by the name listener on dismissal.
                        if (fm != null && fm.findFragmentByTag("APPOLON_SEND_BUTTON_NAME_TAG") == null) {
                            ConfigDialog.newWithTitleIds(new JobNameDialogListener(), R.string.sJobButtonName_APPO, 0, R.string.sEsDs_APPO, R.string.sDeleteOk_APPO, R.layout.dialog_send_settings, true)
                                    .show(fm, "APPOLON_SEND_BUTTON_NAME_TAG");
                        }
                        this.busy = false;
                        break;
                    case 1:
                        try {
                            // Uses the same keys that onActivityCreated reads, so the next screen
                            // receives the controller, the setting and the existing jobs.
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("Contoller", this.controller);
                            map.put("SendJobSetting", this.jobSetting);

                            for(int i = 0; i < 10; ++i) {
                                if (this.prefixes != null && this.prefixes[i] != null) {
                                    map.put("SendJoblistPrefix" + i, this.prefixes[i]);
                                }
                            }

                            ScreenRouter.instance.navigate(this.getActivity(), ScreenType.APPOLON009_SEND_SETTING_DESTINATION, map);
                        } catch (Exception e) {
                            // Navigation failures are logged, and busy is cleared so the row can
                            // be tapped again.
                            CNMLACmnLog.outObjectError(this, "onClick", e.getMessage());
                        }
                        this.busy = false;
                        break;
                    case 2:
                        try {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("Contoller", this.controller);
                            map.put("SendJobSetting", this.jobSetting);

                            for(int i = 0; i < 10; ++i) {
                                if (this.prefixes != null && this.prefixes[i] != null) {
                                    map.put("SendJoblistPrefix" + i, this.prefixes[i]);
                                }
                            }

                            ScreenRouter.instance.navigate(this.getActivity(), ScreenType.APPOLON010_SEND_SETTING_MAIL_CONTENTS, map);
                        } catch (Exception e) {
                            CNMLACmnLog.outObjectError(this, "onClick", e.getMessage());
                        }
                        this.busy = false;
                        break;
                    case 3:
                        // Each picker is shown only when none with its tag exists. busy then stays
                        // set until ListPickerListener.onDismissed or a conflict answer clears it;
                        // if a picker already exists, busy is cleared at once.
                        if(fm!=null && fm.findFragmentByTag("APPOLON_SEND_COLOR_MODE_TAG") == null) {
                            this.pickerDialog = ListDialog.newListInstance(new ListPickerListener(), R.string.sSettingItemColorMode, this.colorModeNames, this.colorModeIndex, 1);
                            this.pickerDialog.show(fm, "APPOLON_SEND_COLOR_MODE_TAG");
                        }
                        else {
                            this.busy = false;
                        }
                        break;
                    case 4:
                        if(fm!=null && fm.findFragmentByTag("APPOLON_SEND_RESOLUTION_TAG") == null) {
                            this.pickerDialog = ListDialog.newListInstance(new ListPickerListener(), R.string.sSettingItemResolution, this.resolutionNames, this.resolutionIndex, 1);
                            this.pickerDialog.show(fm, "APPOLON_SEND_RESOLUTION_TAG");
                        }
                        else {
                            this.busy = false;
                        }
                        break;
                    case 5:
                        if(fm!=null && fm.findFragmentByTag("APPOLON_SEND_DOCUMENT_SIZE_TAG") == null) {
                            this.pickerDialog = ListDialog.newListInstance(new ListPickerListener(), R.string.sSettingItemDocumentSize, this.documentSizeNames, this.documentSizeIndex, 1);
                            this.pickerDialog.show(fm, "APPOLON_SEND_DOCUMENT_SIZE_TAG");
                        }
                        else {
                            this.busy = false;
                        }
                        break;
                    case 6:
                        if(fm!=null && fm.findFragmentByTag("APPOLON_SEND_FILE_FORMAT_TAG") == null) {
                            this.pickerDialog = ListDialog.newListInstance(new ListPickerListener(), R.string.sSettingItemFileFormat, this.fileFormatNames, this.fileFormatIndex, 1);
                            this.pickerDialog.show(fm, "APPOLON_SEND_FILE_FORMAT_TAG");
                        }
                        else {
                            this.busy = false;
                        }
                        break;
                    case 7:
                        if(fm!=null && fm.findFragmentByTag("APPOLON_SEND_READ_SIDE_TAG") == null) {
                            this.pickerDialog = ListDialog.newListInstance(new ListPickerListener(), R.string.sSettingItemReadSide, this.readSideNames, this.readSideIndex, 1);
                            this.pickerDialog.show(fm, "APPOLON_SEND_READ_SIDE_TAG");
                        }
                        else {
                            this.busy = false;
                        }
                        break;
                    case 8:
                        if(fm!=null && fm.findFragmentByTag("APPOLON_SEND_DOCUMENT_ORIENTATION_TAG") == null) {
                            // The orientation row uses a different dialog type with no title;
                            // ListPickerListener.onShown finds its list view by a separate id.
                            this.pickerDialog = DefaultSelectListDialog.newInstance(new ListPickerListener(), this.orientationNames, this.orientationIndex);
                            this.pickerDialog.show(fm, "APPOLON_SEND_DOCUMENT_ORIENTATION_TAG");
                        }
                        else {
                            this.busy = false;
                        }
                        break;
                    default:
                        this.busy = false;
                }
            } else {
                this.busy = false;
            }

        }
    }

    /**
     * Turns the setting's option values for key into display labels, skipping nulls so that
     * positions line up with findOptionIndex. It returns null only when there is no setting. An
     * empty option list gives an empty array, which still yields a row in buildItems whose value
     * is null, because labelAt finds no index 0.
     */
    public final String[] loadOptions(String key) {
        if (this.jobSetting == null) {
            return null;
        } else {
            List<String> optionList = this.jobSetting.getOptionValues(key);
            ArrayList<String> labels = new ArrayList<>();
            for (String value : optionList) {
                if (value != null) {
                    labels.add(JobSettingLabels.getLabel(value));
                }
            }

            return labels.toArray(new String[0]);
        }
    }

    // Yields the non-null option count when the current value is not among the options
    public final int findOptionIndex(String key) {
        if (this.jobSetting == null) {
            return 0;
        } else {
            List<String> optionList = this.jobSetting.getOptionValues(key);
            // Null entries are skipped, so the index is over the labels from loadOptions(key).
            // For example, with options [A, B, C], current B gives 1 and current D gives 3.
            int count = 0;
            String current = this.jobSetting.getSettingValue(key);
            for (String value : optionList) {
                // Equality is tested from the option value, so a null current value never matches
                // and the result is the full non-null count.
                if (value != null && value.equals(current)) {
                    break;
                }
                if (value != null) {
                    ++count;
                }
            }

            return count;
        }
    }

    /**
     * Maps a dialog tag to the setting key that dialog edits. Each conflict tag maps to the
     * setting its dialog converts: the resolution conflict to Resolution, the file format conflict
     * to FileFormat. Unknown tags give null, and a null tag throws on the first equals.
     */
    public static String tagToKey(String tag) {
        if (tag.equals("APPOLON_SEND_BUTTON_NAME_TAG")) {
            return "jobButtonName";
        } else if (tag.equals("APPOLON_SEND_COLOR_MODE_TAG")) {
            return "ColorMode";
        } else if (!tag.equals("APPOLON_SEND_RESOLUTION_TAG") && !tag.equals("APPOLON_SEND_CONFLICT_RESOLUTION_TAG")) {
            if (tag.equals("APPOLON_SEND_DOCUMENT_SIZE_TAG")) {
                return "DocumentSize";
            } else if (tag.equals("APPOLON_SEND_FILE_FORMAT_TAG")) {
                return "FileFormat";
            } else if (tag.equals("APPOLON_SEND_READ_SIDE_TAG")) {
                return "ReadSize";
            } else if (tag.equals("APPOLON_SEND_DOCUMENT_ORIENTATION_TAG")) {
                return "DocumentOrientation";
            } else {
                return !tag.equals("APPOLON_SEND_CONFLICT_FILE_FORMAT_TAG") ? null : "FileFormat";
            }
        } else {
            return "Resolution";
        }
    }

    /**
     * Replaces only the row for key and installs a fresh adapter over the same row list; nothing
     * changes when the rows or the setting are missing. Option rows index their names arrays
     * directly, without labelAt, so the stored index must lie inside its array. Unlike the other
     * rows, the file format row is replaced even when there are no names, and then shows a null
     * value.
     */
    public static void refreshItem(SendSettingsFragment frag, String key) {

        Context context = MyApplication.getAppContext();
        frag.adapter = new SendSettingsAdapter(context, frag);
        if (frag.items != null && frag.jobSetting != null) {
            // Positions follow buildItems: 0 is the name row, and 3 to 8 are the six option rows.
            if ("jobButtonName".equals(key)) {
                frag.items.set(0, new SendSettingItem(context.getString(R.string.sJobButtonName_APPO), frag.jobSetting.getSettingValue("jobButtonName"), ItemType.JOB_BUTTON_NAME));
            } else if ("ColorMode".equals(key)) {
                if (frag.colorModeNames != null) {
                    frag.items.set(3, new SendSettingItem(context.getString(R.string.sSettingItemColorMode), frag.colorModeNames[frag.colorModeIndex], ItemType.COLOR_MODE));
                }
            } else if ("Resolution".equals(key)) {
                if (frag.resolutionNames != null) {
                    frag.items.set(4, new SendSettingItem(context.getString(R.string.sSettingItemResolution), frag.resolutionNames[frag.resolutionIndex], ItemType.RESOLUTION));
                }
            } else if ("DocumentSize".equals(key)) {
                if (frag.documentSizeNames != null) {
                    frag.items.set(5, new SendSettingItem(context.getString(R.string.sSettingItemDocumentSize), frag.documentSizeNames[frag.documentSizeIndex], ItemType.DOCUMENT_SIZE));
                }
            } else if ("FileFormat".equals(key)) {
                String valueLabel = frag.fileFormatNames != null ? frag.fileFormatNames[frag.fileFormatIndex] : null;
                frag.items.set(6, new SendSettingItem(context.getString(R.string.sSettingItemFileFormat), valueLabel, ItemType.FILE_FORMAT));
            } else if ("ReadSize".equals(key)) {
                if (frag.readSideNames != null) {
                    frag.items.set(7, new SendSettingItem(context.getString(R.string.sSettingItemReadSide), frag.readSideNames[frag.readSideIndex], ItemType.READ_SIDE));
                }
            } else if ("DocumentOrientation".equals(key) && frag.orientationNames != null) {
                frag.items.set(8, new SendSettingItem(context.getString(R.string.sSettingItemDocumentOrientation), frag.orientationNames[frag.orientationIndex], ItemType.DOCUMENT_ORIENTATION));
            }

            frag.getListView().setDivider(null);
            frag.adapter.items = frag.items;
            frag.setListAdapter(frag.adapter);
        }
    }

    /**
     * Stores a picked index in the field for key; jobButtonName and unknown keys change nothing.
     * Like refreshItem it is static, so callers pass the fragment explicitly.
     */
    public static void setOption(SendSettingsFragment frag, String key, int index) {

        if ("ColorMode".equals(key)) {
            frag.colorModeIndex = index;
        } else if ("Resolution".equals(key)) {
            frag.resolutionIndex = index;
        } else if ("DocumentSize".equals(key)) {
            frag.documentSizeIndex = index;
        } else if ("FileFormat".equals(key)) {
            frag.fileFormatIndex = index;
        } else if ("ReadSize".equals(key)) {
            frag.readSideIndex = index;
        } else if ("DocumentOrientation".equals(key)) {
            frag.orientationIndex = index;
        }

    }

    /**
     * Answers the compact PDF conflict dialog. It is created through the fragment, so it reads and
     * writes the fragment's fields directly.
     */
    public final class ConflictDialogListener extends BaseDialogFragment implements ConfirmDialog.ResultListener {
        public String tag = null;

        @Override
        public void onShown(String tag, AlertDialog dialog) {
            this.tag=tag;
        }

        @Override
        public void onDismissed(int id, String value) {
            // Id 1 accepts the conversion. A file format conflict turns the compact format into its
            // plain PDF twin, a resolution conflict sets the resolution to "300". Both indices are
            // then re-read from the setting and every row is rebuilt, so the list shows the change.
            if (id == 1) {
                String key = SendSettingsFragment.tagToKey(this.tag);
                if (jobSetting != null) {
                    if ("FileFormat".equals(key)) {
                        jobSetting.fileFormat = "PDF_COMPACT_OCR".equals(jobSetting.fileFormat) ? "PDF_OCR" : "PDF";
                    }

                    if ("Resolution".equals(key)) {
                        jobSetting.resolution = "300";
                    }
                }

                conflictPending = false;
                setOption(SendSettingsFragment.this, "Resolution", findOptionIndex("Resolution"));
                setOption(SendSettingsFragment.this, "FileFormat", findOptionIndex("FileFormat"));
                buildItems();
            }

            // On either answer, the picker left open during the conflict gets the answer in its
            // result field, is dismissed if its dialog still exists, and is forgotten.
            if (pickerDialog != null) {
                pickerDialog.result = id;
                Dialog dlg = pickerDialog.getDialog();
                if (dlg != null) {
                    dlg.dismiss();
                }
                pickerDialog = null;
            }

            // Declining also ends the conflict, and busy is released for the next tap.
            conflictPending = false;
            busy = false;
        }
    }

    /**
     * Answers the discard confirmation from onBackKey. Id 1 requests the send job list through the
     * controller; any other answer stays on this screen. busy is cleared either way.
     */
    public final class DiscardDialogListener extends BaseDialogFragment implements ConfigDialog.ResultListener {

        @Override
        public void onShown(String which, AlertDialog dialog) {

        }

        @Override
        public void onDismissed(int id, String value) {


            if (id == 1) {
                try {
                    if (controller!=null) {
                        controller.getJobList(new GetJobListCommand(JobType.Send));
                    }
                } catch (Exception e) {
                    CNMLACmnLog.outObjectError(this, "CNDESendDiscardSettingListener", e.getMessage());
                }
            }

                busy = false;
        }
    }

    /**
     * Runs the job name editor: it fills the field when the dialog is shown and checks the text on
     * confirmation before storing it.
     */
    public final class JobNameDialogListener extends BaseDialogFragment implements ConfigDialog.ResultListener {
        public String value;

        public JobNameDialogListener() {
            this.value = null;
        }


        @Override
        public void onShown(String value, AlertDialog dialog) {
            nameDialog = dialog;
            this.value = value;
            final EditText editText = (EditText)dialog.findViewById(R.id.jobNameEdit);
            if (jobSetting != null) {
                editText.setText(jobSetting.getSettingValue("jobButtonName"));
            }

        }

        @Override
        public void onDismissed(int id, String value) {

            // Only id 1 confirms, and the entered text is read from the dialog kept in nameDialog.
            if (id == 1) {

                String name = null;
                if (nameDialog != null) {
                    EditText edit = (EditText) nameDialog.findViewById(R.id.jobNameEdit);
                    if (edit != null) {
                        name = edit.getText().toString();
                    }
                }

                // An empty name and a name rejected by PrintHelper.isTooWide each show an error
                // under the same tag, so at most one of them is visible. In both cases the old
                // name is kept.
                if (name != null && name.length() == 0) {
                    FragmentManager fm = SendSettingsFragment.this.getActivityFragmentManager();
                    if (fm!=null) {
                        if (fm.findFragmentByTag("APPOLON_INVALID_JOB_BUTTON_NAME_ERROR_TAG") == null) {
                            ConfirmDialog.newWithMessageIds(null, R.string.sMpSpU_APPO, R.string.sEsDs_APPO, 0, false)
                                    .show(fm, "APPOLON_INVALID_JOB_BUTTON_NAME_ERROR_TAG");
                        }
                    }
                } else if (name != null && PrintHelper.isTooWide(name)) {
                    FragmentManager fm = SendSettingsFragment.this.getActivityFragmentManager();
                    if (fm!=null) {
                        if (fm.findFragmentByTag("APPOLON_INVALID_JOB_BUTTON_NAME_ERROR_TAG") == null) {
                            ConfirmDialog.newWithMessageIds(null, R.string.sMpSpNt_APPO, R.string.sEsDs_APPO, 0, false)
                                    .show(fm, "APPOLON_INVALID_JOB_BUTTON_NAME_ERROR_TAG");
                        }
                    }
                } else {
                    // A valid name is stored, and only the name row is redrawn.
                    if (jobSetting != null) {
                        jobSetting.jobButtonName = name;
                    }

                    refreshItem(SendSettingsFragment.this, tagToKey(this.value));
                }
            }
            // busy is released on every answer.
            busy = false;
        }
    }

    /**
     * Handles the option pickers. A tap on an item writes that option into the setting at once,
     * then either settles the pick or raises the compact PDF conflict dialog. Cancelling restores
     * the file format or resolution saved when the picker opened.
     */
    public final class ListPickerListener extends BaseDialogFragment implements ListDialog.ListResultListener  {


        /**
         * tag names the picker. The two saved values hold the file format and resolution at show
         * time and are restored when the picker is cancelled.
         */
        public String tag;
        public String savedFileFormat;
        public String savedResolution;

        public ListPickerListener() {
            this.tag = null;
            this.savedFileFormat = "";
            this.savedResolution = "";
        }

        @Override
        public void onShown(String tag, AlertDialog dialog) {
            if (jobSetting != null) {
                this.tag = tag;
                this.savedFileFormat = jobSetting.getSettingValue("FileFormat");
                this.savedResolution = jobSetting.getSettingValue("Resolution");
                ListView listView = dialog.getListView();
                // The orientation dialog keeps its list under its own id rather than in the
                // alert's built-in list.
                if(tag.equals("APPOLON_SEND_DOCUMENT_ORIENTATION_TAG")) {
                    listView = (ListView)dialog.findViewById(R.id.selectdialog_listview);
                }
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        SendSettingsFragment frag =getFragment();
                        // A tap that arrives after the picker has been cleared is ignored.
                        if (frag.pickerDialog != null && frag.jobSetting != null) {
                            String key = SendSettingsFragment.tagToKey(ListPickerListener.this.tag);
                            // The option at the tapped position is written before any check, so
                            // undoing it on cancel relies on the values saved in onShown.
                            frag.jobSetting.setOptionByIndex(position, key);
                            // A conflict can exist only for a file format or resolution pick, when
                            // the setting reports compression and the resolution is not exactly
                            // 300.
                            conflictPending = jobSetting.isCompressed() && !"300".equals(jobSetting.getSettingValue("Resolution")) && ("FileFormat".equals(key) || "Resolution".equals(key));
                            if (conflictPending) {
                                // Compact PDF formats need a resolution of 300
                                String conflict = null;
                                if (jobSetting == null) {
                                    conflict = "NoConflict";
                                } else {
                                    String fileFormat = jobSetting.getSettingValue("FileFormat");
                                    String resolution = jobSetting.getSettingValue("Resolution");
                                    // Which side gets converted depends on what was picked.
                                    // Picking a compact format keeps it and offers resolution 300.
                                    // Picking a resolution while the format is compact offers to
                                    // change the format instead. With PDF_COMPACT set and 600
                                    // picked, the conflict is ConvertFileFormatPDFCompact, and
                                    // accepting it turns the format into PDF.
                                    if ("FileFormat".equals(key)) {
                                        if (("PDF_COMPACT".equals(fileFormat) || "PDF_COMPACT_OCR".equals(fileFormat)) && !"300".equals(resolution)) {
                                            conflict = "ConvertResolution300";
                                        }
                                    } else if ("Resolution".equals(key)) {
                                        if ("PDF_COMPACT".equals(fileFormat)) {
                                            if (!"300".equals(resolution)) {
                                                conflict = "ConvertFileFormatPDFCompact";
                                            }
                                        } else if ("PDF_COMPACT_OCR".equals(fileFormat) && !"300".equals(resolution)) {
                                            conflict = "ConvertFileFormatPDFCompactOCR";
                                        }
                                    }
                                }

                                FragmentManager fm = frag.getActivityFragmentManager();

                                // Each conflict dialog is shown under a tag that tagToKey maps to
                                // the setting it converts. The picker stays open and busy stays
                                // set until ConflictDialogListener answers.
                                if ("ConvertResolution300".equals(conflict)) {
                                    if (fm != null) {
                                        if (fm.findFragmentByTag("APPOLON_SEND_CONFLICT_RESOLUTION_TAG") == null) {
                                            ConfirmDialog.newWithMessageIds(frag.new ConflictDialogListener(), R.string.sSendMpSpToFfRes_APPO, R.string.sEsDs_APPO, R.string.sDeleteOk_APPO, true)
                                                    .show(fm, "APPOLON_SEND_CONFLICT_RESOLUTION_TAG");
                                        }
                                    }
                                } else if ("ConvertFileFormatPDFCompact".equals(conflict)) {
                                    if (fm != null) {
                                        if (fm.findFragmentByTag("APPOLON_SEND_CONFLICT_FILE_FORMAT_TAG") == null) {
                                            ConfirmDialog.newWithMessageIds(frag.new ConflictDialogListener(), R.string.sSendMpSpToResFf300_APPO, R.string.sEsDs_APPO, 0, true)
                                                    .show(fm, "APPOLON_SEND_CONFLICT_FILE_FORMAT_TAG");
                                        }
                                    }
                                } else if ("ConvertFileFormatPDFCompactOCR".equals(conflict)) {
                                    if (fm != null) {
                                        if (fm.findFragmentByTag("APPOLON_SEND_CONFLICT_FILE_FORMAT_TAG") == null) {
                                            // The OCR case differs only in its message; accepting
                                            // it turns PDF_COMPACT_OCR into PDF_OCR.
                                            ConfirmDialog.newWithMessageIds(frag.new ConflictDialogListener(), R.string.send_settings_fragment_message, R.string.sEsDs_APPO, 0, true)
                                                    .show(fm, "APPOLON_SEND_CONFLICT_FILE_FORMAT_TAG");
                                        }
                                    }
                                }
                            } else {
                                // Without a conflict the pick is settled here: the index is
                                // re-read from the setting rather than taken from position, the
                                // row is redrawn, and the picker is closed with result 1.
                                frag.setOption(frag, key, findOptionIndex(key));
                                frag.refreshItem(SendSettingsFragment.this, key);
                                frag.pickerDialog.result = 1;
                                Dialog dlg = frag.pickerDialog.getDialog();
                                if (dlg != null) {
                                    dlg.dismiss();
                                }
                                frag.pickerDialog = null;
                            }
                        }
                    }
                });

            }
        }


        @Override
        public void onDismissed(int resultCode, int position, String item) {
            if (resultCode == 2) {
                if (this.tag.equals("APPOLON_SEND_FILE_FORMAT_TAG")) {
                    jobSetting.fileFormat = this.savedFileFormat;
                } else if (this.tag.equals("APPOLON_SEND_RESOLUTION_TAG")) {
                    jobSetting.resolution = this.savedResolution;
                }
            }

            pickerDialog = null;
            busy = false;
        }

        /**
         * Gives the click handler the enclosing fragment, whose fields it reads through frag.
         */
        SendSettingsFragment getFragment() {
            return SendSettingsFragment.this;
        }

    }


}
