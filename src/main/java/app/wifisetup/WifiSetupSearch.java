/*
 * Polls Wi-Fi scan results for SSIDs that contain a filter string and reports the outcome to the
 * setup guide activity. The worker side (scanForSsids, driven by SetupRunnable mode 0) fills
 * foundSsids and picks a state; postState hands that state to the handler, whose thread then
 * updates the activity's dialogs, lock and next screen. The cancelled flag is shared between the
 * worker loop and whatever code sets it, and the loop reads it between scans.
 */
package app.wifisetup;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import app.dialog.AlertDialogBuilder;
import app.print.intent.PrintIntentHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJPrinterSetupNetworkSettingActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJPrinterSetupNetworkSettingGuideActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ActivityReference;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.ApKey;
import app.net.NetUtils;
import app.net.Throttle;
import app.printer.notify.SingleUseGate;

/**
 * Searches the Wi-Fi scan results for access points whose SSID contains {@link #ssidFilter}
 * and reports the outcome to the setup guide activity on the handler's thread.
 */
public final class WifiSetupSearch {
    /**
     * Read by the polling loop both before and after each scan call, and reset by SetupRunnable at
     * the start of each search.
     */
    public boolean cancelled;
    /**
     * A null filter matches no SSID, so the search then runs until the throttle ends it or it is
     * cancelled.
     */
    public String ssidFilter;
    public Handler handler;
    public WifiHelper wifiScanner;
    public Thread worker;
    public ActivityReference listener;
    /**
     * Written on the worker thread and read later on the handler's thread in state 1.
     */
    public ArrayList<String> foundSsids;

    /**
     * Posts a state notification to the activity on the handler's thread.
     *
     * @param state 1 when SSIDs were found, 3 when cancelled, anything else when the search failed
     */
    public final void postState(int state) {
        // The work is posted rather than run inline because it touches activity dialogs and starts
        // an activity from the handler's thread.
        this.handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        switch (state) {
                            case 1: {
                                ActivityReference reference = WifiSetupSearch.this.listener;
                                ArrayList<String> foundSsids = WifiSetupSearch.this.foundSsids;
                                IJPrinterSetupNetworkSettingGuideActivity activity = reference.activity;
                                activity.loadingDialog.dismiss();
                                // Each branch releases the SingleUseGate only while lockInfo is
                                // set and clears the flag right after, so a later state cannot
                                // release it twice.
                                if (activity.lockInfo) {
                                    SingleUseGate.release();
                                    activity.lockInfo = false;
                                }
                                // An empty or null list in state 1 only dismisses the loading
                                // dialog and opens no screen.
                                if (foundSsids != null && foundSsids.size() != 0) {
                                    ArrayList<ApKey> apKeys = new ArrayList<ApKey>();
                                    for (String str : foundSsids) {
                                        apKeys.add(new ApKey(str));
                                    }
                                    // Each SSID is wrapped in an ApKey and passed as a parcelable
                                    // list on a copy of the activity's own intent, and the result
                                    // comes back with request code 1.
                                    Intent intent = PrintIntentHelper.copyIntent(activity.getIntent());
                                    intent.setClass(activity, IJPrinterSetupNetworkSettingActivity.class);
                                    intent.putParcelableArrayListExtra(IJPrinterSetupNetworkSettingActivity.SETUP_CANDIDATES_PARAM, apKeys);
                                    activity.startActivityForResult(intent, 1);
                                }
                                break;
                            }
                            case 3: {
                                IJPrinterSetupNetworkSettingGuideActivity activity = WifiSetupSearch.this.listener.activity;
                                if (activity.lockInfo) {
                                    SingleUseGate.release();
                                    activity.lockInfo = false;
                                }
                                // The cancel branch dismisses cancelDialog, while the other
                                // branches dismiss loadingDialog.
                                activity.cancelDialog.dismiss();
                                break;
                            }
                            // State 2 from SetupRunnable, and any unexpected value, lands here as
                            // a failure.
                            default: {
                                final ActivityReference wSetupActivityRef = WifiSetupSearch.this.listener;
                                final IJPrinterSetupNetworkSettingGuideActivity activityInstance = wSetupActivityRef.activity;
                                if (activityInstance.lockInfo) {
                                    SingleUseGate.release();
                                    activityInstance.lockInfo = false;
                                }
                                activityInstance.loadingDialog.dismiss();
                                // The alert is built once and cached on the activity, and the
                                // isShowing check keeps a repeated failure from showing it twice.
                                if (activityInstance.alertDialog == null) {
                                    activityInstance.alertDialog = new AlertDialogBuilder(activityInstance).setMessage(R.string.wifi_setup_search_message).setPositiveButton(R.string.dialog_ok, null)
                                            .create();
                                }
                                if (!activityInstance.alertDialog.isShowing()) {
                                    activityInstance.alertDialog.show();
                                }
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * Returns the matches from the first scan pass that has any, or an empty list on timeout or
     * cancel. Matching uses the raw SSID and quotes are removed afterwards: for filter abc and
     * scan SSIDs xabcx, "abc1" (with quotes) and foo, the result is [xabcx, abc1]. Duplicates are
     * kept if two scan results share an SSID.
     */
    public static ArrayList<String> scanForSsids(WifiSetupSearch searchInstance) {
        ArrayList<String> foundSsids = new ArrayList<>();
        Throttle timeout = new Throttle(30000);
        // Poll the scan results until a matching SSID shows up, the timer runs out or the search is cancelled.
        while (!timeout.tryTick() && !searchInstance.cancelled) {
            List<ScanResult> scanResults = searchInstance.wifiScanner.scanForNetworks();
            // At this check the list is always empty, because the loop breaks as soon as a pass
            // adds a match, so a cancel here returns an empty list.
            if (searchInstance.cancelled) {
                break;
            }
            // A null result counts as a failed scan: the loop pauses and polls again without
            // treating it as a miss.
            if (scanResults == null) {
                NetUtils.sleep(1000);
                continue;
            }
            for (ScanResult result : scanResults) {
                String ssid = result.SSID;
                if (ssid != null) {
                    String filter = searchInstance.ssidFilter;
                    if (filter != null && ssid.contains(filter)) {
                        foundSsids.add(result.SSID.replace("\"", ""));
                    }
                }
            }
            // Stops at the first pass with a match instead of polling on until the throttle runs
            // out.
            if (foundSsids.size() > 0) {
                break;
            }
            NetUtils.sleep(1000);
        }
        return foundSsids;
    }
}
