/*
 * Shows the scan-to-send settings of one job as a list and lets the user edit each setting through
 * dialogs. onActivityCreated reads the job, its controller and ten job-list entries from the
 * arguments, turns each setting's option values into labels plus a current index, and builds the
 * rows. A row click opens a text or list dialog, and the inner listeners write the choice into the
 * settings, check compact PDF formats against the resolution, and redraw one row or the whole
 * list. The shared busy flag blocks new clicks and back presses until the open dialog is
 * dismissed. The back key checks that the job button name is unique, then either returns to the
 * perform screen or applies the settings and hands an update command to the controller.
 */
package app.send;

import app.settinglist.SendSettingItem;
import app.sendlist.SendSettingsAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import app.devices.JobDialogs;
import app.dialog.ConfigDialog;
import app.dialog.ConfirmDialog;
import app.dialog.ListDialog;
import app.dialog2.DefaultSelectListDialog;
import app.job.JobData;
import app.job2.UpdateJobSettingCommand;
import app.print.model2.PrintJob;
import app.print.model2.SendJob;
import app.print2.JobSettingLabels;
import app.print2.PrintHelper;
import app.print2.ScanSettings3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

import app.dialog.AlertDialogFragment;
import app.dialogbase.BaseDialogFragment;

import l7.ScreenRouter;
import l7.ScreenRouter.ScreenType;

public class SendSettingFragment extends JobDialogs implements View.OnClickListener {
    @Nullable
    public SendJob jobPrefixes[] = null;
    @Nullable
    public ScanSettings3 sendJob = null;
    @Nullable
    public SendSettingsAdapter settingAdapter = null;
    @Nullable
    public ArrayList<SendSettingItem> settingItems = null;
    @Nullable
    public String colorModeNames[] = null;
    @Nullable
    public String resolutionNames[] = null;
    @Nullable
    public String documentSizeNames[] = null;
    @Nullable
    public String fileFormatNames[] = null;
    @Nullable
    public String readSizeNames[] = null;
    @Nullable
    public String orientationNames[] = null;
    /**
     * Positions into the matching names array, set by findSettingIndex and setSettingIndex. They
     * are kept by onDestroyView and recomputed in onActivityCreated.
     */
    public int colorModeIndex = 0;
    public int resolutionIndex = 0;
    public int documentSizeIndex = 0;
    public int fileFormatIndex = 0;
    public int readSizeIndex = 0;
    public int orientationIndex = 0;
    @Nullable
    public ListDialog pendingChoiceDialog = null;
    @Nullable
    public AlertDialog alertDialog = null;
    /**
     * Set to the isCompressed result after each list choice. It is cleared once the choice is
     * applied or the conflict dialog closes.
     */
    public boolean conflictPending = false;
    @Nullable
    public JobData controller = null;

    // Maps a dialog tag to the setting key it edits.
    public static String tagToKey(String tag) {
        // The tag must be non-null, and an unknown tag gives null. The two conflict tags map to
        // the same keys as the list tags, so ConflictDialogListener can find which setting its
        // dialog is about.
        if (tag.equals("APPOLON_SEND_BUTTON_NAME_TAG")) {
            return "jobButtonName";
        } else if (tag.equals("APPOLON_SEND_COLOR_MODE_TAG")) {
            return "ColorMode";
        } else if (tag.equals("APPOLON_SEND_RESOLUTION_TAG")) {
            return "Resolution";
        } else if (tag.equals("APPOLON_SEND_DOCUMENT_SIZE_TAG")) {
            return "DocumentSize";
        } else if (tag.equals("APPOLON_SEND_FILE_FORMAT_TAG")) {
            return "FileFormat";
        } else if (tag.equals("APPOLON_SEND_READ_SIDE_TAG")) {
            return "ReadSize";
        } else if (tag.equals("APPOLON_SEND_DOCUMENT_ORIENTATION_TAG")) {
            return "DocumentOrientation";
        } else if (tag.equals("APPOLON_SEND_CONFLICT_RESOLUTION_TAG")) {
            return "Resolution";
        } else if (tag.equals("APPOLON_SEND_CONFLICT_FILE_FORMAT_TAG")) {
            return "FileFormat";
        }
        return null;
    }

    /**
     * Stores value into the index field for key. Unknown keys, "jobButtonName" and null are
     * ignored, and value is stored without a range check.
     */
    public static void setSettingIndex(@NonNull SendSettingFragment fragment,
                                       String key, int value) {
        if ("ColorMode".equals(key)) {
            fragment.colorModeIndex = value;
        } else if ("Resolution".equals(key)) {
            fragment.resolutionIndex = value;
        } else if ("DocumentSize".equals(key)) {
            fragment.documentSizeIndex = value;
        } else if ("FileFormat".equals(key)) {
            fragment.fileFormatIndex = value;
        } else if ("ReadSize".equals(key)) {
            fragment.readSizeIndex = value;
        } else if ("DocumentOrientation".equals(key)) {
            fragment.orientationIndex = value;
        }
    }

    /**
     * Builds a new adapter and row list on each call and replaces the old ones, so it can be rerun
     * after several settings change at once. It reads the names arrays and indices, so those must
     * be filled first.
     */
    public final void buildSettingList() {
        if (this.sendJob == null) {
            return;
        }
        Context context = MyApplication.getAppContext();
        this.settingAdapter = new SendSettingsAdapter(context, this);
        this.settingItems = new ArrayList<>();
        // The perform-job start omits the first three rows. Otherwise the button name row is at 0
        // and the destination and mail rows are at 1 and 2.
        if (ScreenRouter.instance.startingScreen != ScreenType.APPOLON007_SEND_PERFORM_JOB) {
            this.settingItems.add(new SendSettingItem(context.getString(R.string.APPOLON_SETTINGKEY_JOB_BUTTON_NAME),
                    this.sendJob.getSettingValue("jobButtonName"), SendSettingItem.ItemType.JOB_BUTTON_NAME));

            // The destination and mail rows show only a set or unset label, and their details are
            // edited on other screens.
            this.settingItems.add(new SendSettingItem(context.getString(R.string.APPOLON_SETTINGKEY_RECIPIENT),
                    (this.sendJob.hasAddresses()) ? context.getString(R.string.APPOLON_SETTING_SET) : context.getString(R.string.APPOLON_SETTING_UNSET),
                    SendSettingItem.ItemType.DESTINATION));
            this.settingItems.add(new SendSettingItem(context.getString(R.string.APPOLON_SETTINGKEY_MAIL_CONTENT),
                    (this.sendJob.hasMailContent()) ? context.getString(R.string.APPOLON_SETTING_SET) : context.getString(R.string.APPOLON_SETTING_UNSET),
                    SendSettingItem.ItemType.MAIL_SETTING));
        }
        // The order of these rows must match the fixed positions used by rebuildSettingItem.
        if (this.colorModeNames != null)
            this.settingItems.add(new SendSettingItem(context.getString(R.string.APPOLON_SETTINGKEY_COLOR_MODE),
                    labelAt(this.colorModeNames, this.colorModeIndex), SendSettingItem.ItemType.COLOR_MODE));
        // A row appears only when its names array exists. The fixed positions in
        // rebuildSettingItem hold only when all six arrays are non-null.
        if (this.resolutionNames != null)
            this.settingItems.add(new SendSettingItem(context.getString(R.string.APPOLON_SETTINGKEY_RESOLUTION),
                    labelAt(this.resolutionNames, this.resolutionIndex), SendSettingItem.ItemType.RESOLUTION));
        if (this.documentSizeNames != null)
            this.settingItems.add(new SendSettingItem(context.getString(R.string.APPOLON_SETTINGKEY_SCAN_SIZE),
                    labelAt(this.documentSizeNames, this.documentSizeIndex), SendSettingItem.ItemType.DOCUMENT_SIZE));
        if (this.fileFormatNames != null)
            this.settingItems.add(new SendSettingItem(context.getString(R.string.APPOLON_SETTINGKEY_FILE_FORMAT),
                    labelAt(this.fileFormatNames, this.fileFormatIndex), SendSettingItem.ItemType.FILE_FORMAT));
        if (this.readSizeNames != null)
            this.settingItems.add(new SendSettingItem(context.getString(R.string.APPOLON_SETTINGKEY_READ_SIDE),
                    labelAt(this.readSizeNames, this.readSizeIndex), SendSettingItem.ItemType.READ_SIDE));
        if (this.orientationNames != null)
            this.settingItems.add(new SendSettingItem(context.getString(R.string.APPOLON_SETTINGKEY_DOCUMENT_ORIENTATION),
                    labelAt(this.orientationNames, this.orientationIndex), SendSettingItem.ItemType.DOCUMENT_ORIENTATION));

        // The divider is removed and the adapter is attached again, so the list view shows the new
        // rows.
        this.getListView().setDivider(null);
        this.settingAdapter.items = this.settingItems;
        this.setListAdapter(this.settingAdapter);
    }

    /**
     * Gives null instead of throwing when index is outside the array. For example, three labels
     * with index 3, as findSettingIndex returns when nothing matches, give null.
     */
    private static String labelAt(String[] names, int index) {
        return index >= 0 && index < names.length ? names[index] : null;
    }

    @Nullable
    public final String[] getSettingValues(String settingKey) {
        if (this.sendJob == null) {
            return null;
        }
        // Null option values are skipped, so label positions line up with the count in
        // findSettingIndex. For example, values [A, null, B] give two labels, and B is at index 1.
        List<String> values = this.sendJob.getOptionValues(settingKey);
        List<String> labels = new ArrayList<>();
        for (String value : values) {
            if (value != null) {
                labels.add(JobSettingLabels.getLabel(value));
            }
        }
        return labels.toArray(new String[0]);
    }

    /**
     * Gives the position of the job's current value among the non-null option values (the labels
     * of getSettingValues), or 0 when there is no job. When nothing matches, the result is the
     * label count. For example, values [A, B, C] with current D give 3.
     */
    public final int findSettingIndex(String settingKey) {
        if (this.sendJob == null) {
            return 0;
        }
        List<String> values = this.sendJob.getOptionValues(settingKey);
        String currentValue = this.sendJob.getSettingValue(settingKey);
        int idx = 0;
        for (String value : values) {
            if (value != null && value.equals(currentValue)) {
                break;
            }
            // Only non-null values advance the count, which keeps idx in step with the labels of
            // getSettingValues.
            if (value != null) {
                idx++;
            }
        }
        return idx;
    }

    /**
     * Replaces a single row in place rather than rebuilding the list. The positions are 0 for the
     * button name and 3 to 8 for the six list settings, minus the offset.
     */
    public static void rebuildSettingItem(@NonNull SendSettingFragment fragment, String key) {
        if (fragment.settingItems == null) {
            return;
        }
        Context appCtx = MyApplication.getAppContext();
        fragment.settingAdapter = new SendSettingsAdapter(appCtx, fragment);

        // The perform-job screen lists no job button name, destination or mail rows.
        int indexOffset = (ScreenRouter.instance.currentScreen == ScreenType.APPOLON007_SEND_PERFORM_JOB) ? 3 : 0;

        if ("jobButtonName".equals(key)) {
            int itemPos = 0 - indexOffset;
            if (fragment.sendJob != null)
                fragment.settingItems.set(itemPos, new SendSettingItem(
                        appCtx.getString(R.string.APPOLON_SETTINGKEY_JOB_BUTTON_NAME),
                        fragment.sendJob.getSettingValue("jobButtonName"),
                        SendSettingItem.ItemType.JOB_BUTTON_NAME));
        } else if ("ColorMode".equals(key)) {
            int itemPos = 3 - indexOffset;
            if (fragment.colorModeNames != null)
                fragment.settingItems.set(itemPos, new SendSettingItem(
                        appCtx.getString(R.string.APPOLON_SETTINGKEY_COLOR_MODE),
                        fragment.colorModeNames[fragment.colorModeIndex],
                        SendSettingItem.ItemType.COLOR_MODE));
        } else if ("Resolution".equals(key)) {
            int itemPos = 4 - indexOffset;
            if (fragment.resolutionNames != null)
                fragment.settingItems.set(itemPos, new SendSettingItem(
                        appCtx.getString(R.string.APPOLON_SETTINGKEY_RESOLUTION),
                        fragment.resolutionNames[fragment.resolutionIndex],
                        SendSettingItem.ItemType.RESOLUTION));
        } else if ("DocumentSize".equals(key)) {
            int itemPos = 5 - indexOffset;
            if (fragment.documentSizeNames != null)
                fragment.settingItems.set(itemPos, new SendSettingItem(
                        appCtx.getString(R.string.APPOLON_SETTINGKEY_SCAN_SIZE),
                        fragment.documentSizeNames[fragment.documentSizeIndex],
                        SendSettingItem.ItemType.DOCUMENT_SIZE));
        } else if ("FileFormat".equals(key)) {
            int itemPos = 6 - indexOffset;
            // The file format row is replaced even when its names array is null, and then it shows
            // a null value.
            String val = (fragment.fileFormatNames != null) ? fragment.fileFormatNames[fragment.fileFormatIndex] : null;
            fragment.settingItems.set(itemPos, new SendSettingItem(
                    appCtx.getString(R.string.APPOLON_SETTINGKEY_FILE_FORMAT),
                    val, SendSettingItem.ItemType.FILE_FORMAT));
        } else if ("ReadSize".equals(key)) {
            int itemPos = 7 - indexOffset;
            if (fragment.readSizeNames != null)
                fragment.settingItems.set(itemPos, new SendSettingItem(
                        appCtx.getString(R.string.APPOLON_SETTINGKEY_READ_SIDE),
                        fragment.readSizeNames[fragment.readSizeIndex],
                        SendSettingItem.ItemType.READ_SIDE));
        } else if ("DocumentOrientation".equals(key)) {
            int itemPos = 8 - indexOffset;
            if (fragment.orientationNames != null)
                fragment.settingItems.set(itemPos, new SendSettingItem(
                        appCtx.getString(R.string.APPOLON_SETTINGKEY_DOCUMENT_ORIENTATION),
                        fragment.orientationNames[fragment.orientationIndex],
                        SendSettingItem.ItemType.DOCUMENT_ORIENTATION));
        }

        // The new adapter is attached again so the replaced row is redrawn.
        fragment.getListView().setDivider(null);
        fragment.settingAdapter.items = fragment.settingItems;
        fragment.setListAdapter(fragment.settingAdapter);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outObjectMethod(3, this, "onActivityCreated");
        // Missing arguments give null slots, which the later loops skip.
        this.jobPrefixes = new SendJob[10];
        for (int iter = 0; iter < 10; iter++) {
            this.jobPrefixes[iter] = requireArguments().getParcelable("SendJoblistPrefix" + iter);
        }
        this.controller = (JobData) this.getArguments().getParcelable("Contoller");
        // From the job list's settings button, the arguments carry a PrintJob that is wrapped in new
        // scan settings. The job list's perform button and other screens pass the ScanSettings3 itself
        // under SendJobSetting. While this screen is created, currentScreen is the one it came from.
        if (ScreenRouter.instance.currentScreen == ScreenType.APPOLON001_JOBLIST
                && ScreenRouter.instance.startingScreen == ScreenType.APPOLON008_SEND_SETTING) {
            PrintJob printJob = (PrintJob) this.getArguments().getParcelable("SendJob");
            if (printJob != null) {
                this.sendJob = new ScanSettings3((SendJob) printJob);
            }
        } else {
            this.sendJob = (ScanSettings3) this.getArguments().getParcelable("SendJobSetting");
        }
        // Settings are loaded and the list is built only when the view and activity exist.
        // Otherwise the names arrays stay null and no rows are shown.
        if (this.getView() != null && this.getActivity() != null) {
            Toolbar toolbar = this.getActivity().findViewById(R.id.include_).findViewById(R.id.custom_toolbar_title_black);
            if (toolbar != null) {
                // The title follows the screen this flow started from: the perform-job start gets
                // the perform screen title, and every other start gets the job list title.
                if (ScreenRouter.instance.startingScreen != ScreenType.APPOLON007_SEND_PERFORM_JOB) {
                    toolbar.setTitle(R.string.APPOLON_SCREEN_ID001_NAME);
                } else {
                    toolbar.setTitle(R.string.APPOLON_SCREEN_ID007_NAME);
                }
                ((AppCompatActivity) this.getActivity()).setSupportActionBar(toolbar);
            }
            // Each label array is computed before its index, and all of them before
            // buildSettingList, which reads both.
            this.colorModeNames = this.getSettingValues("ColorMode");
            this.colorModeIndex = this.findSettingIndex("ColorMode");
            this.resolutionNames = this.getSettingValues("Resolution");
            this.resolutionIndex = this.findSettingIndex("Resolution");
            this.documentSizeNames = this.getSettingValues("DocumentSize");
            this.documentSizeIndex = this.findSettingIndex("DocumentSize");
            this.fileFormatNames = this.getSettingValues("FileFormat");
            this.fileFormatIndex = this.findSettingIndex("FileFormat");
            this.readSizeNames = this.getSettingValues("ReadSize");
            this.readSizeIndex = this.findSettingIndex("ReadSize");
            this.orientationNames = this.getSettingValues("DocumentOrientation");
            this.orientationIndex = this.findSettingIndex("DocumentOrientation");
            this.buildSettingList();
        }
    }

    @Override
    public final boolean onBackKey() {
        // Without settings the key is not handled here. While a dialog or an earlier press is in
        // progress, the key is used up and nothing happens.
        if (this.sendJob == null) return false;
        if (this.busy) return true;
        this.busy = true;

        // The name must be unique across jobs. For example, if slot 2 is named "Scan A" with job
        // id X and the edited job Y is also named "Scan A", an error dialog appears and the screen
        // stays. The same name on the same job id passes.
        for (int iter = 0; iter < 10; iter++) {
            if (this.jobPrefixes != null && this.jobPrefixes[iter] != null) {
                if (Objects.equals(this.jobPrefixes[iter].name,
                        this.sendJob.getSettingValue("jobButtonName"))) {
                    if (!this.jobPrefixes[iter].jobId.equals(
                            Objects.requireNonNull(this.sendJob.scanJob).jobId)) {
                        FragmentManager fragmentMan = this.getActivityFragmentManager();
                        AlertDialogFragment dialogFrag = ConfirmDialog.newWithMessageIds(null,
                                R.string.APPOLON_ERROR0115, R.string.APPOLON_OK,
                                0, false);
                        if (fragmentMan != null) {
                            dialogFrag.showDialog(fragmentMan, "APPOLON_EXIST_SAME_JOB_BUTTON_NAME_ERROR_TAG");
                        }
                        // busy is released before the early return, so the user can fix the name
                        // and press back again.
                        this.busy = false;
                        return true;
                    }
                }
            }
        }

        try {
            // On the perform screen the edited settings travel back as arguments. Elsewhere
            // applyToJob writes them into scanJob, and the controller receives an update command
            // built from that job.
            if (ScreenRouter.instance.currentScreen == ScreenType.APPOLON007_SEND_PERFORM_JOB) {
                HashMap<String, Object> hashmap = new HashMap<>();
                hashmap.put("Contoller", this.controller);
                hashmap.put("SendJobSetting", this.sendJob);
                for (int iter = 0; iter < this.jobPrefixes.length; iter++) {
                    hashmap.put("SendJoblistPrefix" + iter, this.jobPrefixes[iter]);
                }
                ScreenRouter.instance.navigate(this.getActivity(), ScreenType.APPOLON007_SEND_PERFORM_JOB, hashmap);
            } else {
                this.sendJob.applyToJob();
                UpdateJobSettingCommand command = new UpdateJobSettingCommand(this.sendJob.scanJob);
                if (this.controller != null) {
                    this.controller.getSecondarySetting(command);
                }
            }
        } catch (Exception exception) {
            // Navigation and apply errors are only logged. busy is still released and the key
            // counts as handled.
            CNMLACmnLog.outObjectError(this, "onBackKey", exception.getMessage());
        }
        this.busy = false;
        return true;
    }

    @Override
    public final void onClick(View v) {
        if (v == null)
            return;
        // busy blocks double taps. Dialog rows keep it set until their listener's onDismissed
        // runs, and the other paths release it before returning.
        if (this.busy) {
            return;
        }
        this.busy = true;
        FragmentManager fm = this.getActivityFragmentManager();
        if (v.getId() == R.id.jobrow) {
            // The row's view tag holds its ItemType, which chooses the editor to open.
            SendSettingItem.ItemType itemType = (SendSettingItem.ItemType) v.getTag();
            switch (itemType) {
                case JOB_BUTTON_NAME:
                    if (fm != null) {
                        // A dialog already shown under this tag is not opened a second time.
                        if (fm.findFragmentByTag("APPOLON_SEND_BUTTON_NAME_TAG") == null) {
                            ConfigDialog.newWithTitleIds(new JobButtonNameListener(), R.string.APPOLON_SETTINGKEY_JOB_BUTTON_NAME,
                                    0, R.string.APPOLON_OK, R.string.APPOLON_CANCEL,
                                    R.layout.dialog_send_edit_job_button_name, true).showDialog(fm, "APPOLON_SEND_BUTTON_NAME_TAG");
                        }
                    }
                    // busy is cleared at once here, and JobButtonNameListener.onDismissed clears
                    // it again when the dialog closes.
                    this.busy = false;
                    break;
                case DESTINATION:
                    try {
                        // The destination screen receives the same arguments this screen got, but
                        // only the non-null job list slots are copied.
                        HashMap<String, Object> hashmap = new HashMap<>();
                        hashmap.put("Contoller", this.controller);
                        hashmap.put("SendJobSetting", this.sendJob);
                        for (int iter = 0; iter < 10; iter++) {
                            if (this.jobPrefixes != null && this.jobPrefixes[iter] != null) {
                                hashmap.put("SendJoblistPrefix" + iter, this.jobPrefixes[iter]);
                            }
                        }
                        ScreenRouter.instance.navigate(this.getActivity(),
                                ScreenType.APPOLON009_SEND_SETTING_DESTINATION, hashmap);
                    } catch (Exception exception) {
                        CNMLACmnLog.outObjectError(this, "onClick", exception.getMessage());
                    }
                    this.busy = false;
                    break;
                case MAIL_SETTING:
                    try {
                        HashMap<String, Object> hashmap = new HashMap<>();
                        hashmap.put("Contoller", this.controller);
                        hashmap.put("SendJobSetting", this.sendJob);
                        for (int iter = 0; iter < 10; iter++) {
                            if (this.jobPrefixes != null && this.jobPrefixes[iter] != null) {
                                hashmap.put("SendJoblistPrefix" + iter, this.jobPrefixes[iter]);
                            }
                        }
                        ScreenRouter.instance.navigate(this.getActivity(),
                                ScreenType.APPOLON010_SEND_SETTING_MAIL_CONTENTS, hashmap);
                    } catch (Exception exception) {
                        CNMLACmnLog.outObjectError(this, "onClick", exception.getMessage());
                    }
                    this.busy = false;
                    break;
                case COLOR_MODE:
                    // With no fragment manager, or the dialog already open, busy is released at
                    // once because no dialog will release it.
                    if (fm == null || fm.findFragmentByTag("APPOLON_SEND_COLOR_MODE_TAG") != null) {
                        this.busy = false;
                        break;
                    }
                    // busy stays set after this, and ChoiceSelectListener.onDismissed or
                    // ConflictDialogListener.onDismissed clears it.
                    this.pendingChoiceDialog = ListDialog.newListInstance(
                            new ChoiceSelectListener(), R.string.APPOLON_SETTINGKEY_COLOR_MODE,
                            this.colorModeNames, this.colorModeIndex, 1);
                    this.pendingChoiceDialog.showDialog(fm, "APPOLON_SEND_COLOR_MODE_TAG");
                    break;
                case RESOLUTION:
                    if (fm == null || fm.findFragmentByTag("APPOLON_SEND_RESOLUTION_TAG") != null) {
                        this.busy = false;
                        break;
                    }
                    this.pendingChoiceDialog = ListDialog.newListInstance(
                            new ChoiceSelectListener(), R.string.APPOLON_SETTINGKEY_RESOLUTION,
                            this.resolutionNames, this.resolutionIndex, 1);
                    this.pendingChoiceDialog.showDialog(fm, "APPOLON_SEND_RESOLUTION_TAG");
                    break;
                case FILE_FORMAT:
                    if (fm == null || fm.findFragmentByTag("APPOLON_SEND_FILE_FORMAT_TAG") != null) {
                        this.busy = false;
                        break;
                    }
                    this.pendingChoiceDialog = ListDialog.newListInstance(
                            new ChoiceSelectListener(), R.string.APPOLON_SETTINGKEY_FILE_FORMAT,
                            this.fileFormatNames, this.fileFormatIndex, 1);
                    this.pendingChoiceDialog.showDialog(fm, "APPOLON_SEND_FILE_FORMAT_TAG");
                    break;
                case DOCUMENT_SIZE:
                    if (fm == null || fm.findFragmentByTag("APPOLON_SEND_DOCUMENT_SIZE_TAG") != null) {
                        this.busy = false;
                        break;
                    }
                    this.pendingChoiceDialog = ListDialog.newListInstance(
                            new ChoiceSelectListener(), R.string.APPOLON_SETTINGKEY_SCAN_SIZE,
                            this.documentSizeNames, this.documentSizeIndex, 1);
                    this.pendingChoiceDialog.showDialog(fm, "APPOLON_SEND_DOCUMENT_SIZE_TAG");
                    break;
                case READ_SIDE:
                    if (fm == null || fm.findFragmentByTag("APPOLON_SEND_READ_SIDE_TAG") != null) {
                        this.busy = false;
                        break;
                    }
                    this.pendingChoiceDialog = ListDialog.newListInstance(
                            new ChoiceSelectListener(), R.string.APPOLON_SETTINGKEY_READ_SIDE,
                            this.readSizeNames, this.readSizeIndex, 1);
                    this.pendingChoiceDialog.showDialog(fm, "APPOLON_SEND_READ_SIDE_TAG");
                    break;
                case DOCUMENT_ORIENTATION:
                    if (fm == null || fm.findFragmentByTag("APPOLON_SEND_DOCUMENT_ORIENTATION_TAG") != null) {
                        this.busy = false;
                        break;
                    }
                    // The orientation picker is a different dialog type with no title, and onShown
                    // finds its list under settings_list.
                    this.pendingChoiceDialog = DefaultSelectListDialog.newInstance(
                            new ChoiceSelectListener(), this.orientationNames, this.orientationIndex);
                    this.pendingChoiceDialog.showDialog(fm, "APPOLON_SEND_DOCUMENT_ORIENTATION_TAG");
                    break;
                default:
                    this.busy = false;
                    break;
            }
        } else {
            this.busy = false;
        }
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_send_setting, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Only the dialog reference and label arrays are dropped. The indices and sendJob stay
        // until onActivityCreated rebuilds them.
        this.pendingChoiceDialog = null;
        this.colorModeNames = null;
        this.resolutionNames = null;
        this.documentSizeNames = null;
        this.fileFormatNames = null;
        this.orientationNames = null;
        this.readSizeNames = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(3, this, "onResume");
    }
    //inner class
    public final class ChoiceSelectListener extends BaseDialogFragment implements ListDialog.ListResultListener {
        public String pendingTag = null;
        public String originalFileFormat = "";
        public String originalResolution = "";

        @Override
        public final void onShown(String tag, AlertDialog dialog) {
            if (SendSettingFragment.this.sendJob == null) {
                return;
            }
            // The tag tells onItemClick which setting key to write, and it tells onDismissed which
            // value to restore.
            this.pendingTag = tag;
            this.originalFileFormat = SendSettingFragment.this.sendJob.getSettingValue("FileFormat");
            this.originalResolution = SendSettingFragment.this.sendJob.getSettingValue("Resolution");
            AdapterView adapterView = dialog.getListView();
            if (tag.equals("APPOLON_SEND_DOCUMENT_ORIENTATION_TAG")) {
                adapterView = dialog.findViewById(R.id.settings_list);
            }
            adapterView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(@NonNull AdapterView<?> parent, View view, int position, long id) {
                    // A tap that comes after the dialog reference is cleared, or without settings,
                    // is ignored.
                    if (ChoiceSelectListener.this.outerFragment().pendingChoiceDialog != null
                            && ChoiceSelectListener.this.outerFragment().sendJob != null) {
                        String key = tagToKey(ChoiceSelectListener.this.pendingTag);
                        // The choice is stored by position before any conflict check, so the check
                        // reads the new value.
                        ChoiceSelectListener.this.outerFragment().sendJob.setOptionByIndex(position, key);
                        // A true result keeps the list dialog open and hands the decision to
                        // ConflictDialogListener. If the check below finds no mismatch, no dialog
                        // is opened and the choice is applied as usual.
                        ChoiceSelectListener.this.outerFragment().conflictPending = ChoiceSelectListener.this.outerFragment().sendJob.isCompressed();
                        String strout = null;
                        if (ChoiceSelectListener.this.outerFragment().conflictPending) {
                            if (ChoiceSelectListener.this.outerFragment().sendJob == null) {
                                strout = "NoConflict";
                            } else {
                                String format = ChoiceSelectListener.this.outerFragment().sendJob.getSettingValue("FileFormat");
                                String resolution = ChoiceSelectListener.this.outerFragment().sendJob.getSettingValue("Resolution");
                                // When the format changes, a compact format with a resolution
                                // other than "300" asks to change the resolution. For example,
                                // choosing PDF_COMPACT_OCR while the resolution is "200" gives
                                // ConvertResolution300.
                                if ("FileFormat".equals(key)) {
                                    // Compact PDF formats need a resolution of 300.
                                    if ("PDF_COMPACT".equals(format) || "PDF_COMPACT_OCR".equals(format)) {
                                        if (!"300".equals(resolution))
                                            strout = "ConvertResolution300";
                                    }
                                } else if ("Resolution".equals(key)) {
                                    // When the resolution changes under a compact format, the user
                                    // is asked to change the format instead. For example, choosing
                                    // "600" under PDF_COMPACT gives ConvertFileFormatPDFCompact.
                                    if ("PDF_COMPACT".equals(format)) {
                                        if (!"300".equals(resolution)) {
                                            strout = "ConvertFileFormatPDFCompact";
                                        }
                                    } else if ("PDF_COMPACT_OCR".equals(format)) {
                                        if (!"300".equals(resolution)) {
                                            strout = "ConvertFileFormatPDFCompactOCR";
                                        }
                                    }
                                }
                            }
                            FragmentManager fragmentMan = ChoiceSelectListener.this.outerFragment().getActivityFragmentManager();
                            if ("ConvertResolution300".equals(strout)) {
                                if (fragmentMan != null
                                        && fragmentMan.findFragmentByTag("APPOLON_SEND_CONFLICT_RESOLUTION_TAG") == null) {
                                    // The resolution conflict has OK and Cancel buttons. The
                                    // format conflicts below pass 0 for the second button and show
                                    // only OK.
                                    AlertDialogFragment dialogFrag = ConfirmDialog.newWithMessageIds(ChoiceSelectListener.this.outerFragment().new ConflictDialogListener(), R.string.APPOLON_ERROR0120, R.string.APPOLON_OK, R.string.APPOLON_CANCEL, true);
                                    dialogFrag.showDialog(fragmentMan, "APPOLON_SEND_CONFLICT_RESOLUTION_TAG");
                                }
                            } else if ("ConvertFileFormatPDFCompact".equals(strout)) {
                                if (fragmentMan != null && fragmentMan.findFragmentByTag("APPOLON_SEND_CONFLICT_FILE_FORMAT_TAG") == null) {
                                    AlertDialogFragment dialogFrag = ConfirmDialog.newWithMessageIds(ChoiceSelectListener.this.outerFragment().new ConflictDialogListener(), R.string.APPOLON_ERROR0118, R.string.APPOLON_OK, 0, true);
                                    dialogFrag.showDialog(fragmentMan, "APPOLON_SEND_CONFLICT_FILE_FORMAT_TAG");
                                }
                            } else if ("ConvertFileFormatPDFCompactOCR".equals(strout)) {
                                if (fragmentMan != null
                                        && fragmentMan.findFragmentByTag("APPOLON_SEND_CONFLICT_FILE_FORMAT_TAG") == null) {
                                    AlertDialogFragment dialogFrag = ConfirmDialog.newWithMessageIds(ChoiceSelectListener.this.outerFragment().new ConflictDialogListener(), R.string.APPOLON_ERROR0119, R.string.APPOLON_OK, 0, true);
                                    dialogFrag.showDialog(fragmentMan, "APPOLON_SEND_CONFLICT_FILE_FORMAT_TAG");
                                }
                            }
                        }
                        // This covers a false isCompressed result and a check that found no
                        // mismatch. The row index is recomputed from the stored value, not taken
                        // from position.
                        if (strout == null) {
                            ChoiceSelectListener.this.outerFragment().conflictPending = false;
                            SendSettingFragment.setSettingIndex(ChoiceSelectListener.this.outerFragment(), key, ChoiceSelectListener.this.outerFragment().findSettingIndex(key));
                            SendSettingFragment.rebuildSettingItem(ChoiceSelectListener.this.outerFragment(), key);
                            // resultCode is set before dismiss and the field is cleared
                            // afterwards. onDismissed also clears the field and releases
                            // busy.
                            ChoiceSelectListener.this.outerFragment().pendingChoiceDialog.result = 1;
                            Dialog dialog = ChoiceSelectListener.this.outerFragment().pendingChoiceDialog.getDialog();
                            if (dialog != null)
                                dialog.dismiss();
                            ChoiceSelectListener.this.outerFragment().pendingChoiceDialog = null;
                        }
                    }
                }
            });
        }

        @Override
        public final void onDismissed(int which, int position, String tag) {
            if (which == 2) {
                if (this.pendingTag.equals("APPOLON_SEND_FILE_FORMAT_TAG")) {
                    SendSettingFragment.this.sendJob.fileFormat = this.originalFileFormat;
                } else if (this.pendingTag.equals("APPOLON_SEND_RESOLUTION_TAG")) {
                    SendSettingFragment.this.sendJob.resolution = this.originalResolution;
                }
            }
            // Every close releases the click guard set in onClick and drops the dialog reference.
            SendSettingFragment.this.pendingChoiceDialog = null;
            SendSettingFragment.this.busy = false;
        }

        /**
         * Gives the enclosing fragment to the anonymous click listener, where a plain this would
         * mean the listener.
         */
        final SendSettingFragment outerFragment() {
            return SendSettingFragment.this;
        }
    }
    //inner class
    public final class ConflictDialogListener extends BaseDialogFragment implements ConfirmDialog.ResultListener {
        public String pendingTag = null;

        @Override
        public final void onShown(String tag, AlertDialog dialog) {
            // The tag is kept so that tagToKey can tell whether this dialog is about the file
            // format or the resolution.
            this.pendingTag = tag;
        }

        /**
         * A result of 1 accepts the conflict. A file format conflict turns the compact format
         * into its plain PDF twin, a resolution conflict sets the resolution to "300".
         */
        @Override
        public final void onDismissed(int result, String tag) {
            if (result == 1) {
                String strKey = tagToKey(this.pendingTag);
                if (SendSettingFragment.this.sendJob != null) {
                    if ("FileFormat".equals(strKey))
                        SendSettingFragment.this.sendJob.fileFormat = "PDF_COMPACT_OCR".equals(SendSettingFragment.this.sendJob.fileFormat) ? "PDF_OCR" : "PDF";
                    if ("Resolution".equals(strKey))
                        SendSettingFragment.this.sendJob.resolution = "300";
                }
                // Both indices are recomputed, and the whole list is rebuilt because accepting can
                // change a row other than the one just edited.
                SendSettingFragment.this.conflictPending = false;
                SendSettingFragment.setSettingIndex(SendSettingFragment.this, "Resolution", SendSettingFragment.this.findSettingIndex("Resolution"));
                SendSettingFragment.setSettingIndex(SendSettingFragment.this, "FileFormat", SendSettingFragment.this.findSettingIndex("FileFormat"));
                SendSettingFragment.this.buildSettingList();
            }
            // The list dialog that onItemClick left open is closed here with the same result code.
            if (SendSettingFragment.this.pendingChoiceDialog != null) {
                SendSettingFragment.this.pendingChoiceDialog.result = result;
                Dialog dialog = SendSettingFragment.this.pendingChoiceDialog.getDialog();
                if (dialog != null) dialog.dismiss();
                SendSettingFragment.this.pendingChoiceDialog = null;
            }
            SendSettingFragment.this.conflictPending = false;
            SendSettingFragment.this.busy = false;
        }
    }
    //inner class
    public final class JobButtonNameListener extends BaseDialogFragment implements ConfigDialog.ResultListener {
        /**
         * Despite its name, this field holds the dialog tag, which onDismissed passes to tagToKey
         * to find the row to redraw.
         */
        public String jobButtonName = null;

        @Override
        public final void onShown(String tag, AlertDialog dialog) {
            SendSettingFragment.this.alertDialog = dialog;
            this.jobButtonName = tag;
            // The text box is filled with the current button name so the user edits it rather than
            // retyping it.
            EditText editText = dialog.findViewById(R.id.editbuttomname);
            if (SendSettingFragment.this.sendJob != null) {
                editText.setText(SendSettingFragment.this.sendJob.getSettingValue("jobButtonName"));
            }
        }

        @Override
        public final void onDismissed(int which, String tag) {
            EditText editText;
            String fileFormat;
            // Only a result of 1 applies the name. The local fileFormat holds the typed button
            // name, and it is null when the dialog or its text box cannot be found.
            if (which == 1) {
                Dialog dialog = null;
                if (SendSettingFragment.this.alertDialog != null)
                    dialog = SendSettingFragment.this.alertDialog;
                if (dialog != null) {
                    editText = dialog.findViewById(R.id.editbuttomname);
                } else {
                    editText = null;
                }
                fileFormat = (editText != null) ? editText.getText().toString() : null;
                // An empty name shows ERROR0113 and a name that PrintHelper.isTooWide rejects
                // shows ERROR0114. Both use one tag so only one error shows, and the typed text is
                // dropped.
                if (fileFormat != null && fileFormat.length() == 0) {
                    FragmentManager fragmentMan = SendSettingFragment.this.getActivityFragmentManager();
                    if (fragmentMan != null && fragmentMan.findFragmentByTag("APPOLON_INVALID_JOB_BUTTON_NAME_ERROR_TAG") == null) {
                        AlertDialogFragment dialogFrag = ConfirmDialog.newWithMessageIds(null, R.string.APPOLON_ERROR0113, R.string.APPOLON_OK, 0, true);
                        dialogFrag.showDialog(fragmentMan, "APPOLON_INVALID_JOB_BUTTON_NAME_ERROR_TAG");
                    }
                } else if (fileFormat != null && PrintHelper.isTooWide(fileFormat)) {
                    FragmentManager fragmentMan = SendSettingFragment.this.getActivityFragmentManager();
                    if (fragmentMan != null && fragmentMan.findFragmentByTag("APPOLON_INVALID_JOB_BUTTON_NAME_ERROR_TAG") == null) {
                        AlertDialogFragment dialogFrag = ConfirmDialog.newWithMessageIds(null, R.string.APPOLON_ERROR0114, R.string.APPOLON_OK, 0, true);
                        dialogFrag.showDialog(fragmentMan, "APPOLON_INVALID_JOB_BUTTON_NAME_ERROR_TAG");
                    }
                } else {
                    if (SendSettingFragment.this.sendJob != null) {
                        SendSettingFragment.this.sendJob.jobButtonName = fileFormat;
                    }
                    // The name is stored, and only the button name row is redrawn, through the key
                    // the tag maps to.
                    SendSettingFragment.rebuildSettingItem(SendSettingFragment.this, tagToKey(this.jobButtonName));
                }
            }
            // busy is released on every close, whether the name was saved, rejected or cancelled.
            SendSettingFragment.this.busy = false;
        }
    }
}
