/*
 * Settings screen for one copy job. onActivityCreated reads ten job slots, a controller and the
 * job from the fragment arguments, wraps the job in the shared PrintSettings copyJob, and builds
 * one list row per setting in a fixed order. A row tap takes the dialogLocked flag and opens the
 * matching dialog. Its listener writes the choice into copyJob, updates the index field and calls
 * refreshItem to redraw that row, then releases the lock. On back, onBackKey rejects a button name
 * that another job already uses; otherwise it applies the settings, sends an update command and
 * asks the controller for the copy job list.
 */
package app.copy;

import app.dialog.ConfigDialog;
import app.dialog.ConfirmDialog;
import app.dialog.ListDialog;
import app.dialog2.ImageChoiceDialog;
import app.dialog.AlertDialogFragment;
import app.dialogbase.BaseDialogFragment;
import app.devices.JobDialogs;
import app.job.JobData;
import app.job2.GetJobListCommand;
import app.job2.UpdateJobSettingCommand;
import app.print.model2.CopyJob;
import app.print.model2.JobType;
import app.print.model2.PrintJob;
import app.print2.PrintHelper;
import app.print2.PrintSettings;
import app.print2.ScanLabels;
import app.dialog2.choice.ChoiceEntry;
import app.dialog2.choice.ChoiceList;
import app.settings.SettingItem;
import app.settings.SettingItem.SettingItemType;
import app.settings.SettingsAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

public class CopySettingsFragment2 extends JobDialogs implements View.OnClickListener {
    /**
     * Ten job slots from the arguments; onBackKey scans them for a different job with the same
     * button name.
     */
    public CopyJob[]            jobs3                   =null;
    /**
     * Working settings that every dialog listener edits; while it is null, those rows are not
     * built and most listeners return early.
     */
    public PrintSettings        copyJob                 =null;
    /**
     * Target of the update command and the job-list request in onBackKey; without arguments it
     * stays null and both calls are skipped.
     */
    public JobData              controller              =null;

    /**
     * Display labels built by loadNames, one per non-null option; each index below is a position
     * from findIndex and is always read through nameAt, so an out-of-range index shows an empty
     * label.
     */
    public String[]             colorModeNames          =null;
    public String[]             plexNames               =null;
    public String[]             stapleNames             =null;
    public String[]             magnificationNames      =null;
    public String[]             paperSelectNames        =null;

    public int                  colorModeIndex          =0;
    public int                  plexIndex               =0;
    public int                  stapleIndex             =0;
    public int                  magnificationIndex      =0;
    public int                  paperSelectIndex        =0;

    public SettingsAdapter      adapter                 =null;
    /**
     * Rows in the order job name, copies, color, plex, staple, magnification, paper; refreshItem
     * replaces rows by these positions.
     */
    public ArrayList<SettingItem> listItems             =null;

    /**
     * One handle is shared by the color, plex, magnification and paper dialogs, because the lock
     * allows only one dialog at a time.
     */
    public ListDialog           choiceDialog            =null;
    public ImageChoiceDialog    stapleDialog            =null;
    public ConfigDialog         copiesDialog            =null;

    /**
     * Set by the copies and job-name listeners in onShown.
     */
    public AlertDialog          dialog                  = null;

    @Override
    public final void onClick(final View view) {

        // A null view or an already open dialog ends the tap with the lock unchanged. Otherwise
        // the lock is taken below. Each branch then either shows a dialog, whose listener later
        // clears the lock, or clears it at once.
        if (view == null) {
            return;
        }
        if (this.dialogLocked) {
            return;
        }
        this.dialogLocked = true;

        final FragmentManager fragmentManager = this.getActivityFragmentManager();

        // Only setting rows are handled; their view tag is read as the SettingItemType that picks
        // the dialog.
        if (view.getId() == R.id.list_item_setting) {
            final SettingItemType itemType = (SettingItemType) view.getTag();

            /** タップされたViewに応じて表示するダイアログを分岐 */
            switch (itemType) {
                /** ジョブボタン名 */
                case JOB_BUTTON_NAME:
                    // The lock stays set while the dialog is shown; JobNameDialogListener releases
                    // it when the dialog is closed.
                    if (fragmentManager != null && fragmentManager.findFragmentByTag("APPOLON_COPY_BUTTON_NAME_TAG") == null) {

                        final ConfigDialog.ResultListener listener = new JobNameDialogListener();
                        final ConfigDialog dialog = ConfigDialog.newWithTitleIds(listener, R.string.idma_txt_job_btn_name,
                                0, R.string.idma_btn_ok, R.string.idma_txt_ipt_tmp_warning, R.layout.layout_job_btn_name,
                                true);

                        dialog.show(fragmentManager, "APPOLON_COPY_BUTTON_NAME_TAG");
                    } else {
                        this.dialogLocked = false;
                    }
                    break;
                /** コピー枚数 */
                case COPIES:
                    // The same tag is used for the lookup and for show, so a tap while the copies
                    // dialog still exists only releases the lock.
                    if (fragmentManager != null && fragmentManager.findFragmentByTag("APPOLON_COPY_COPIES_TAG") == null) {

                        final ConfigDialog.ResultListener listener = new CopiesDialogListener();
                        this.copiesDialog = ConfigDialog.newWithTitleIds(listener, R.string.idma_txt_copy_tit_copies
                                , 0, R.string.idma_btn_ok, R.string.idma_txt_ipt_tmp_warning, R.layout.layout_copies, true);

                        this.copiesDialog.show(fragmentManager, "APPOLON_COPY_COPIES_TAG");
                    } else {
                        this.dialogLocked = false;
                    }
                    break;
                /** カラーモード */
                case COLOR_MODE:
                    if (fragmentManager != null && fragmentManager.findFragmentByTag("APPOLON_COPY_COLOR_TAG") == null) {

                        final ListDialog.ListResultListener listener = new ColorModeDialogListener();
                        this.choiceDialog = ListDialog.newListInstance(listener, R.string.idma_txt_copy_tit_color,
                                this.colorModeNames, this.colorModeIndex, 1);

                        // The show tag is what ColorModeDialogListener passes to tagToKey, and
                        // this one maps to colorMode, so it decides which setting a pick changes.
                        this.choiceDialog.show(fragmentManager, "APPOLON_SEND_COLOR_MODE_TAG");
                    }
                    else {
                        this.dialogLocked = false;
                    }
                    break;
                /** 両面 */
                case PLEX:
                    if (fragmentManager != null && fragmentManager.findFragmentByTag("APPOLON_COPY_PLEX_TAG") == null) {

                        // ColorModeDialogListener serves every list-style row; it tells them apart
                        // only by the show tag, here mapped to plex.
                        final ListDialog.ListResultListener listener = new ColorModeDialogListener();
                        this.choiceDialog = ListDialog.newListInstance(listener, R.string.idma_txt_copy_tit_plex,
                                this.plexNames, this.plexIndex, 1);

                        this.choiceDialog.show(fragmentManager, "APPOLON_COPY_PLEX_TAG");
                    }
                    else {
                        this.dialogLocked = false;
                    }
                    break;
                /** ステイプル */
                case STAPLE:
                {
                    String[] items;

                    if (copyJob != null) {
                        // The staple picker gets the raw option values, not the labels in
                        // stapleNames, because StapleDialogListener stores the picked text
                        // straight into copyJob.staple.
                        items = (String[]) copyJob.getOptions("staple").toArray(new String[0]);
                    }
                    else {
                        // Without job settings there are no options to offer, so the tap only
                        // releases the lock.
                        this.dialogLocked = false;
                        break;
                    }

                    if (fragmentManager != null && fragmentManager.findFragmentByTag("APPOLON_COPY_STAPLE_TAG") == null) {

                        final ConfigDialog.ResultListener listener = new StapleDialogListener();
                        // stapleIndex preselects the current choice in the picker.
                        this.stapleDialog = ImageChoiceDialog.newInstance(listener, items, this.stapleIndex);

                        this.stapleDialog.show(fragmentManager, "APPOLON_COPY_STAPLE_TAG");
                    } else {
                        this.dialogLocked = false;
                    }
                }
                break;
                /** 拡大/縮小 */
                case MAGNIFICATION:
                    if (fragmentManager != null &&
                            fragmentManager.findFragmentByTag("APPOLON_COPY_MAGNIFICATION_TAG") == null) {

                        final ListDialog.ListResultListener listener = new ColorModeDialogListener();
                        this.choiceDialog = ListDialog.newListInstance(listener, R.string.idma_txt_copy_tit_magnification,
                                this.magnificationNames, this.magnificationIndex, 1);

                        this.choiceDialog.show(fragmentManager, "APPOLON_COPY_MAGNIFICATION_TAG");
                    } else {
                        this.dialogLocked = false;
                    }
                    break;
                /** 用紙選択 */
                case PAPER_SELECT:
                    if (fragmentManager != null && fragmentManager.findFragmentByTag("APPOLON_COPY_PAPER_SELECT_TAG") == null) {

                        final ListDialog.ListResultListener listener = new ColorModeDialogListener();
                        this.choiceDialog = ListDialog.newListInstance(listener,R.string.idma_txt_copy_tit_paper,
                                this.paperSelectNames, this.paperSelectIndex, 1);

                        this.choiceDialog.show(fragmentManager, "APPOLON_COPY_PAPER_SELECT_TAG");
                    } else {
                        this.dialogLocked = false;
                    }
                    break;
                // Item types without a dialog release the lock straight away.
                default:
                    this.dialogLocked = false;
                    break;
            }
        }
        else {
            // Taps on any view other than a setting row also release the lock.
            this.dialogLocked = false;
        }
    }

    @Override
    public final boolean onBackKey() {
        // While a dialog is open, the back press is consumed and nothing is saved.
        if (this.dialogLocked) {
            return true;
        }

        this.dialogLocked = true;

        // Looks for a job whose name equals the edited button name but whose jobId differs.
        // Example: if slot 3 holds another job with that name, the error is shown and nothing is
        // saved. The job's own id matching is allowed, so an unchanged name passes.
        for (int i =0; i < 10; i++) {
            if (this.jobs3 == null) {
                continue;
            }

            final CopyJob job = jobs3[i];
            if (job == null) {
                continue;
            }

            if ((this.copyJob != null) && Objects.equals(job.name, this.copyJob.getSettingValue("jobButtonName"))) {
                if ((this.copyJob.jobSettings != null) && (!this.jobs3[i]
                        .jobId.equals(this.copyJob.jobSettings.jobId))) {

                    final FragmentManager fragmentManager = this.getActivityFragmentManager();
                    final AlertDialogFragment dialog = ConfirmDialog.newWithMessageIds(null,
                            R.string.idme_txt_ipt_exist_same_name, R.string.idma_btn_ok, 0, false);

                    if (fragmentManager != null) {
                        dialog.show(fragmentManager, "APPOLON_EXIST_SAME_JOB_BUTTON_NAME_ERROR_TAG");
                    }
                    // The lock is released so the name can be changed before another back press;
                    // every path of this method returns true.
                    this.dialogLocked = false;
                    return true;
                }
            }
        }

        // Order is apply, send the update, then request the job list. A failure in the first two
        // is only logged, and the list is still requested; the outer catch logs a failure of that
        // request.
        try {
            try {
                if (this.copyJob != null) {
                    this.copyJob.applyToJob();

                    UpdateJobSettingCommand command = new UpdateJobSettingCommand(this.copyJob.jobSettings);
                    if (this.controller != null) {
                        this.controller.getSecondarySetting(command);
                    }
                }
            } catch (Exception e) {
                CNMLACmnLog.outObjectError(this, "onOpenDialog", e.getMessage());
            }
            if (this.controller != null) {
                this.controller.getJobList(new GetJobListCommand(JobType.Copy));
            }
        } catch (Exception e) {
            CNMLACmnLog.outObjectError(this, "onBackKey", e.getMessage());
        }
        return true;
    }

    /**
     * Redraws one row after a dialog changes a setting. The key picks a fixed position
     * (jobButtonName 0, copies 1, colorMode 2, plex 3, staple 4, magnification 5, paperSelect 6)
     * and builds a new SettingItem with the current value or label. A new adapter is then set over
     * the list. These positions match the order in which onActivityCreated adds rows, so they hold
     * only when every row was added. An unknown or null key changes no row but still resets the
     * adapter.
     */
    public static void refreshItem(final CopySettingsFragment2 fragment, final String keyId) {

        final Context context = MyApplication.getAppContext();
        fragment.adapter = new SettingsAdapter(context, fragment);

        if ("jobButtonName".equals(keyId)) {
            if ((fragment.copyJob != null) && (fragment.listItems != null)) {
                fragment.listItems.set(0, new SettingItem(
                        context.getString(R.string.idma_txt_job_btn_name)
                        , fragment.copyJob.getSettingValue("jobButtonName")
                        , SettingItemType.JOB_BUTTON_NAME
                ));
            }
        } else if ("copies".equals(keyId)) {
            if ((fragment.copyJob != null) && (fragment.listItems != null)) {
                fragment.listItems.set(1, new SettingItem(
                        context.getString(R.string.idma_txt_copy_tit_copies)
                        , fragment.copyJob.copies
                        , SettingItemType.COPIES
                ));
            }
        } else if ("colorMode".equals(keyId)) {
            if (fragment.colorModeNames != null && fragment.listItems != null) {
                fragment.listItems.set(2, new SettingItem(
                        context.getString(R.string.idma_txt_copy_tit_color)
                        , nameAt(fragment.colorModeNames, fragment.colorModeIndex)
                        , SettingItemType.COLOR_MODE
                ));
            }
        } else if ("plex".equals(keyId)) {
            if ((fragment.plexNames != null) && (fragment.listItems != null)) {
                fragment.listItems.set(3, new SettingItem(
                        context.getString(R.string.idma_txt_copy_tit_plex)
                        , nameAt(fragment.plexNames, fragment.plexIndex)
                        , SettingItemType.PLEX
                ));
            }
        } else if ("staple".equals(keyId)) {
            if ((fragment.stapleNames != null) && (fragment.listItems != null)) {
                fragment.listItems.set(4, new SettingItem(
                        context.getString(R.string.idma_txt_copy_tit_staple)
                        , nameAt(fragment.stapleNames, fragment.stapleIndex)
                        , SettingItemType.STAPLE
                ));
            }
        } else if ("magnification".equals(keyId)) {
            if ((fragment.magnificationNames != null) && (fragment.listItems != null)) {
                fragment.listItems.set(5, new SettingItem(
                        context.getString(R.string.idma_txt_copy_tit_magnification)
                        , nameAt(fragment.magnificationNames, fragment.magnificationIndex)
                        , SettingItemType.MAGNIFICATION
                ));
            }
        } else if ("paperSelect".equals(keyId)) {
            if ((fragment.paperSelectNames != null) && (fragment.listItems != null)) {
                fragment.listItems.set(6, new SettingItem(
                        context.getString(R.string.idma_txt_copy_tit_paper)
                        , nameAt(fragment.paperSelectNames, fragment.paperSelectIndex)
                        , SettingItemType.PAPER_SELECT
                ));
            }
        }

        final ListView listView = fragment.getListView();
        listView.setDivider(null);

        // The adapter gets the shared list before it is installed, so the list shows the replaced
        // row.
        fragment.adapter.items = fragment.listItems;
        fragment.setListAdapter(fragment.adapter);
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outObjectMethod(3, this, "onActivityCreated");

        // Slots come from keys CopyJoblistPrefix0 to CopyJoblistPrefix9; a missing key leaves its
        // slot null, and onBackKey skips null slots.
        this.jobs3 = new CopyJob[10];
        for (int i = 0; i < 10; i++) {
            if (this.getArguments() != null) {
                this.jobs3[i] = this.getArguments().getParcelable("CopyJoblistPrefix" + i);
            }
        }
        if (this.getArguments() != null) {
            controller = this.getArguments().getParcelable("Contoller");
        }

        final PrintJob copyJob;
        if (this.getArguments() != null) {
            copyJob = this.getArguments().getParcelable("CopyJob");
        } else {
            copyJob = null;
        }
        if (copyJob != null) {
            // The parcel is cast to CopyJob and wrapped in PrintSettings; all later reads and
            // edits go through this wrapper.
            this.copyJob = new PrintSettings((CopyJob) copyJob);
        }

        // Rows are built only when both the view and the activity exist; otherwise listItems stays
        // null and refreshItem changes no row.
        if (this.getView() != null && this.getActivity() != null) {
            final Toolbar toolBar = this.getActivity().findViewById(R.id.jobToolBar)
                    .findViewById(R.id.settingsToolbar);
            if (toolBar != null) {
                toolBar.setTitle(R.string.idma_txt_tl_copy_settings);
                ((AppCompatActivity) this.getActivity()).setSupportActionBar(toolBar);
            }

            // Each label array is loaded before its index, both from copyJob; with no job they are
            // null and 0, and those rows are left out.
            this.colorModeNames = loadNames("colorMode");
            this.colorModeIndex = findIndex("colorMode");
            this.plexNames = loadNames("plex");
            this.plexIndex = findIndex("plex");
            this.stapleNames = loadNames("staple");
            this.stapleIndex = findIndex("staple");
            this.magnificationNames = loadNames("magnification");
            this.magnificationIndex = findIndex("magnification");
            this.paperSelectNames = loadNames("paperSelect");
            this.paperSelectIndex = findIndex("paperSelect");

            final Context context = MyApplication.getAppContext();

            this.adapter = new SettingsAdapter(context, this);

            this.listItems = new ArrayList<>();

            // Rows are added in the order refreshItem relies on; a row whose data is missing is
            // skipped, and every later row moves up one position.
            if (this.copyJob != null) {
                this.listItems.add(new SettingItem(
                        context.getString(R.string.idma_txt_job_btn_name)
                        , this.copyJob.getSettingValue("jobButtonName")
                        , SettingItemType.JOB_BUTTON_NAME
                ));
            }
            if (this.copyJob != null) {
                this.listItems.add(new SettingItem(
                        context.getString(R.string.idma_txt_copy_tit_copies)
                        , this.copyJob.copies
                        , SettingItemType.COPIES
                ));
            }
            // A non-null but empty names array still adds the row: findIndex gives 0 and nameAt
            // turns that into an empty label.
            if (this.colorModeNames != null) {
                this.listItems.add(new SettingItem(
                        context.getString(R.string.idma_txt_copy_tit_color)
                        , nameAt(this.colorModeNames, this.colorModeIndex)
                        , SettingItemType.COLOR_MODE
                ));
            }
            if (this.plexNames != null) {
                this.listItems.add(new SettingItem(
                        context.getString(R.string.idma_txt_copy_tit_plex)
                        , nameAt(this.plexNames, this.plexIndex)
                        , SettingItemType.PLEX
                ));
            }
            if (this.stapleNames != null) {
                this.listItems.add(new SettingItem(
                        context.getString(R.string.idma_txt_copy_tit_staple)
                        , nameAt(this.stapleNames, this.stapleIndex)
                        , SettingItemType.STAPLE
                ));
            }
            if (this.magnificationNames != null) {
                this.listItems.add(new SettingItem(
                        context.getString(R.string.idma_txt_copy_tit_magnification)
                        , nameAt(this.magnificationNames, this.magnificationIndex)
                        , SettingItemType.MAGNIFICATION
                ));
            }
            if (this.paperSelectNames != null) {
                this.listItems.add(new SettingItem(
                        context.getString(R.string.idma_txt_copy_tit_paper)
                        , nameAt(this.paperSelectNames, this.paperSelectIndex)
                        , SettingItemType.PAPER_SELECT
                ));
            }

            final ListView listView = this.getListView();
            listView.setDivider(null);

            // The adapter is given the row list before it is set on the list view.
            this.adapter.items = this.listItems;
            this.setListAdapter(this.adapter);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(3, this, "onResume");
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dialog handles and the color, plex, staple and magnification label arrays are released
        // with the view; onActivityCreated sets them again.
        this.choiceDialog = null;
        this.stapleDialog = null;
        this.copiesDialog = null;

        colorModeNames = null;
        plexNames = null;
        stapleNames = null;
        magnificationNames = null;
    }

    public final class StapleDialogListener extends BaseDialogFragment implements ConfigDialog.ResultListener {

        @Override
        public void onDismissed(int which, String tag) {
            // Only which == 1 stores the choice; any other value just clears the dialog handle and
            // the lock.
            if (which == 1) {
                if (copyJob == null) {
                    return;
                }
                if (stapleDialog == null) {
                    dialogLocked = false;
                    return;
                }
                /** 選択アイテムを変更・通知 */
                final ChoiceList adapter = stapleDialog.adapter;
                // The selected entry's text is a raw staple option, because the picker was filled
                // from getOptions. findIndex can therefore match it against the setting value once
                // it is stored.
                final String newStaple = ((ChoiceEntry) adapter.items.get(adapter.selected)).text;

                copyJob.staple = newStaple;

                stapleIndex = findIndex("staple");

                /** 選択アイテムを変更・通知 */
                refreshItem(CopySettingsFragment2.this, "staple");
                // applyToJob runs right after the row is redrawn.
                copyJob.applyToJob();
            }
            stapleDialog = null;
            dialogLocked = false;
        }

        @Override
        public void onShown(@NonNull String tag, @NonNull AlertDialog dialog) {
        }
    }

    public final class CopiesDialogListener extends BaseDialogFragment implements ConfigDialog.ResultListener {

        /**
         * Selects the copies text and asks the input method to show the keyboard, if a dialog has
         * been stored; requireContext throws if the fragment is no longer attached.
         */
        private final Runnable focusRunnable = new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    final EditText editText = dialog.findViewById(R.id.edt_input_copies);
                    editText.selectAll();
                    final InputMethodManager imm = (InputMethodManager) CopySettingsFragment2.this.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        };

        @Override
        public void onShown(@NonNull String tag, @NonNull AlertDialog dialog) {

            CopySettingsFragment2.this.dialog = dialog;

            final EditText editText = dialog.findViewById(R.id.edt_input_copies);
            final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // The watcher is attached before setText, so loading the current count already sets
            // the OK state. For example, "5" enables OK, while "0" or empty text disables it.
            editText.addTextChangedListener(new CopiesTextWatcher(button));
            if (copyJob != null) {
                editText.setText(copyJob.copies);
            } else {
                editText.setText(null);
            }

            // 少し時間をおいてソフトキーボードを表示する
            editText.selectAll();
            // The focus runnable is posted to the main looper and runs 500 ms later on the UI
            // thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(focusRunnable, 500);
        }

        @Override
        public void onDismissed(int which, String tag) {

            // The text is stored exactly as entered; the 1 to 999 range is enforced only through
            // the OK button state that CopiesTextWatcher sets.
            if (which == 1) {
                String newCopies = null;
                if (dialog != null) {
                    final EditText editText = dialog.findViewById(R.id.edt_input_copies);
                    newCopies = editText.getText().toString();
                }

                if (copyJob != null) {
                    // newCopies is still null here if no dialog was stored.
                    copyJob.copies = newCopies;
                }

                refreshItem(CopySettingsFragment2.this, "copies");

                // The copies dialog is marked with result 1 and dismissed from here as well.
                if (copiesDialog != null) {
                    copiesDialog.result = 1;
                }
                if (copiesDialog != null) {
                    final Dialog dialog = copiesDialog.getDialog();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }

            // Both dialog handles are cleared whatever the outcome, so the next tap builds new
            // ones.
            copiesDialog = null;
            choiceDialog = null;
            dialogLocked = false;
        }
    }

    public final class ColorModeDialogListener extends BaseDialogFragment implements ListDialog.ListResultListener {
        public String  pendingKey  =null;

        @Override
        public void onShown(@NonNull String tag, @NonNull AlertDialog dialog) {
            if (copyJob == null) {
                return;
            }

            // The tag is kept for the click handler. For example, the plex row was shown under
            // APPOLON_COPY_PLEX_TAG, which tagToKey turns into plex.
            this.pendingKey = tag;

            /** アイテムが選択された時に呼ばれるリスナーを設定 */
            final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Once choiceDialog has been cleared, a late click does nothing.
                    if (choiceDialog == null || copyJob == null) {
                        return;
                    }
                    final String key;

                    key = tagToKey(pendingKey);

                    // Trace for a pick at position 2 on the plex dialog: setOptionByIndex(2,
                    // "plex"), then findIndex("plex") rereads the stored value into plexIndex, and
                    // refreshItem rebuilds row 3.
                    copyJob.setOptionByIndex(position, key);

                    setSettingIndex(CopySettingsFragment2.this, key, findIndex(key));
                    refreshItem(CopySettingsFragment2.this, key);

                    // A click ends the dialog itself by setting result 1 and dismissing it.
                    choiceDialog.result = 1;
                    final Dialog d = choiceDialog.getDialog();
                    if (d != null) {
                        d.dismiss();
                    }
                    choiceDialog = null;
                }
            };

            final ListView listView = dialog.getListView();
            listView.setOnItemClickListener(listener);
        }

        @Override
        public void onDismissed(int which, int button, String tag) {
            // Clearing the lock here lets the next row tap open a dialog.
            choiceDialog = null;
            dialogLocked = false;
        }
    }

    public final class JobNameDialogListener extends BaseDialogFragment implements ConfigDialog.ResultListener {
        public String  pendingKey  =null;

        @Override
        public void onShown(@NonNull String tag, @NonNull AlertDialog dialog) {

            CopySettingsFragment2.this.dialog = dialog;

            // The tag kept here is mapped to jobButtonName by tagToKey when the name is saved.
            this.pendingKey = tag;
            final EditText editText = dialog.findViewById(R.id.edt_input_job_btn_name);
            if (copyJob != null) {
                editText.setText(copyJob.getSettingValue("jobButtonName"));
            }
        }

        @Override
        public void onDismissed(int which, String tag) {
            // Only which == 1 reads the field. An empty or too-wide name shows an error, if none
            // is already showing, and leaves jobButtonName unchanged. Any other value is stored
            // and its row redrawn, including null when no field was found. A clash with another
            // job's name is checked only in onBackKey.
            if (which == 1) {
                String newJobButtonName = null;
                EditText editText = null;

                if (dialog != null) {
                    editText = dialog.findViewById(R.id.edt_input_job_btn_name);
                }
                if (editText != null) {
                    newJobButtonName = editText.getText().toString();
                }

                /** ジョブボタン名なしエラー */
                if ((newJobButtonName != null) && (newJobButtonName.length() == 0)) {

                    final FragmentManager fm = CopySettingsFragment2.this.getActivityFragmentManager();

                    if (fm != null &&
                            fm.findFragmentByTag("APPOLON_INVALID_JOB_BUTTON_NAME_ERROR_TAG") == null) {

                        final AlertDialogFragment dialog = ConfirmDialog.newWithMessageIds(null,
                                R.string.idme_txt_ipt_no_job_btn_name, R.string.idma_btn_ok, 0,
                                true);

                        dialog.show(fm, "APPOLON_INVALID_JOB_BUTTON_NAME_ERROR_TAG");
                    }
                }
                /** ジョブボタン名サイズオーバーエラー */
                else if ((newJobButtonName != null) && (PrintHelper.isTooWide(newJobButtonName))) {
                    final FragmentManager fm = CopySettingsFragment2.this.getActivityFragmentManager();

                    if (fm != null &&
                            fm.findFragmentByTag("APPOLON_INVALID_JOB_BUTTON_NAME_ERROR_TAG") == null) {

                        final AlertDialogFragment dialog = ConfirmDialog.newWithMessageIds(null,
                                R.string.idme_txt_ipt_too_wide, R.string.idma_btn_ok, 0, true);

                        dialog.show(fm, "APPOLON_INVALID_JOB_BUTTON_NAME_ERROR_TAG");
                    }
                }
                else {
                    if (copyJob != null) {
                        copyJob.jobButtonName = newJobButtonName;
                    }
                    refreshItem(CopySettingsFragment2.this, tagToKey(pendingKey));
                }
            }
            // The lock is released in every case, error or not, so the row can be tapped again.
            dialogLocked = false;
        }
    }

    /**
     * Gives "" for an index outside the array; for example, findIndex returns 3 when the value is
     * absent from three options.
     */
    private static String nameAt(final String[] names, final int index) {
        return (index >= 0 && index < names.length) ? names[index] : "";
    }

    /**
     * tag must not be null, since equals is called on it; any other tag gives null, which
     * refreshItem and setSettingIndex ignore.
     */
    public static String tagToKey(String tag) {
        if (tag.equals("APPOLON_COPY_BUTTON_NAME_TAG")) {
            return "jobButtonName";
        }
        if (tag.equals("APPOLON_SEND_COLOR_MODE_TAG")) {
            return "colorMode";
        }
        if (tag.equals("APPOLON_COPY_PLEX_TAG")) {
            return "plex";
        }
        if (tag.equals("APPOLON_COPY_STAPLE_TAG")) {
            return "staple";
        }
        if (tag.equals("APPOLON_COPY_MAGNIFICATION_TAG")) {
            return "magnification";
        }
        if (tag.equals("APPOLON_COPY_PAPER_SELECT_TAG")) {
            return "paperSelect";
        }
        return null;
    }

    /**
     * jobButtonName and copies have no index field, so those keys and unknown keys change nothing.
     */
    public static void setSettingIndex(final CopySettingsFragment2 fragment, String keyId, int index) {
        if ("colorMode".equals(keyId)) {
            fragment.colorModeIndex = index;
        } else if ("plex".equals(keyId)) {
            fragment.plexIndex = index;
        } else if ("staple".equals(keyId)) {
            fragment.stapleIndex = index;
        } else if ("magnification".equals(keyId)) {
            fragment.magnificationIndex = index;
        } else if ("paperSelect".equals(keyId)) {
            fragment.paperSelectIndex = index;
        }
    }

    /**
     * Returns null without job settings; otherwise one ScanLabels label per non-null option,
     * possibly an empty array.
     */
    public final String[] loadNames(final String settingType) {

        if (this.copyJob == null) {
            return null;
        }

        final List<String> options = this.copyJob.getOptions(settingType);
        final ArrayList<String> result = new ArrayList<>();

        for (String tmp : options) {
            if (tmp == null) {
                continue;
            }

            result.add(ScanLabels.getLabel(tmp));
        }

        return result.toArray(new String[0]);
    }

    /**
     * Counts options up to the first one equal to the current value. With options [a, b, c] and
     * value b it returns 1; with no match it returns options.size(), here 3. Null entries are
     * still counted.
     */
    public final int findIndex(final String settingType) {

        if (this.copyJob == null) {
            return 0;
        }

        final List<String> options = this.copyJob.getOptions(settingType);
        final String value = this.copyJob.getSettingValue(settingType);
        int i = 0;

        for (String tmp : options) {
            if (tmp != null && tmp.equals(value)) {
                break;
            }

            i++;
        }

        return i;
    }
}
