/*
 * Shows the saved job buttons for one job type (copy, fax or send) as a list that can be reordered
 * by dragging, and runs, edits, adds or deletes them. onActivityCreated reads the type, the
 * controller and up to ten jobs from the arguments, and initViews turns them into adapter items
 * sorted by each job's order. Tapping a job button checks the network, then either connects to the
 * selected printer or tracks the default device. startJobAfterTracking takes the tracking result,
 * may wait for input-tray info or show a conflict dialog, and ends in executeJob, which posts
 * navigation to the perform screen. mClickedFlg allows one click at a time; each path either
 * resets it or leaves the reset to a dialog listener or one of the static unlock helpers.
 */
package app.devices;

import app.concurrent.EnumMapConstructor;

import arc.network.ArcSystemUtils;

import joblist.DeviceListAdapter;
import joblist.JobListItem;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.impl.ToggleEditModeAction;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseFragment;

import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.TreeMap;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.android.cnml.device.type.CNMLDeviceInputTrayMediaInfoType;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

import app.dialog3.UnsupportedFunctionDialogFragment;

import app.printer4.PrintHelper;

import app.print2.ScanSettings2;
import app.print2.ScanSettings3;
import app.print2.PrintSettings;

import app.print.model2.CopyJob;
import app.print.model2.FaxJob;
import app.print.model2.JobType;
import app.print.model2.PrintJob;
import app.print.model2.SendJob;

import app.print3.FeatureKey;

import app.job2.JobBatchCommand;

import app.state.JobAction;

import app.job.JobData;

import app.dialog.ConfigDialog;
import app.dialog.ConfirmDialog;

import app.dialog2.ConflictSettingsDialog;

import app.analytics.AnalyticsLogger;

import app.network.NetworkRouter;

import app.blocking.BlockKeyManager;

import app.printer.discovery2.PrinterDeviceInfo;

import app.lantedor.CanonDevice;

import wifisetup.WifiUtil;

import print.ui.DialogUtils;
import util.ViewUtil;

import app.dialog.AlertDialogFragment;
import app.dialogbase.BaseDialogFragment;

import l7.ScreenRouter;

import printer.Printer;

import reconnect.ConnectionHelper;

import settings.SecurePrefs;

import app.touch.DragCallback;

/**
 * Is the job-button list screen, and also its own click listener and the receiver for the device's
 * input-tray info. The Parcelable part writes only the job type, the controller and the three job
 * arrays; it writes no views or click state.
 */
public class JobButtonFragment extends BaseFragment implements Parcelable, View.OnClickListener, CNMLDevice.GetAsyncInputTrayMediaInfoReceiverInterface {

    /**
     * Selects which of the three job arrays and which screen types every branch below uses; null
     * stops onActivityCreated and initViews early.
     */
    public JobType jobType;
    /**
     * Passed on to every next screen under the key "Contoller" and used by saveJobListSettings to
     * submit the reordered list.
     */
    public JobData controller;
    /**
     * Each array has ten slots, filled from the arguments by index; empty slots stay null, and
     * only the array that matches jobType is filled.
     */
    public CopyJob[] copyJobs;
    public FaxJob[] faxJobs;
    public SendJob[] sendJobs;

    /**
     * These views are bound in initViews and set to null in onDestroyView, so every use checks for
     * null first.
     */
    public TextView titleView;
    public ImageView typeIcon;
    public ImageView editButton;
    public ImageView deleteButton;
    public LinearLayout addJobButton;

    public RecyclerView recyclerView;
    /**
     * Holds the items in their current display order and the editMode flag; drag, delete and save
     * all work on its items list, not on the job arrays.
     */
    public DeviceListAdapter jobListAdapter;
    public ItemTouchHelper dragHelper;

    /**
     * Guards tracking. The flag is set when a device-tracking run starts, so a second tap returns
     * early. It is cleared when the run fails to start or when startJobAfterTracking runs.
     */
    public final Object lock = new Object();
    public boolean tracking = false;
    /**
     * Bound to the main looper, so work posted from postProgress, the tray callback and executeJob
     * runs on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** 選択したジョブボタンのViewHolder. */
    public DeviceListAdapter.JobViewHolder selectedHolder;
    /** 給紙トレイリスト. */
    public ArrayList<CNMLDeviceInputTrayMediaInfoType> paperTrays = new ArrayList<>();
    public ViewGroup container;

    /**
     * A fragment needs a public no-argument constructor so the framework can recreate it.
     */
    public JobButtonFragment() {
        super();
        new SecurePrefs();
    }


    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The order of the writes must match the reads in the Parcel constructor. A null jobType
        // is written as -1.
        dest.writeInt(jobType == null ? -1 : jobType.ordinal());
        dest.writeParcelable(controller, flags);
        dest.writeTypedArray(copyJobs, flags);
        dest.writeTypedArray(faxJobs, flags);
        dest.writeTypedArray(sendJobs, flags);
    }

    /**
     * Reads the fields back in the same order writeToParcel wrote them.
     */
    public JobButtonFragment(Parcel in) {
        super();
        new SecurePrefs();

        int tmpJobType = in.readInt();
        // -1 gives back null; any other value is an index into JobType.values(), so the enum's
        // order must not change between writing and reading.
        jobType = tmpJobType == -1 ? null : JobType.values()[tmpJobType];
        controller = in.readParcelable(JobData.class.getClassLoader());
        copyJobs = in.createTypedArray(CopyJob.CREATOR);
        faxJobs = in.createTypedArray(FaxJob.CREATOR);
        sendJobs = in.createTypedArray(SendJob.CREATOR);
    }

    /**
     * Required by Parcelable; it builds instances through the Parcel constructor.
     */
    public static final Creator<JobButtonFragment> CREATOR = new Creator<JobButtonFragment>() {
        @Override
        public JobButtonFragment createFromParcel(Parcel in) {
            return new JobButtonFragment(in);
        }

        @Override
        public JobButtonFragment[] newArray(int size) {
            return new JobButtonFragment[size];
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Everything after the activity check is in one try block, so a missing view, a bad cast
        // or a null arguments bundle is logged and the screen stays unbuilt.
        super.onActivityCreated(savedInstanceState);
        final String codeName = "onActivityCreated";

        if (getActivity() == null) {
            return;
        }

        try {
            if (getArguments() != null) {
                // The keys "JobType" and "Contoller" must match those used by the screen that
                // opens this one.
                jobType = (JobType) getArguments().getSerializable("JobType");
                controller = getArguments().getParcelable("Contoller");
            }

            View toolbarView = requireView().findViewById(R.id.toolbar);
            Toolbar actionToolbar = toolbarView.findViewById(R.id.cms_toolbar);

            // ジョブ種別によるボタンの格納
            if (jobType == null) {
                // With no job type, neither the toolbar nor the list is set up.
                return;
            }

            switch (jobType) {
                case Copy:
                    actionToolbar.setTitle(R.string.APPOLON027_JOBBTN_TOOLBAR_COPY);
                    // Reads keys CopyJob0 to CopyJob9. copy_num ends as one past the highest
                    // filled index, not the count of filled slots: if slots 0 and 3 are filled it
                    // is 4, not 2. That number is reported under the copy button-count feature key
                    // before release is called.
                    copyJobs = new CopyJob[10];
                    int copy_num = 0;
                    for (int i = 0; i < copyJobs.length; i++) {
                        copyJobs[i] = getArguments().getParcelable("CopyJob" + i);
                        if (copyJobs[i] != null) {
                            copy_num = i + 1;
                        }
                    }
                    PrintHelper.printCopiesWithDefault(FeatureKey.JOB_BTN_COPY_BUTTON_NUM, copy_num);
                    PrintHelper.release();
                    break;
                case Fax:
                    actionToolbar.setTitle(R.string.APPOLON028_JOBBTN_TOOLBAR_FAX);
                    // Same slot scan as the copy case, with keys FaxJob0 to FaxJob9.
                    faxJobs = new FaxJob[10];
                    int fax_num = 0;
                    for (int i = 0; i < faxJobs.length; i++) {
                        faxJobs[i] = getArguments().getParcelable("FaxJob" + i);
                        if (faxJobs[i] != null) {
                            fax_num = i + 1;
                        }
                    }
                    PrintHelper.printCopiesWithDefault(FeatureKey.JOB_BTN_FAX_BUTTON_NUM, fax_num);
                    PrintHelper.release();
                    break;
                case Send:
                    actionToolbar.setTitle(R.string.APPOLON029_JOBBTN_TOOLBAR_SEND);
                    // Same slot scan as the copy case, with keys SendJob0 to SendJob9.
                    sendJobs = new SendJob[10];
                    int send_num = 0;
                    for (int i = 0; i < sendJobs.length; i++) {
                        sendJobs[i] = getArguments().getParcelable("SendJob" + i);
                        if (sendJobs[i] != null) {
                            send_num = i + 1;
                        }
                    }
                    PrintHelper.printCopiesWithDefault(FeatureKey.JOB_BTN_SEND_BUTTON_NUM, send_num);
                    PrintHelper.release();
                    break;
                default:
                    CNMLACmnLog.outObjectInfo(3, this, codeName, "Error Occurred.");
                    break;
            }

            FragmentActivity activity = requireActivity();
            // The cast expects an AppCompatActivity; any other activity throws here, and the catch
            // below logs it.
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            appCompatActivity.setSupportActionBar(actionToolbar);

            // viewのバインド
            initViews();

        } catch (Exception e) {
            CNMLACmnLog.outObjectError(this, codeName, e.getMessage());
        }
    }

    /**
     * Builds the adapter, list, spacing, drag support and header views for the current jobType. It
     * must run after the job arrays and the view exist, since requireView throws before
     * onCreateView has returned a view.
     */
    public final void initViews() {
        final String codeName = "createListItems";
        if (jobType == null) {
            return;
        }

        // アダプタの準備
        MyApplication.getAppContext();
        ArrayList<JobListItem> items = new ArrayList<>();
        switch (jobType) {
            case Copy: {
                // The TreeMap sorts jobs by their order field. For example, orders 2, 0 and 5 give
                // items in the order 0, 2, 5. If two jobs share an order, the later array entry
                // replaces the earlier one.
                TreeMap<Integer, PrintJob> jobMap = new TreeMap<>();
                if (copyJobs != null) {
                    for (CopyJob job : copyJobs) {
                        if (job != null) {
                            jobMap.put(job.order, job);
                        }
                    }
                }
                for (Integer order : jobMap.keySet()) {
                    items.add(new JobListItem(jobMap.get(order)));
                }
                break;
            }
            case Fax: {
                TreeMap<Integer, PrintJob> jobMap = new TreeMap<>();
                if (faxJobs != null) {
                    for (FaxJob job : faxJobs) {
                        if (job != null) {
                            jobMap.put(job.order, job);
                        }
                    }
                }
                for (Integer order : jobMap.keySet()) {
                    items.add(new JobListItem(jobMap.get(order)));
                }
                break;
            }
            case Send: {
                TreeMap<Integer, PrintJob> jobMap = new TreeMap<>();
                if (sendJobs != null) {
                    for (SendJob job : sendJobs) {
                        if (job != null) {
                            jobMap.put(job.order, job);
                        }
                    }
                }
                for (Integer order : jobMap.keySet()) {
                    items.add(new JobListItem(jobMap.get(order)));
                }
                break;
            }
            default:
                CNMLACmnLog.outObjectInfo(3, this, codeName, "Error Occurred.");
                break;
        }
        // The items list handed over here becomes the adapter's items, which drag, delete and save
        // change from then on.
        jobListAdapter = new DeviceListAdapter(this, items, this);

        // リストビューの準備
        recyclerView = requireView().findViewById(R.id.jobRecycleView);
        // setHasFixedSize tells the list that item changes do not change its own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(jobListAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // 項目間の余白
        int spacing = (int) (requireContext().getResources().getDisplayMetrics().density * 12);
        RecyclerView.ItemDecoration decoration = new SpacingDecoration(spacing);
        recyclerView.addItemDecoration(decoration);

        // ListViewのDrag&Dropの実装
        ItemTouchHelper.Callback callback = new DragCallback(jobListAdapter);
        dragHelper = new ItemTouchHelper(callback);
        dragHelper.attachToRecyclerView(recyclerView);

        // These views are looked up in this fragment's inflated layout, so a list shown again over
        // its previous copy binds its own views. Each may be null, hence the null checks below.
        titleView = requireView().findViewById(R.id.jobbtn_title);
        typeIcon = requireView().findViewById(R.id.jobbtn_type_icon);
        editButton = requireView().findViewById(R.id.jobbtn_edit_button);
        deleteButton = requireView().findViewById(R.id.jobbtn_delete_button);
        addJobButton = requireView().findViewById(R.id.add_job_button);
        container = requireView().findViewById(R.id.cms_container);

        // アイコンの表示
        switch (jobType) {
            case Copy:
                ViewUtil.setImageResource(typeIcon, R.drawable.icon_jobbtn_copy);
                break;
            case Fax:
                ViewUtil.setImageResource(typeIcon, R.drawable.icon_jobbtn_fax);
                break;
            case Send:
                ViewUtil.setImageResource(typeIcon, R.drawable.icon_jobbtn_scan);
                break;
            default:
                CNMLACmnLog.outObjectInfo(3, this, codeName, "Error Occurred.");
                break;
        }

        // The edit button starts with this image; updateEditModeUi replaces it when edit mode
        // changes.
        ViewUtil.setImageResource(editButton, R.drawable.printlogo);
        ViewUtil.setImageResource(deleteButton, R.drawable.icon_job_delete);
        // The delete button stays hidden outside edit mode; updateEditModeUi shows it when edit
        // mode starts.
        if (deleteButton != null) {
            deleteButton.setVisibility(View.INVISIBLE);
        }

        // イベントの登録
        if (editButton != null) {
            editButton.setOnClickListener(this);
        }
        if (deleteButton != null) {
            // The delete button gets no click listener here. The adapter's listener is set to this
            // fragment only when a delete button exists.
            deleteButton.setOnClickListener(null);
            jobListAdapter.listener = this;
        }
        if (addJobButton != null) {
            addJobButton.setOnClickListener(this);
        }
    }

    /**
     * Sets the header for the adapter's editMode. In edit mode it shows the select-job title and
     * the select-all icon, shows the delete button and hides the add button. Outside edit mode it
     * does the reverse. visibility applies to the add button, and the delete button always gets
     * the opposite.
     */
    public final void updateEditModeUi() {
        int label, drawable, desc;
        int visibility;

        if (jobListAdapter != null && jobListAdapter.editMode) {
            label = R.string.APPOLON045_JOBLIST_TOOLBAR_TITLE_SELECT_JOB;
            drawable = R.drawable.icon_select_all;
            desc = R.string.APPOLON035_JOBLIST_CONTENT_DESC_SELECT_ALL_BTN;
            visibility = View.INVISIBLE;
        } else {
            label = R.string.APPOLON004_JOBLIST_TOOLBAR_TITLE_JOBBUTTONLIST;
            drawable = R.drawable.edit;
            desc = R.string.APPOLON033_JOBLIST_CONTENT_DESC_EDIT_BTN;
            visibility = View.VISIBLE;
        }

        if (titleView != null) {
            titleView.setText(label);
        }
        if (editButton != null) {
            editButton.setContentDescription(this.getString(desc));
        }
        // A visibility outside INVISIBLE and VISIBLE leaves the delete button as it is; the two
        // branches above only ever set one of those two.
        if (deleteButton != null) {
            if (visibility == View.INVISIBLE) {
                deleteButton.setVisibility(View.VISIBLE);
            } else if (visibility == View.VISIBLE) {
                deleteButton.setVisibility(View.INVISIBLE);
            }
        }
        ViewUtil.setImageResource(editButton, drawable);
        if (addJobButton != null) {
            addJobButton.setVisibility(visibility);
        }

    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_joblist_main, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the tray-info receiver that startJobAfterTracking set on the device for copy
        // jobs.
        CNMLDevice defaultDevice = (CanonDevice) CNMLDeviceManager.getDefaultDevice();
        if (defaultDevice != null) {
            defaultDevice.setGetAsyncInputTrayMediaInfoReceiver(null);
        }
        // Images are released before the references are set to null; after this, every
        // null-checked use in this class skips its view work.
        ViewUtil.releaseImage(typeIcon);
        ViewUtil.releaseImage(deleteButton);
        ViewUtil.releaseImage(editButton);
        titleView = null;
        typeIcon = null;
        deleteButton = null;
        editButton = null;
        addJobButton = null;
        dragHelper = null;
        jobListAdapter = null;
        recyclerView = null;
    }

    @Override
    public void onClick(View v) {
        final String codeName = "onClick";
        // mClickedFlg blocks any further click until a path resets it. Every branch below must
        // reset it or pass the reset on to a dialog listener or an unlock helper.
        super.onClick(v);

        if (mClickedFlg) {
            return;
        }
        mClickedFlg = true;
        // Buttons with no holder tag give null here; only the job-trigger, job-edit and tray
        // branches read the holder.
        selectedHolder = (DeviceListAdapter.JobViewHolder) v.getTag();

        int id = v.getId();
        if (id == R.id.jobbtn_triggerButton) {


            // ジョブボタン押下時の実装
            if (!CNMLJCmnUtil.isEmpty(WifiUtil.getCurrentNetwork())) {


                // 送信ジョブ限定
                if (jobType == JobType.Send) {

                    // A send job set to send to the user's own address but with no address stops
                    // here with an alert, before any device contact.
                    int pos = selectedHolder.getAdapterPosition();
                    DeviceListAdapter adapter = jobListAdapter;
                    SendJob selected = null;
                    if (adapter != null) {
                        selected = (SendJob) adapter.getJob(pos);
                    }

                    if (selected != null) {
                        ScanSettings3 settings = new ScanSettings3(selected);
                        if (settings.isSendToSelf() && !settings.hasAddresses()) {
                            showAlertDialog(R.string.scan_sendto_no_mail_address_error, "APPOLON_SEND_NOT_SETTING_MAIL_ADDRESS_ERROR_TAG");

                            mClickedFlg = false;
                            return;
                        }

                    }
                }

                // The progress indicator and the "deviceCommunicating" block key are set before
                // connecting; every failure path below hides one and removes the other.
                postProgress(View.VISIBLE);
                BlockKeyManager.addBlockKey("deviceCommunicating");

                // There are two ways to connect. With the Arc feature, the app connects to the
                // printer selected in MainActivity. Without it, the default device is tracked and
                // the result comes back through DeviceTrackingReceiver.
                if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
                    Printer printer = ((MainActivity) requireActivity()).printerRegistrar.getSelectedPrinter();

                    // The selected printer must be a PrinterDeviceInfo with a non-empty MAC
                    // address; otherwise the network alert is shown and all state is undone.
                    if (printer instanceof PrinterDeviceInfo && !CNMLJCmnUtil.isEmpty(printer.getMacAddress())) {
                        PrinterDeviceInfo printerInfo = (PrinterDeviceInfo) printer;
                        ConnectionHelper.connect(printerInfo, new ConflictCallback(this, printerInfo));
                    } else {
                        postProgress(View.INVISIBLE);
                        showAlertDialog(R.string.common_network_error_message, "TOP_NO_CONNECTION_ALERT_TAG");
                        BlockKeyManager.removeBlockKey("deviceCommunicating");
                        mClickedFlg = false;
                    }
                } else {

                    // The flag is checked and set under the lock, so only one tracking run starts
                    // even if taps arrive together.
                    synchronized (lock) {
                        if (tracking) {
                            return;
                        }
                        tracking = true;
                    }
                    NetworkRouter.INSTANCE.setFindInterfaceModeForDevice();

                    DeviceTrackingReceiver trackingReceiver;
                    trackingReceiver = new DeviceTrackingReceiver(this);
                    CNMLDeviceManager.setTrackingReceiver(trackingReceiver);

                    // Only the default device is tracked.
                    ArrayList<CNMLDevice> trackingList = new ArrayList<>();
                    CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
                    trackingList.add(device);
                    int ret = CNMLDeviceManager.trackingDevices(trackingList); // 追尾開始

                    // A nonzero return means tracking did not start, so the flag, progress and
                    // block key set above are undone. The alert's RetryAlertListener clears
                    // mClickedFlg once the alert is shown.
                    if (ret != 0) {
                        synchronized (lock) {
                            tracking = false;
                        }
                        postProgress(View.INVISIBLE);
                        showAlertDialog(R.string.common_network_error_message, "TOP_NO_CONNECTION_ALERT_TAG");
                        BlockKeyManager.removeBlockKey("deviceCommunicating");

                    }
                }


            } else {
                CNMLACmnLog.outObjectInfo(3, this, codeName, "[通信エラー]ジョブボタンのタップ");
                showAlertDialog(R.string.common_network_error_message, "TOP_NO_CONNECTION_ALERT_TAG");
            }


        } else if (id == R.id.jobbtn_edit_button) {

            DeviceListAdapter adapter = jobListAdapter;
            // Entering edit mode goes through UnsupportedFunctionDialogFragment with a
            // ToggleEditModeAction, and mClickedFlg stays set here; toggleEditMode clears it.
            // Leaving edit mode toggles directly, saves the new order and clears the flag.
            if (adapter != null && !adapter.editMode) {
                FragmentManager fragmentManager = getActivityFragmentManager();
                if (fragmentManager != null) {
                    new UnsupportedFunctionDialogFragment().showIfSupported(fragmentManager, new ToggleEditModeAction(this, 2));
                }
            } else {
                if (adapter != null) {
                    adapter.editMode = !adapter.editMode;
                    adapter.notifyDataSetChanged();
                    updateEditModeUi();
                }
                saveJobListSettings();
                mClickedFlg = false;
            }
        } else if (id == R.id.jobbtn_jobedit_button) {
            try {
                // Gives the settings screen the controller, the tapped job and all ten slots under
                // the prefix keys, including null slots, so it sees the whole array.
                int pos = selectedHolder.getAdapterPosition();
                DeviceListAdapter adapter = jobListAdapter;
                PrintJob selected = null;
                if (adapter != null) {
                    selected = adapter.getJob(pos);
                }

                HashMap<String, Object> params = new HashMap<>();
                params.put("Contoller", controller);

                if (jobType == null) {
                    return;
                }
                switch (jobType) {
                    case Copy:
                        params.put("CopyJob", (CopyJob) selected);
                        if (copyJobs != null) {
                            for (int i = 0; i < copyJobs.length; i++) {
                                params.put("CopyJoblistPrefix" + i, copyJobs[i]);
                            }
                        }

                        ScreenRouter.ScreenNavigator.showScreen(this.getActivity(), ScreenRouter.ScreenType.APPOLON014_COPY_SETTING, params);
                        break;
                    case Fax:
                        params.put("FaxJob", (FaxJob) selected);
                        if (faxJobs != null) {
                            for (int i = 0; i < faxJobs.length; i++) {
                                params.put("FaxJoblistPrefix" + i, faxJobs[i]);
                            }
                        }

                        ScreenRouter.ScreenNavigator.showScreen(this.getActivity(), ScreenRouter.ScreenType.APPOLON022_FAX_SETTING, params);
                        break;
                    case Send:
                        params.put("SendJob", (SendJob) selected);
                        if (sendJobs != null) {
                            for (int i = 0; i < sendJobs.length; i++) {
                                params.put("SendJoblistPrefix" + i, sendJobs[i]);
                            }
                        }


                        ScreenRouter.ScreenNavigator.showScreen(this.getActivity(), ScreenRouter.ScreenType.APPOLON008_SEND_SETTING, params);
                        break;
                    default:
                        CNMLACmnLog.outObjectInfo(3, this, codeName, "Error Occurred.");
                        break;
                }

            } catch (Exception e) {
                CNMLACmnLog.outObjectError(this, codeName, e.getMessage());
            }
            mClickedFlg = false;
        } else if (id == R.id.jobbtn_delete_button) {
            FragmentManager manager = getActivityFragmentManager();
            // If no manager exists or a delete dialog with this tag is already shown, nothing
            // happens, so dialogs do not stack.
            if (manager == null || manager.findFragmentByTag("APPOLON_SET_DELETE_JOB_BUTTON_TAG") != null) {
                mClickedFlg = false;
                return;
            }
            // Alert Class
            ConfigDialog dialog = ConfigDialog.newWithTitleIds(new DeleteConfirmListener(),
                    0,
                    R.string.APPOLON057_JOBLIST_DIALOG_MESSAGE_SELECT_JOB,
                    R.string.APPOLON038_JOBLIST_DIALOG_DELETE_BUTTON,
                    R.string.APPOLON039_JOBLIST_DIALOG_CANCEL_BUTTON,
                    0,
                    false);
            dialog.showDialog(manager, "APPOLON_SET_DELETE_JOB_BUTTON_TAG");
            mClickedFlg = false;
        } else if (id == R.id.add_job_button) {
            // Ten matches the number of job slots; at ten items only the max-count alert is shown.
            if (jobListAdapter != null && jobListAdapter.items.size() >= 10) {
                FragmentManager manager = getActivityFragmentManager();
                if (manager == null || manager.findFragmentByTag("APPOLON_JOBBUTTON_MAX_NUM_TAG") != null) {
                    mClickedFlg = false;
                    return;
                }
                    // Alert Class
                    ConfirmDialog dialog = ConfirmDialog.newWithMessageIds(null,
                            R.string.APPOLON059_JOBLIST_DIALOG_MESSAGE_MAX_JOB_NUM,
                            R.string.common_button_ok,
                            0,
                            false);
                    dialog.showDialog(manager, "APPOLON_JOBBUTTON_MAX_NUM_TAG");
                    mClickedFlg = false;
                return;
            }

            try {
                // The add-job screen gets the controller and all ten slots of the current type,
                // with no selected job.
                HashMap<String, Object> params = new HashMap<>();
                params.put("Contoller", controller);

                if (jobType == null) {
                    return;
                }
                switch (jobType) {
                    case Copy:
                        if (copyJobs != null) {
                            for (int i = 0; i < copyJobs.length; i++) {
                                params.put("CopyJoblistPrefix" + i, copyJobs[i]);
                            }
                        }
                        ScreenRouter.ScreenNavigator.showScreen(this.getActivity(), ScreenRouter.ScreenType.APPOLON015_COPY_ADD_JOB, params);
                        break;
                    case Fax:
                        if (faxJobs != null) {
                            for (int i = 0; i < faxJobs.length; i++) {
                                params.put("FaxJoblistPrefix" + i, faxJobs[i]);
                            }
                        }
                        ScreenRouter.ScreenNavigator.showScreen(this.getActivity(), ScreenRouter.ScreenType.APPOLON023_FAX_SETTING_ADD_JOB, params);
                        break;
                    case Send:
                        if (sendJobs != null) {
                            for (int i = 0; i < sendJobs.length; i++) {
                                params.put("SendJoblistPrefix" + i, sendJobs[i]);
                            }
                        }
                        ScreenRouter.ScreenNavigator.showScreen(this.getActivity(), ScreenRouter.ScreenType.APPOLON011_SEND_SETTING_ADD_JOB, params);
                        break;
                    default:
                        CNMLACmnLog.outObjectInfo(3, this, codeName, "Error Occurred.");
                        break;
                }

            } catch (Exception e) {
                CNMLACmnLog.outObjectError(this, codeName, e.getMessage());
            }
            mClickedFlg = false;
            CNMLACmnLog.outObjectInfo(3, this, codeName, "Invalid Button.");
        } else {
            mClickedFlg = false;
            CNMLACmnLog.outObjectInfo(3, this, codeName, "Invalid Button.");
        }
    }

    @Override
    public boolean onBackKey() {
        final String codeName = "onBackKey";
        CNMLACmnLog.outObjectMethod(2, this, codeName);

        if (mClickedFlg) {
            return true;
        }
        mClickedFlg = true;

        if (jobListAdapter != null && jobListAdapter.editMode) {
            jobListAdapter.editMode = !jobListAdapter.editMode;
            jobListAdapter.notifyDataSetChanged();
            updateEditModeUi();
            saveJobListSettings();
            mClickedFlg = false;
        } else {
            ScreenRouter.ScreenNavigator.replaceScreen(getActivity(), ScreenRouter.ScreenType.DUMMY_VIEW, null, null);
        }

        super.onBackKey();
        return true;
    }

    /**
     * 編集モードの切り替え後のクリック禁止解除.
     *
     * @param instance インスタンス
     */
    public static void toggleEditMode(JobButtonFragment instance) {
        // Toggles editMode, refreshes every row and the header, then clears mClickedFlg; the flag
        // is cleared even when the adapter is already gone.
        DeviceListAdapter adapter = instance.jobListAdapter;
        if (adapter != null) {
            adapter.editMode = !adapter.editMode;
            adapter.notifyDataSetChanged();
            instance.updateEditModeUi();
        }
        instance.mClickedFlg = false;
    }

    /**
     * RecyclerView表示用の装飾クラス.
     */
    public static final class SpacingDecoration extends RecyclerView.ItemDecoration {
        public final int bottom;

        public SpacingDecoration(int bottom) {
            this.bottom = bottom;
        }


        @Override
        public void getItemOffsets(@NonNull Rect rect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(rect, view, parent, state);
            rect.bottom = bottom;
        }
    }

    /**
     * Rewrites each job's order to its current adapter index and sends the list to the controller
     * as one UPDATE_JOBLIST_SETTING command filtered by jobType. For example, items [B (order 2),
     * A (order 0)] after a drag become B = 0 and A = 1. A null adapter or any failure is logged,
     * not thrown.
     */
    public final void saveJobListSettings() {
        try {
            ArrayList<PrintJob> list = new ArrayList<>();
            for (int i = 0; i < jobListAdapter.items.size(); i++) {
                jobListAdapter.getJob(i).setOrder(i);
                list.add(jobListAdapter.getJob(i));
            }

            PrintJob[] jobs = list.toArray(new PrintJob[0]);

            JobType type = jobType;

            JobBatchCommand command = new JobBatchCommand(3);
            command.action = JobAction.UPDATE_JOBLIST_SETTING;
            command.jobs = jobs;
            command.filter = type;

            JobData controller = this.controller;
            if (controller != null) {
                try {
                    // A failure in the submit is logged against the controller and then rethrown
                    // to the outer catch, which logs it again.
                    EnumMapConstructor.getInstance().submitTask(controller.removalRequest, command);
                } catch (Exception e) {
                    CNMLACmnLog.outObjectError(controller, "getJobListSetting", e.getMessage());
                    throw e;
                }
            }
        } catch (Exception e) {
            CNMLACmnLog.outObjectError(this, "onClick", e.getMessage());
        }
    }
    /**
     * アラートダイアログリスナークラス.
     */
    public final class RetryAlertListener extends BaseDialogFragment implements ConfirmDialog.ResultListener {
        @Override
        public void onShown(String tag, AlertDialog dialog) {
            postProgress(View.INVISIBLE);
            unlockAfterRetry(JobButtonFragment.this);
        }

        @Override
        public void onDismissed(int which, String tag) {
            // 該当処理なし
        }
    }

    public final class DeleteConfirmListener extends BaseDialogFragment implements ConfigDialog.ResultListener {
        @Override
        public void onShown(String tag, AlertDialog dialog) {
        }

        @Override
        public void onDismissed(int which, String tag) {
            // which == 1 is the delete button. Each selected position is removed from the
            // adapter's items, with a removal notice for each, and then clicks are allowed again.
            // Cancel leaves mClickedFlg as it was.
            if (which == 1) {

                if (jobListAdapter != null) {
                    ArrayList<Integer> selectedPositions = jobListAdapter.getSelectedPositions();
                    for (int selectedPos : selectedPositions) {
                        jobListAdapter.items.remove(selectedPos);
                        jobListAdapter.notifyItemRemoved(selectedPos);
                    }

                }
                ViewUtil.setImageResource(deleteButton, R.drawable.icon_job_delete);
                if (deleteButton != null) {
                    deleteButton.setOnClickListener(null);
                }
                unlockAfterDelete(JobButtonFragment.this);
            }

        }
    }

    public final void postProgress(int visibility) {
        // Posting through mainHandler lets background callbacks change the progress indicator
        // safely on the UI thread.
        VisibilityRunnable runnable = new VisibilityRunnable(this, visibility);
        mainHandler.post(runnable);
    }


    /**
     * アラートダイアログを表示要求.
     *
     * @param messageId アラート文言リソースID
     * @param tag 識別タグ名
     */
    public final void showAlertDialog(int messageId, String tag) {
        // If no manager exists or a dialog with the same tag is already showing, nothing happens,
        // so repeated failures show one alert.
        FragmentManager manager = getActivityFragmentManager();
        if (manager == null || manager.findFragmentByTag(tag) != null) {
            return;
        }

        // Alert Class
        ConfirmDialog dialog = ConfirmDialog.newWithMessageIds(new RetryAlertListener(), messageId,
                R.string.common_button_ok, 0,
                true);
        dialog.showDialog(manager, tag);
    }

    /**
     * クリック禁止の解除.
     *
     * @param instance インスタンス
     */
    public static void unlockClick(JobButtonFragment instance) {
        // The unlock helpers below all do the same reset; their names mark which path calls each
        // one.
        instance.mClickedFlg = false;
    }

    /**
     * 「再試行」押下後のクリック禁止解除.
     *
     * @param instance インスタンス
     */
    public static void unlockAfterRetry(JobButtonFragment instance) {
        instance.mClickedFlg = false;
    }

    /**
     * 「削除」押下後のクリック禁止解除.
     *
     * @param instance インスタンス
     */
    public static void unlockAfterDelete(JobButtonFragment instance) {
        instance.mClickedFlg = false;
    }


    /**
     * 「確認 ジョブ実行」押下後のクリック禁止解除.
     *
     * @param instance インスタンス
     */
    public static void unlockAfterConflictJob(JobButtonFragment instance) {
        instance.mClickedFlg = false;
    }

    /**
     * 「確認 キャンセル」押下後のクリック禁止解除.
     *
     * @param instance インスタンス
     */
    public static void unlockAfterConflictCancel(JobButtonFragment instance) {
        instance.mClickedFlg = false;
    }

    /**
     * Runs with the tracking result. The tracking receiver, the tracking flag and the block key
     * are cleared first, whatever the result. On failure it shows the network alert. On success it
     * releases the click lock and starts the tapped job: copy first asks the device for input-tray
     * info, while fax and send check their settings and may show a conflict dialog before
     * executeJob.
     */
    public static void startJobAfterTracking(JobButtonFragment fragment, final CNMLDevice device, int resultCode) {

        final String codeName = "nextFlowAfterChromeTracking";
        PrintJob selected = null;
        // 追尾リスナー解除
        CNMLDeviceManager.setTrackingReceiver(null);
        synchronized (fragment.lock) {
            fragment.tracking = false;
        }

        BlockKeyManager.removeBlockKey("deviceCommunicating");

        // 追尾結果が異常の場合
        if (resultCode != 0) {
            CNMLACmnLog.outObjectInfo(3, fragment, codeName, "[通信エラー]IP追従失敗.");
            fragment.showAlertDialog(R.string.common_network_error_message, "TOP_NO_CONNECTION_ALERT_TAG");
        } else {
            // 処理中ダイアログのOFF
            fragment.postProgress(View.INVISIBLE);
            unlockClick(fragment);

            // ジョブ実行
            try {
                // Reads the position of the holder tapped in onClick; if the list changed
                // meanwhile, the position refers to whatever item is there now.
                int pos = fragment.selectedHolder.getAdapterPosition();

                DeviceListAdapter adapter = fragment.jobListAdapter;
                if (adapter != null) {
                    selected = adapter.getJob(pos);
                }

                JobType jobType = fragment.jobType;
                if (jobType != null && selected != null) {

                    switch (jobType) {
                        case Copy:
                            // Progress is shown again while tray info is fetched;
                            // getAsyncInputTrayMediaInfoFinishNotify continues the copy flow.
                            fragment.postProgress(View.VISIBLE);
                            device.setGetAsyncInputTrayMediaInfoReceiver(fragment);
                            device.getAsyncInputTrayMediaInfo();
                            break;
                        case Fax: {
                            ScanSettings2 faxSettings = new ScanSettings2((FaxJob) selected);
                            // When isDocumentSizeAllowed is true, the size restrictions are shown
                            // in a conflict dialog and ConflictListener decides whether to run;
                            // otherwise the job runs at once.
                            if (faxSettings.isDocumentSizeAllowed()) {
                                fragment.postProgress(View.VISIBLE);
                                HashMap map = faxSettings.getSizeRestrictions();
                                FragmentManager fm = fragment.getActivityFragmentManager();
                                AlertDialogFragment dialog = ConflictSettingsDialog
                                        .newInstance(fragment.new ConflictListener(selected), R.string.common_button_ok,
                                                0, fragment.jobType, map);
                                // With no fragment manager this throws, and the catch below logs
                                // it, so no dialog appears.
                                Objects.requireNonNull(fm);
                                dialog.showDialog(fm, "APPOLON_FAX_DEVICE_CONFLICT_ERROR_TAG");
                            } else {
                                fragment.executeJob(selected);
                            }
                            break;
                        }
                        case Send: {
                            ScanSettings3 scanSettings3 = new ScanSettings3((SendJob) selected);
                            // Same dialog-or-run choice as fax, using canChangeScanOptions and the
                            // supported-settings map.
                            if (scanSettings3.canChangeScanOptions()) {
                                fragment.postProgress(View.VISIBLE);
                                HashMap map = scanSettings3.getSupportedSettings();
                                FragmentManager fm = fragment.getActivityFragmentManager();
                                AlertDialogFragment dialog = ConflictSettingsDialog
                                        .newInstance(fragment.new ConflictListener(selected), R.string.common_button_ok,
                                                0, fragment.jobType, map);
                                Objects.requireNonNull(fm);
                                dialog.showDialog(fm, "APPOLON_SEND_DEVICE_CONFLICT_ERROR_TAG");
                            } else {
                                fragment.executeJob(selected);
                            }
                            break;
                        }
                    }
                }

            } catch (Exception e) {
                CNMLACmnLog.outObjectError(fragment, codeName, e.getMessage());
            }
        }
    }

    /**
     * Builds the parameters for the perform screen of the current type. It counts the press under
     * the type's feature key, logs an analytics event with the default device, and posts
     * navigation to the main thread. Copy passes a PrintSettings built with paper names from
     * paperTrays, fax passes the job itself, and send passes a ScanSettings3.
     */
    public final void executeJob(PrintJob selected) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Contoller", controller);

        if (jobType != null) {
            switch (jobType) {
                case Copy:
                    PrintSettings printSetting = new PrintSettings((CopyJob) selected);
                    params.put("CopyJobSetting", printSetting);

                    Context context = MyApplication.getAppContext();
                    if (context != null) {
                        // paperTrays must already hold the latest tray info, which the tray
                        // callback sets before calling here; the map is copied into a new HashMap
                        // for extraSettings.
                        HashMap paperMap = app.print2.PrintHelper.mapDrawerPaperNames(context, paperTrays);
                        printSetting.extraSettings = new HashMap<>(paperMap);
                    }

                    if (copyJobs != null) {
                        for (int i = 0; i < copyJobs.length; i++) {
                            params.put("CopyJoblistPrefix" + i, copyJobs[i]);
                        }
                    }

                    PrintHelper.printWithDefault(FeatureKey.JOB_BTN_COPY_PRESS_TIMES);
                    PrintHelper.release();
                    AnalyticsLogger.logEventWithDevice("jobbtn_copy_show", CNMLDeviceManager.getDefaultDevice());
                    ScreenRouter.ScreenType screenId = ScreenRouter.ScreenType.APPOLON013_COPY_PERFORM_JOB;
                    // Navigation is posted rather than run directly, so it happens on the main
                    // thread even when this is called from a background callback.
                    mainHandler.post(new ConflictDialogRunnable(this, screenId, params));
                    break;
                case Fax:
                    params.put("FaxJob", (FaxJob) selected);
                    if (faxJobs != null) {
                        for (int i = 0; i < faxJobs.length; i++) {
                            params.put("FaxJoblistPrefix" + i, faxJobs[i]);
                        }
                    }

                    PrintHelper.printWithDefault(FeatureKey.JOB_BTN_FAX_PRESS_TIMES);
                    PrintHelper.release();
                    AnalyticsLogger.logEventWithDevice("jobbtn_fax_show", CNMLDeviceManager.getDefaultDevice());
                    screenId = ScreenRouter.ScreenType.APPOLON021_FAX_PERFORM_JOB;
                    mainHandler.post(new ConflictDialogRunnable(this, screenId, params));
                    break;
                case Send:
                    params.put("SendJobSetting", new ScanSettings3((SendJob) selected));
                    if (sendJobs != null) {
                        for (int i = 0; i < sendJobs.length; i++) {
                            params.put("SendJoblistPrefix" + i, sendJobs[i]);
                        }
                    }

                    PrintHelper.printWithDefault(FeatureKey.JOB_BTN_SEND_PRESS_TIMES);
                    PrintHelper.release();
                    AnalyticsLogger.logEventWithDevice("jobbtn_send_show", CNMLDeviceManager.getDefaultDevice());
                    screenId = ScreenRouter.ScreenType.APPOLON007_SEND_PERFORM_JOB;
                    mainHandler.post(new ConflictDialogRunnable(this, screenId, params));
                    break;
            }
        }

    }

    @Override
    public void getAsyncInputTrayMediaInfoFinishNotify(@NonNull CNMLDevice cnmlDevice, ArrayList<CNMLDeviceInputTrayMediaInfoType> arrayList, int error) {
        final String codeName = "getAsyncInputTrayMediaInfoFinishNotify";

        CNMLACmnLog.outObjectInfo(3, JobButtonFragment.this, codeName, "給紙情報の取得結果の終了通知.");


        // The result is handled on the main thread because it shows dialogs and reads the adapter.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int pos = selectedHolder.getAdapterPosition();
                DeviceListAdapter adapter = jobListAdapter;
                PrintJob selected = null;
                if (adapter != null) {
                    selected = adapter.getJob(pos);
                }

                // Goes ahead only with a job type, a job still at the tapped position and error 0;
                // anything else falls through to the network alert.
                if (jobType != null && selected != null && error == 0) {
                    // The tray list is copied into paperTrays before executeJob, which reads it
                    // for the copy paper names.
                    JobButtonFragment.this.paperTrays = new ArrayList<>(arrayList);
                    PrintSettings printSettings = new PrintSettings((CopyJob) selected);
                    if (printSettings.hasUnsupportedSetting()) {
                        HashMap map = printSettings.getAvailableSettings();

                        // 用紙選択のみが該当する場合はそのまま実行
                        if (map.containsKey("paperSelect") && map.size() == 1) {
                            executeJob(selected);
                        } else {
                            map.remove("paperSelect");
                            FragmentManager fm = getActivityFragmentManager();
                            AlertDialogFragment dialog = ConflictSettingsDialog.newInstance(new ConflictListener(selected),
                                    R.string.common_button_ok, 0, jobType, map);
                            Objects.requireNonNull(fm);
                            dialog.showDialog(fm, "APPOLON_COPY_DEVICE_CONFLICT_ERROR_TAG");
                        }

                    } else {
                        executeJob(selected);
                    }
                    return;
                }
                CNMLACmnLog.outObjectInfo(3, this, codeName, "[通信エラー]給紙情報の取得失敗.");
                showAlertDialog(R.string.common_network_error_message, "TOP_NO_CONNECTION_ALERT_TAG");
            }
        });
    }
    /**
     * Keeps the job a conflict dialog is about. Confirm (which == 1) runs it, and any other button
     * cancels. Both paths hide the progress indicator and release the click lock.
     */
    public final class ConflictListener extends BaseDialogFragment
            implements ConfigDialog.ResultListener {
        public final PrintJob job;

        public ConflictListener(PrintJob job) {
            this.job = job;
        }

        @Override
        public void onShown(String tag, AlertDialog dialog) {
            //無効な処理なし
        }

        @Override
        public void onDismissed(int which, String tag) {
            switch (which) {
                case 1:
                    // 確認
                    executeJob(job);

                    postProgress(View.INVISIBLE);
                    unlockAfterConflictJob(JobButtonFragment.this);
                    break;
                default:
                    // キャンセル
                    postProgress(View.INVISIBLE);
                    unlockAfterConflictCancel(JobButtonFragment.this);
                    break;
            }
        }
    }
}
