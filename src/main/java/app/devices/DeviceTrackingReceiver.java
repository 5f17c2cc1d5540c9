/*
 * Handles the end of device IP tracking for the job screen. On finish it unregisters itself, marks
 * tracking as done and lifts the communicating key block. It then either continues the selected
 * job or shows a no-connection alert. For copy jobs it requests input tray media info with the
 * fragment as receiver. For fax and send jobs it either executes the job at once or first shows a
 * conflict settings dialog whose listener holds the job.
 */
package app.devices;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import app.blocking.BlockKeyManager;
import app.dialog.AlertDialogFragment;
import app.dialog2.ConflictSettingsDialog;
import app.lantedor.CanonDevice;
import joblist.DeviceListAdapter;
import app.print.model2.FaxJob;
import app.print.model2.JobType;
import app.print.model2.PrintJob;
import app.print.model2.SendJob;
import app.print2.ScanSettings2;
import app.print2.ScanSettings3;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public final class DeviceTrackingReceiver implements CNMLDeviceManager.TrackingReceiverInterface {
    public final JobButtonFragment fragment;

    public DeviceTrackingReceiver(JobButtonFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Intermediate tracking notifications are ignored; only the finish notification acts.
     */
    @Override 
    public void deviceTrackingNotify(@Nullable CNMLDeviceManager manager , @NonNull CNMLDevice device) {
        // nop.
    }

    @Override
    public void deviceTrackingFinishNotify(@Nullable CNMLDeviceManager manager, int closeMethod,
            @Nullable List<CNMLDevice> deviceList) {
        // The receiver is cleared first, so no further notifications reach this fragment, even on
        // the early return below.
        CNMLDeviceManager.setTrackingReceiver(null);

        // With closeMethod 2 the method stops here, leaving the tracking flag and the
        // communicating block key untouched.
        if (closeMethod == 2) {
            return;
        }
        synchronized (fragment.lock) {
            fragment.tracking = false;
        }
        BlockKeyManager.removeBlockKey("deviceCommunicating");

        CNMLDevice device = (CanonDevice) CNMLDeviceManager.getDefaultDevice();
        // The job continues when a default device exists and the finish list is null or does not
        // contain it. With no default device, or a list that contains it, control falls through to
        // the no-connection alert.
        if (device != null && (deviceList == null || !deviceList.contains(device))) {
            // プログレス表示削除.
            fragment.postProgress(View.INVISIBLE);

            // Clicks are re-enabled before the job-specific handling, which may post the progress
            // view again.
            JobButtonFragment.unlockClick(fragment);

            try {
                // The job is taken from the adapter at the clicked holder's position. A missing
                // adapter or job type does nothing beyond hiding progress.
                int clickedPosition = fragment.selectedHolder.getAdapterPosition();
                DeviceListAdapter jobListAdapter = fragment.jobListAdapter;
                PrintJob jobData = jobListAdapter == null ? null : jobListAdapter.getJob(clickedPosition);
                JobType jobType = fragment.jobType;
                if (jobType != null && jobData != null) {
                    switch (jobType) {
                        case Copy:
                            fragment.postProgress(View.VISIBLE);
                            // Copy does not execute here; the fragment is registered as receiver
                            // before the asynchronous request is sent, so it is in place for the
                            // reply.
                            device.setGetAsyncInputTrayMediaInfoReceiver(fragment);
                            device.getAsyncInputTrayMediaInfo();
                            break;
                        case Fax:
                            ScanSettings2 fax = new ScanSettings2((FaxJob) jobData);
                            // When the fax settings report the document size as allowed, the size
                            // restrictions are shown in a conflict dialog and the job is handed to
                            // a ConflictListener. Otherwise the job executes immediately.
                            if (fax.isDocumentSizeAllowed()) {
                                fragment.postProgress(View.VISIBLE);
                                HashMap<String, List<String>> conflictSettings = fax.getSizeRestrictions();
                                FragmentManager fragmentManager = fragment.getActivityFragmentManager();
                                AlertDialogFragment dialog =
                                        ConflictSettingsDialog.newInstance(
                                                fragment.new ConflictListener(jobData), R.string.ok, 0, fragment.jobType, conflictSettings);
                                // If the activity has no fragment manager, this throws; the
                                // exception is caught below and only logged.
                                Objects.requireNonNull(fragmentManager);
                                dialog.showDialog(fragmentManager, "APPOLON_FAX_DEVICE_CONFLICT_ERROR_TAG");
                            } else {
                                fragment.executeJob(jobData);
                            }
                            break;
                        case Send:
                            ScanSettings3 scan = new ScanSettings3((SendJob) jobData);
                            // Send mirrors fax: changeable scan options lead to a dialog listing
                            // the supported settings, otherwise the job executes directly.
                            if (scan.canChangeScanOptions()) {
                                fragment.postProgress(View.VISIBLE);
                                HashMap<String, List<String>> conflictSettings = scan.getSupportedSettings();
                                FragmentManager fragmentManager = fragment.getActivityFragmentManager();
                                AlertDialogFragment dialog =
                                        ConflictSettingsDialog.newInstance(
                                                fragment.new ConflictListener(jobData), R.string.ok, 0, fragment.jobType, conflictSettings);
                                Objects.requireNonNull(fragmentManager);
                                dialog.showDialog(fragmentManager, "APPOLON_SEND_DEVICE_CONFLICT_ERROR_TAG");
                            } else {
                                fragment.executeJob(jobData);
                            }
                            break;
                        default:
                            // nop.
                    }
                }
            } catch (Exception e) {
                // A failure during job dispatch is logged rather than propagated, and the method
                // still returns without showing the alert.
                CNMLACmnLog.outObjectError(this, "deviceTrackingFinishNotify", e.getMessage());
            }
            return;
        }
        // Reached when there is no default device or the finish list contains it. The failure is
        // logged and the user is told there is no connection.
        CNMLACmnLog.outObjectInfo(3, this, "deviceTrackingFinishNotify", "[通信エラー]IP追従失敗.");
        // IP追従失敗.
        fragment.showAlertDialog(R.string.device_status_no_connection, "TOP_NO_CONNECTION_ALERT_TAG");
    }
}
