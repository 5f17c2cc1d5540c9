/*
 * Provides the screen where the user names a new job button for a copy, send or fax job and saves
 * it. onActivityCreated sets up the views and reads several values from the fragment arguments:
 * the job type, the settings to save, the source button and ten slots of existing buttons of that
 * type. It then fills the name field using PrintHelper.generateUniqueName. Pressing OK checks the
 * name against those buttons and PrintHelper.isTooWide, records analytics for the source button,
 * writes the name into the settings and passes a SaveJobSettingCommand to the controller. Back and
 * cancel open a discard dialog whose listener asks the controller for the job list, and the
 * inherited mClickedFlg blocks re-entry across all handlers.
 */
package app.devices;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.Objects;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseFragment;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;

import app.R;
import app.analytics.AnalyticsLogger;
import app.dialog.ConfigDialog;
import app.dialog.ConfirmDialog;
import app.dialog.AlertDialogFragment;
import app.dialogbase.BaseDialogFragment;
import app.job.JobData;
import app.job2.GetJobListCommand;
import app.job2.SaveJobSettingCommand;
import app.print.model2.CopyJob;
import app.print.model2.FaxJob;
import app.print.model2.JobType;
import app.print.model2.PrintJob;
import app.print.model2.SendJob;
import app.print2.PrintHelper;
import app.print2.PrintSettings;
import app.print2.ScanSettings2;
import app.print2.ScanSettings3;
import app.print3.FeatureKey;

/**
 * ユーザージョブボタンの名前登録・変更で使用するクラス。
 */
public class JobButtonNameFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Read from the "JobType" argument, it selects which settings, button list and save path are
     * used; when it is null, setup stops before the list and the initial name are built.
     */
    @Nullable
    public JobType jobType;
    /**
     * Receives the save and job-list commands; when it is null, OK saves nothing and the discard
     * listener requests no list.
     */
    @Nullable
    public JobData controller;
    /**
     * The inner fax job taken from the ScanSettings2 argument; for fax this object itself is
     * renamed and saved.
     */
    @Nullable
    public FaxJob faxJob;
    @Nullable
    public EditText nameEdit;
    @Nullable
    public ImageView clearButton;
    @Nullable
    public TextView okButton;
    @Nullable
    public TextView cancelButton;
    /**
     * For copy, send and fax this holds ten slots, and slots whose argument key is missing stay
     * null and are skipped by the duplicate check; for any other type it stays null.
     */
    @Nullable
    public PrintJob[] jobButtons;
    /**
     * The button the new one is created from, read from "sourceOfNewButton"; only its preset and
     * presetName are read, to pick the analytics key on save, and a null value skips that logging.
     */
    @Nullable
    public CopyJob copyJobButton;
    /**
     * Send counterpart of copyJobButton, read from the same "sourceOfNewButton" key.
     */
    @Nullable
    public SendJob sendJobButton;
    /**
     * Fax counterpart of copyJobButton, read from the same "sourceOfNewButton" key.
     */
    @Nullable
    public FaxJob faxSourceButton;
    /**
     * Send settings that get the entered name before applyToJob; the save command then receives
     * their scanJob.
     */
    @Nullable
    public ScanSettings3 sendJobSetting = null;
    /**
     * Copy settings that get the entered name before applyToJob; the save command then receives
     * their jobSettings.
     */
    @Nullable
    public PrintSettings copyJobSetting = null;

    @Override
    public final View onCreateView(@NonNull final LayoutInflater inflater,
                                   @Nullable final ViewGroup container,
                                   @Nullable final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Passing false for attachToRoot is required here, because the fragment framework adds the
        // returned view to the container itself.
        View view = inflater.inflate(R.layout.activity_job_button_name_register, container, false);

        return view;
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //----------------------------------------------
        // 画面に配置したオブジェクトの設定を行う。
        //----------------------------------------------
        FragmentActivity activity = getActivity();
        View view = getView();
        // Setup runs only when both the activity and the fragment's view exist; otherwise no
        // listeners, arguments or initial name are set.
        if (!(null == activity || null == view)) {

            // Tool barをActionBarとして設定する
            Toolbar toolbar = ((Toolbar) getActivity().findViewById(R.id.tool_bar_layout2).findViewById(R.id.toolbar_simple));
            // The title and the support action bar are set only when the toolbar is found inside
            // the activity's tool bar layout.
            if(toolbar != null){
                toolbar.setTitle(R.string.title_activity_cn_de_change_job_button_name);
                ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
            }

            final TextView jobButtonName = view.findViewById(R.id.job_button_name);
            nameEdit = view.findViewById(R.id.edit_text);
            clearButton = view.findViewById(R.id.clear_image);
            okButton = view.findViewById(R.id.ok_button);
            cancelButton = view.findViewById(R.id.cancel_button);

            // Clicks on the text field reach onClick's default case, which only clears
            // mClickedFlg.
            if (null != nameEdit) {
                nameEdit.setOnClickListener(this);
            }

            if (null != clearButton) {
                clearButton.setOnClickListener(this);
            }

            if (null != okButton) {
                okButton.setOnClickListener(this);
            }

            if (null != cancelButton) {
                cancelButton.setOnClickListener(this);
            }

            //----------------------------------------------
            // 引数に設定されている情報から通常ジョブの種類を取得する。
            //----------------------------------------------
            jobType = (JobType) this.requireArguments().getSerializable("JobType");
            // requireArguments above throws IllegalStateException when the fragment has no
            // arguments, so getArguments here returns the same bundle; callers must store the
            // controller under the key spelled "Contoller".
            controller = getArguments().getParcelable("Contoller");

            //----------------------------------------------
            // 削除ボタンを押下した時の処理を実装する。
            //----------------------------------------------
            clearButton = getActivity().findViewById(R.id.clear_image);
            // Replaces this fragment as the click listener of the clear image found in the
            // activity, so clearing runs here rather than in onClick's clear case; it uses the
            // same mClickedFlg guard and always resets it.
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (mClickedFlg) {
                        return;
                    }
                    mClickedFlg = true;
                    nameEdit.getText().clear();
                    mClickedFlg = false;
                }
            });

            // With no job type, the button list and the initial name are skipped, and the field
            // keeps its layout text.
            if (null == jobType) {
                return;
            }

            switch (jobType) {
                case Copy:
                    //----------------------------------------------
                    // 指定されたコピージョブのsettingを取得する。
                    //----------------------------------------------
                    copyJobSetting = requireArguments().getParcelable("CopyJobSetting");
                    copyJobButton = getArguments().getParcelable("sourceOfNewButton");

                    //----------------------------------------------
                    // COPYジョブボタンの一覧を取得する。
                    //----------------------------------------------
                    jobButtons = new CopyJob[10];
                    // Reads the keys "CopyJoblistPrefix0" through "CopyJoblistPrefix9" into the
                    // ten slots.
                    for (int index = 0; index < 10; index++) {
                        jobButtons[index] = getArguments().getParcelable("CopyJoblistPrefix" + index);
                    }
                    break;
                case Send:
                    //----------------------------------------------
                    // 指定されたセンドジョブのsettingを取得する。
                    //----------------------------------------------
                    sendJobSetting = this.requireArguments().getParcelable("SendJobSetting");
                    sendJobButton = getArguments().getParcelable("sourceOfNewButton");

                    //----------------------------------------------
                    // SEND JOBジョブボタンの一覧を取得する。
                    //----------------------------------------------
                    jobButtons = new SendJob[10];
                    // Same ten-slot read for send, using the keys "SendJoblistPrefix0" through
                    // "SendJoblistPrefix9".
                    for (int index = 0; index < 10; index++) {
                        jobButtons[index] = getArguments().getParcelable("SendJoblistPrefix" + index);
                    }
                    break;
                case Fax:
                    ScanSettings2 fs = this.requireArguments().getParcelable("FaxJobSetting");

                    faxSourceButton = getArguments().getParcelable("sourceOfNewButton");

                    // Fax settings arrive wrapped, and only the inner faxJob is edited and
                    // saved. Without a "FaxJobSetting" argument faxJob stays null and OK saves
                    // nothing for fax.
                    if (fs != null)
                        faxJob = fs.faxJob;

                    // FAXジョブボタンの一覧を取得する。
                    jobButtons = new FaxJob[10];
                    // Same ten-slot read for fax, using the keys "FaxJoblistPrefix0" through
                    // "FaxJoblistPrefix9".
                    for (int index = 0; index < 10; index++) {
                        jobButtons[index] = getArguments().getParcelable("FaxJoblistPrefix" + index);
                    }

                    break;
                default:
                    // Any other type is only logged, and it leaves jobButtons null, which is what
                    // generateUniqueName then receives.
                    CNMLACmnLog.outObjectInfo(3, this,
                                              "onActivityCreated", "Error Occurred.");
                    break;
            }

            //----------------------------------------------
            // 既存のジョブボタンと重複しない名前を生成する。
            //----------------------------------------------
            String initJobName = PrintHelper.generateUniqueName(jobButtons);

            //----------------------------------------------
            // 作成したJOB名称を画面のテキストにセットする。
            //----------------------------------------------
            nameEdit = requireActivity().findViewById(R.id.edit_text);
            // Pressing OK with this text unchanged compares it against the same ten loaded
            // buttons.
            nameEdit.setText(initJobName);

        }
    }

    @Override
    public final boolean onBackKey() {
        super.onBackKey();
        CNMLACmnLog.outObjectMethod(2, this, "onBackKey");

        // The method returns true on every path, so the back key is always consumed here; while
        // another click is being handled, the key is simply swallowed.
        if (mClickedFlg) {
            return true;
        }
        mClickedFlg = true;

        //----------------------------------------------
        // Back Key押下時に破棄するダイアログを表示する。
        //----------------------------------------------
        showDiscardDialog();

        // The guard is cleared right after the dialog is shown, not when it closes; the tag check
        // in showDiscardDialog is what prevents a second dialog.
        mClickedFlg = false;

        return true;
    }

    @Override
    public final void onClick(final View view) {
        super.onClick(view);

        // Each click sets the guard first, and every branch below clears it before leaving,
        // including the early returns and the finally block of the save.
        if (mClickedFlg) {
            return;
        }
        mClickedFlg = true;

        // Fetched once and shared by all error dialogs; when it is null, validation still rejects
        // the name but no dialog appears.
        FragmentManager manager = getActivityFragmentManager();

        switch (view.getId()) {
            case  R.id.clear_image: {
                //----------------------------------------------
                // 入力したジョブ名をクリアする。
                //----------------------------------------------
                if (null != nameEdit) {
                    nameEdit.getText().clear();
                }

                mClickedFlg = false;
                break;
            }
            case R.id.ok_button: {
                // Stays null only when nameEdit is null; in that case the duplicate, empty and
                // width checks all pass, and the save stores a null name.
                String editText = null;
                if (null != nameEdit) {
                    editText = nameEdit.getText().toString();
                }

                //----------------------------------------------
                // ジョブボタンの一覧から同じ名前のジョブボタンが存在しているかを確認する。
                //----------------------------------------------
                for (int index = 0; index < 10; index++) {
                    // Each non-null slot is compared with equals, so matching is exact and
                    // case-sensitive: an existing button named "Scan A" blocks "Scan A" but not
                    // "scan A" or "Scan A " with a trailing space.
                    if (jobButtons != null && jobButtons[index] != null)  {
                        if (jobButtons[index].getJobName().equals(editText)) {
                            //----------------------------------------------
                            // 同じ名前のジョブボタンが存在している場合はエラーダイアログを表示する。
                            //----------------------------------------------
                            AlertDialogFragment dialogFragment = ConfirmDialog.newWithMessageIds(null, R.string.message_dialog_cn_fd_msgid_exist_same_job_btn_name_error,
                                                                                                 R.string.alert_dialog_button_ok, 0, false);
                            if (manager != null) {
                                dialogFragment.showDialog(manager, "APPOLON_EXIST_SAME_JOB_BUTTON_NAME_ERROR_TAG");
                            }
                            mClickedFlg = false;
                            return;
                        }
                    }
                }

                // This check runs after the duplicate check, so an empty name that equals an
                // existing button's name shows the duplicate error instead.
                if (editText != null && editText.length() == 0) {
                    //----------------------------------------------
                    //  ConfirmDialogを表示する。
                    //----------------------------------------------
                    CNMLACmnLog.outObjectInfo(3, this, "onClick",
                            "Empty Edit Text.");
                    if (manager != null) {
                        AlertDialogFragment dialogFragment = ConfirmDialog.newWithMessageIds(null,
                                R.string.message_jobbtn_name_invalid, R.string.alert_dialog_button_ok,
                                0, false);
                        dialogFragment.showDialog(manager, "APPOLON_INVALID_JOB_BUTTON_NAME_ERROR_TAG");
                    }

                    mClickedFlg = false;
                    return;
                }

                //----------------------------------------------
                // ジョブボタンの名前が指定された文字幅より広い場合。
                //----------------------------------------------
                if (editText != null && PrintHelper.isTooWide(editText)) {
                    // Width is judged by PrintHelper.isTooWide, not by character count, and the
                    // dialog reuses the empty-name error tag.
                    CNMLACmnLog.outObjectInfo(3, this, "onClick",
                            "Job Button Name is Over Limit.");

                    if (manager != null) {
                        AlertDialogFragment dialogFragment =
                                ConfirmDialog.newWithMessageIds(null, R.string.message_jobbtn_name_over,
                                        R.string.alert_dialog_button_ok, 0, false);
                        dialogFragment.showDialog(manager, "APPOLON_INVALID_JOB_BUTTON_NAME_ERROR_TAG");
                    }

                    mClickedFlg = false;
                    return;
                }

                // Only a name that passed all three checks reaches this point; without a type or a
                // controller, the click ends with nothing saved and no message.
                if (jobType == null || controller == null) {
                    mClickedFlg = false;
                    return;
                }

                // Any exception from logging, applying or saving is logged and swallowed without a
                // dialog, and the finally block clears the guard.
                try {
                    switch (jobType) {
                        case Copy:
                            if (copyJobSetting != null) {
                                if (copyJobButton != null) {
                                    // The key comes from the source button: preset 1 named
                                    // "DEFAULT_COPY" counts as default copy, and preset 1 named
                                    // "BOTH_SIDE_COPY" counts as two-sided copy. Anything else,
                                    // such as preset 0 named "DEFAULT_COPY", counts as favorite
                                    // copy. Each branch pairs one feature key with one analytics
                                    // event for the default device.
                                    if(copyJobButton.preset == 1 && Objects.equals(copyJobButton.presetName, "DEFAULT_COPY")){
                                        app.printer4.PrintHelper.printWithDefault(FeatureKey.JOB_BTN_ADD_NUM_FROM_EXECUTE_DEFAULT_COPY);
                                        AnalyticsLogger.logEventWithDevice(
                                                "jobbtn_add_from_execute_default_copy",
                                                CNMLDeviceManager.getDefaultDevice());
                                    } else if(copyJobButton.preset == 1 && Objects.equals(copyJobButton.presetName, "BOTH_SIDE_COPY")){
                                        app.printer4.PrintHelper.printWithDefault(FeatureKey.JOB_BTN_ADD_NUM_FROM_EXECUTE_2SIDED_COPY);
                                        AnalyticsLogger.logEventWithDevice(
                                                "jobbtn_add_from_execute_2sided_copy",
                                                CNMLDeviceManager.getDefaultDevice());
                                    } else {
                                        app.printer4.PrintHelper.printWithDefault(FeatureKey.JOB_BTN_ADD_NUM_FROM_EXECUTE_FAVORITE_COPY);
                                        AnalyticsLogger.logEventWithDevice(
                                                "jobbtn_add_from_execute_favorite_copy",
                                                CNMLDeviceManager.getDefaultDevice());
                                    }
                                    // Called after whichever branch ran, so each recorded key is
                                    // followed by exactly one release.
                                    app.printer4.PrintHelper.release();
                                }
                                // The name is set before applyToJob, and the command then receives
                                // jobSettings rather than the settings object itself.
                                copyJobSetting.jobButtonName = editText;
                                copyJobSetting.applyToJob();
                                controller.getJobSetting(
                                        new SaveJobSettingCommand(copyJobSetting.jobSettings));
                            }
                            break;
                        case Send:
                            if (sendJobSetting != null) {
                                if (sendJobButton != null) {
                                    // Same choice as for copy, with "DEFAULT_SEND" and
                                    // "SEND_TO_MYSELF" as the two preset names and favorite send
                                    // for everything else.
                                    if (sendJobButton.preset == 1 && Objects.equals(sendJobButton.presetName, "DEFAULT_SEND")) {
                                        app.printer4.PrintHelper.printWithDefault(FeatureKey.JOB_BTN_ADD_NUM_FROM_EXECUTE_DEFAULT_SEND);
                                        AnalyticsLogger.logEventWithDevice(
                                                "jobbtn_add_from_execute_default_send",
                                                CNMLDeviceManager.getDefaultDevice());
                                    } else if (sendJobButton.preset == 1 && Objects.equals(sendJobButton.presetName, "SEND_TO_MYSELF")) {
                                        app.printer4.PrintHelper.printWithDefault(FeatureKey.JOB_BTN_ADD_NUM_FROM_EXECUTE_SEND_TO_MYSELF);
                                        AnalyticsLogger.logEventWithDevice(
                                                "jobbtn_add_from_execute_send_to_myself",
                                                CNMLDeviceManager.getDefaultDevice());
                                    } else {
                                        app.printer4.PrintHelper.printWithDefault(FeatureKey.JOB_BTN_ADD_NUM_FROM_EXECUTE_FAVORITE_SEND);
                                        AnalyticsLogger.logEventWithDevice(
                                                "jobbtn_add_from_execute_favorite_send",
                                                CNMLDeviceManager.getDefaultDevice());
                                    }
                                    app.printer4.PrintHelper.release();
                                }
                                // As with copy, the name is set before applyToJob, and the command
                                // receives scanJob.
                                sendJobSetting.jobButtonName = editText;
                                sendJobSetting.applyToJob();
                                controller.getJobSetting(
                                        new SaveJobSettingCommand(sendJobSetting.scanJob));
                            }
                            break;
                        case Fax:
                            //----------------------------------------------
                            // ファックスジョブボタンの場合。
                            //----------------------------------------------
                            if (faxJob != null) {
                                // Fax has one preset name, "DEFAULT_FAX"; every other source
                                // button counts as favorite fax.
                                if (faxSourceButton != null) {
                                    if (faxSourceButton.preset == 1 && Objects.equals(faxSourceButton.presetName, "DEFAULT_FAX")) {
                                        app.printer4.PrintHelper.printWithDefault(FeatureKey.JOB_BTN_ADD_NUM_FROM_EXECUTE_DEFAULT_FAX);
                                        AnalyticsLogger.logEventWithDevice(
                                                "jobbtn_add_from_execute_default_fax",
                                                CNMLDeviceManager.getDefaultDevice());
                                    } else {
                                        app.printer4.PrintHelper.printWithDefault(FeatureKey.JOB_BTN_ADD_NUM_FROM_EXECUTE_FAVORITE_FAX);
                                        AnalyticsLogger.logEventWithDevice(
                                                "jobbtn_add_from_execute_favorite_fax",
                                                CNMLDeviceManager.getDefaultDevice());
                                    }
                                    app.printer4.PrintHelper.release();
                                }
                                // Unlike copy and send, there is no applyToJob step: the name goes
                                // straight onto faxJob, and that object is saved.
                                faxJob.name = editText;
                                controller.getJobSetting(new SaveJobSettingCommand(faxJob));
                            }
                            break;
                        default:
                            CNMLACmnLog.outObjectInfo(3, this,
                                    "onClick", "Error Occurred.");
                            break;
                    }
                } catch (Exception e) {
                    CNMLACmnLog.outObjectError(this, "onClick", e.getMessage());
                } finally {
                    mClickedFlg = false;
                }
                break;
            }
            case R.id.cancel_button: {
                //----------------------------------------------
                // 破棄ダイアログを表示する。
                //----------------------------------------------
                showDiscardDialog();

                // Cancel behaves like the back key and opens the same discard dialog.
                mClickedFlg = false;
                break;
            }
            default:
                // Any other id, including the name field, only releases the guard.
                mClickedFlg = false;
                break;
        }
    }

    /**
     * 破棄ダイアログを表示する。
     */
    private void showDiscardDialog() {
        //----------------------------------------------
        // Discard Settings Dialogを表示する。
        //----------------------------------------------
        try {
            FragmentManager manager = getActivityFragmentManager();

            if (manager != null) {
                // The tag lookup keeps at most one discard dialog open; a repeated back or cancel
                // press while it is shown does nothing.
                if (manager.findFragmentByTag("APPOLON_SHOW_MESSAGE_TAG") == null) {
                    //----------------------------------------------
                    // Discard Settings Dialog表示中でない場合のみダイアログを表示する。
                    //----------------------------------------------
                    ConfigDialog.newWithTitleIds(new DiscardSettingListener(), 0,
                            R.string.message_dialog_discard_job_name_settings, R.string.alert_dialog_button_ok,
                            R.string.cancel, 0, true)
                            .showDialog(manager, "APPOLON_SHOW_MESSAGE_TAG");
                }
            }
        } catch (Exception e) {
            // Failures are logged under the name "onClick" even when this method was reached from
            // onBackKey.
            CNMLACmnLog.outObjectError(this, "onClick", e.getMessage());
        }
    }

    @Override
    public final void onDestroyView() {
        // Only the view references are dropped; jobType, controller, the settings and the button
        // list stay on the fragment.
        super.onDestroyView();

        // ジョブ名の入力欄
        nameEdit = null;

        // クリアボタン
        clearButton = null;

        // okButton
        okButton = null;

        // cancelのbutton
        cancelButton = null;
    }

    /**
     * 破棄確認ダイアログの結果を受け取るリスナクラス。
     */
    public final class DiscardSettingListener extends BaseDialogFragment implements ConfigDialog.ResultListener {
        @Override
        public void onShown(final String resultString, @Nullable final AlertDialog dialog) {
            //----------------------------------------------
            // このリスナでは何も行う必要がない。
            //----------------------------------------------
        }

        @Override
        public void onDismissed(final int which, final String tag) {
            try {
                // Only a result of 1 requests the job list for the current jobType; any other
                // result just releases the guard below.
                if (which == 1) {
                    //----------------------------------------------
                    // 破棄ボタンが押下された場合。
                    //----------------------------------------------
                    if (controller != null) {
                        // As an inner class, the listener uses the outer fragment's controller and
                        // jobType directly.
                        controller.getJobList(new GetJobListCommand(jobType));
                    }
                }
            } catch (Exception e) {
                CNMLACmnLog.outObjectError(this, "CNDEInputJobNameDiscardSettingListener", e.getMessage());
            }
            // Runs for every result, even after a logged failure, and clears the outer fragment's
            // guard.
            JobButtonNameFragment.this.mClickedFlg = false;
        }
    }
}
