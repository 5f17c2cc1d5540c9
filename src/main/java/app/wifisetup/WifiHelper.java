/*
 * Drives Wi-Fi setup through the legacy WifiManager API: it can switch Wi-Fi on, scan, register a
 * network by name and passphrase, connect to it, wait until the link holds, and later undo these
 * changes. Changes are recorded in a private SharedPreferences file, when the usage mode names
 * one, and restoreWifiState reads them back. connectToNetwork and connectAndWait are the entry
 * points; they build on addAndEnableNetwork, createConfiguration, scanForNetworks,
 * waitUntilConnected and toggleWifi. These methods block with sleeps and polling, so they run on a
 * worker thread and stop early once that thread is interrupted. SSIDs are compared in three ways
 * so that names with or without surrounding double quotes match.
 */
package app.wifisetup;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.annotation.WorkerThread;

import app.net.Throttle;

import java.util.List;

/**
 * Provides some utility for operating with the Wi-Fi.
 *
 * An instance of this class holds the application context.
 */
@SuppressWarnings("deprecation")
public final class WifiHelper {

    /**
     * Keys in the prefsName file: the constructor writes Pref_modifyWifi, addAndEnableNetwork
     * writes the other two, and restoreWifiState reads and clears them.
     */
    private static final String Pref_preAp = "WifiAutoSetting.PREF_PRE_AP";
    private static final String Pref_addAp = "WifiAutoSetting.PREF_ADD_AP";
    private static final String Pref_modifyWifi = "WifiAutoSetting.PREF_MODIFY_WIFI";

    @NonNull
    public final Context appContext;

    /**
     * Null when the system returns no Wi-Fi service; most methods then return early with false,
     * null, -1 or a not-connected result.
     */
    @Nullable
    public final WifiManager wifiManager;

    /**
     * Null in usage 2, in which case nothing is recorded and loadPrefs returns an empty state.
     */
    @Nullable
    public final String prefsName;

    public List<ScanResult> scanResults;

    /**
     * Set to the calling thread by connectAndWait, scanForNetworks, connectToNetwork,
     * isConnectedTo and toggleWifi; volatile so other threads see the latest value.
     */
    @Nullable
    public volatile Thread workerThread;

    /**
     * Creates the instance.
     *
     * @param context the Context
     * @param usage 0 to record the changed Wi-Fi settings in shared preferences so that they can be
     *   restored, or 2 to not record them
     * @param autoEnable whether to enable the Wi-Fi if it is disabled. The change is recorded so
     *   that {@link #restoreWifiState()} can disable the Wi-Fi again.
     */
    public WifiHelper(@NonNull Context context, int usage, boolean autoEnable) {
        // Checked explicitly because @NonNull is only an annotation and does not stop a null at
        // run time.
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }

        this.appContext = context.getApplicationContext();

        // getSystemService may return null, so this field can be null and later code checks for
        // it.
        this.wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // The receiver is given this helper and listens for scan-results broadcasts; it is
        // registered on the given context, not on the application context.
        ScanResultReceiver receiver = new ScanResultReceiver(this);

        IntentFilter intent = new IntentFilter();
        intent.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

        // On API 33 and later the receiver is registered as not exported, so only broadcasts from
        // the system or this app reach it; older versions use the overload without that flag.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, intent, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            context.registerReceiver(receiver, intent);
        }

        // Only 0 and 2 are accepted; any other value throws.
        switch (usage) {
            case 0:
                this.prefsName = "wifi_setting_info";
                break;
            case 2:
                this.prefsName = null;
                break;
            default:
                throw new IllegalArgumentException("Unknown usage: " + usage);
        }

        // The flag is saved before Wi-Fi is switched on, so restoreWifiState knows to switch it
        // off again; with prefsName null the change is made but not recorded.
        if (autoEnable && this.wifiManager != null && !this.wifiManager.isWifiEnabled()) {
            if (this.prefsName != null) {
                SharedPreferences sp = this.appContext.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(Pref_modifyWifi, true);
                editor.apply();
            }

            this.wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * Waits until the device is connected to the Wi-Fi network specified with the
     * {@code networkName} argument and the connection stays up. If it isn't connected,
     * the Wi-Fi is turned off and on, and it waits again.
     *
     * This method shouldn't be called on the main thread.
     *
     * @param timeout the timeout duration in milliseconds or 0 if unlimited
     * @param networkName the network name of addition Wi-Fi network
     * @return {@code true} if it is connected or {@code false} otherwise
     */
    @WorkerThread
    public final boolean connectAndWait(@Size(min = 0) int timeout, @NonNull String networkName) {
        this.workerThread = Thread.currentThread();

        if (this.wifiManager == null) {
            return false;
        }

        // Worked example: timeout 0 becomes 60000, so the first wait gets 30000 ms with a 10000 ms
        // stable window; after a failure and the toggle, the second wait gets 0 for both, which
        // waits without limit until connected or interrupted.
        boolean unlimitedTimeout = (timeout == 0);

        if (unlimitedTimeout) {
            timeout = 60000;
        }

        // With timeout 20000, halfTimeout is 10000, so the first wait runs at most 10000 ms.
        int halfTimeout = timeout / 2;

        // The 10000 ms stableTime makes the first wait give up after that long without a
        // connection, leaving time for the toggle and the second attempt.
        ConnectResult r = this.waitUntilConnected(halfTimeout, 10000, networkName);

        // Checked here because waitUntilConnected returns a normal not-connected result on
        // interrupt and leaves the interrupt flag set.
        if (Thread.currentThread().isInterrupted()) {
            return false;
        }

        if (r.connected) {
            return true;
        }

        // Unused time carries over: if the first wait gave up with 4000 ms left of its 10000, the
        // second wait gets 10000 + 4000 = 14000 ms.
        timeout = halfTimeout + r.remainingMillis;

        // Turning Wi-Fi off and on, then pausing 3000 ms, comes before the second wait; neither
        // the toggle nor the pause is counted against timeout.
        this.toggleWifi();

        try {
            Thread.sleep(3000);
        } catch(InterruptedException ex) {
            Thread.currentThread().interrupt();
            return false;
        }

        halfTimeout = (unlimitedTimeout ? 0 : timeout);

        // The second wait uses the carried-over timeout as both its limit and its stable window,
        // or 0 for both when unlimited.
        r = this.waitUntilConnected(halfTimeout, (unlimitedTimeout ? 0 : timeout), networkName);

        if (Thread.currentThread().isInterrupted()) {
            return false;
        }

        if (r.connected) {
            return true;
        }

        return false;
    }

    /**
     * Starts a Wi-Fi scan and returns the results as soon as they differ from the results before
     * the scan, or the latest results after 10 seconds.
     *
     * This method shouldn't be called on the main thread.
     *
     * @return a list of {@link ScanResult}, or {@code null} if the Wi-Fi is not enabled or the scan
     *   couldn't be started
     */
    @Nullable
    @WorkerThread
    public final List scanForNetworks() {
        this.workerThread = Thread.currentThread();

        if (this.wifiManager == null) {
            return null;
        }

        List<ScanResult> scanResults = null;

        // Only an enabled radio is scanned; in any other state, including while it is still
        // enabling, null is returned.
        int state = this.wifiManager.getWifiState();

        if (state != WifiManager.WIFI_STATE_ENABLED) {
            return scanResults;
        }

        // Snapshot from before this scan, used to tell when new results have arrived.
        List<ScanResult> previousResults = this.wifiManager.getScanResults();

        // If the system refuses to start a scan, null is returned rather than the stale snapshot.
        boolean started = this.wifiManager.startScan();

        if (!started) {
            return null;
        }

        // Polls every 500 ms until the throttle built with 10 * 1000 expires; if nothing changes,
        // the last fetched list is returned.
        Throttle throttle = new Throttle(10 * 1000);

        while (!throttle.isExpired()) {
            scanResults = this.wifiManager.getScanResults();

            // With no earlier results, any fetched list counts as new.
            if (previousResults == null) {
                return scanResults;
            }

            if (scanResults != null) {
                // Results count as new when the size differs or any SSID at the same position
                // differs; the same SSIDs in the same order look unchanged even if other fields
                // changed.
                if (scanResults.size() != previousResults.size()) {
                    return scanResults;
                }

                for (int i = 0; i < scanResults.size(); i++) {
                    try {
                        if (!scanResults.get(i).SSID.equals(previousResults.get(i).SSID)) {
                            return scanResults;
                        }
                    }
                    catch (Exception ex) {
                        // A failed comparison, such as a null SSID in the new list, is ignored and
                        // the next index is checked.
                        ex.toString();
                    }
                }
            }

            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                // On interrupt the flag is restored and the latest list is returned rather than
                // null.
                Thread.currentThread().interrupt();
                return scanResults;
            }
        }

        return scanResults;
    }

    /**
     * Registers the Wi-Fi network with this network name and passphrase with the system and tries
     * to connect to it. A registered network with the same name is removed first unless the device
     * is already connected to it. If it fails, the Wi-Fi is turned off and on, and it tries again.
     *
     * This method shouldn't be called on the main thread.
     *
     * @param timeout the timeout duration in milliseconds or 0 if unlimited
     * @param networkName the network name of addition Wi-Fi network
     * @param passphrase the passphrase of addition Wi-Fi network if protected by passphrase or
     *   {@code null} otherwise
     * @return {@code true} if it succeeded in registration or {@code false} otherwise
     */
    @WorkerThread
    public final boolean connectToNetwork(@Size(min = 0) int timeout, @NonNull String networkName, @Nullable String passphrase) {
        this.workerThread = Thread.currentThread();

        if (this.wifiManager == null) {
            return false;
        }

        WifiInfo connectionInfo = null;

        if (this.wifiManager != null) {
            try {
                // An exception here leaves connectionInfo null, which the next block turns into a
                // false result.
                connectionInfo = this.wifiManager.getConnectionInfo();
            }
            catch(Exception ex) {
                ex.toString();
            }
        }

        boolean notRegisteredNetwork = true;

        try {
            if (connectionInfo == null) {
                // A missing connection info is routed to the catch below, so the method returns
                // false without registering anything.
                throw new java.lang.Exception("");
            }

            int oldNetId = connectionInfo.getNetworkId();
            // Passing true skips configured entries whose status is DISABLED.
            int newNetId = this.findNetworkId(networkName, true);

            // Already connected to a matching configured network, so nothing needs to be
            // registered.
            if (oldNetId == newNetId && newNetId >= 0) {
                return true;
            }

            // An existing entry with the same name is removed so a fresh configuration is added;
            // notRegisteredNetwork becomes false, so addAndEnableNetwork will not record the name
            // for later removal.
            if (newNetId >= 0) {
                this.wifiManager.removeNetwork(newNetId);

                notRegisteredNetwork = false;

                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
        catch(Exception ex) {
            ex.toString();
            return false;
        }

        if (Thread.currentThread().isInterrupted()) {
            return false;
        }

        // Each of the two attempts gets the full timeout, so with timeout 20000 the total can
        // reach about 40000 ms plus the toggle and the 3000 ms pause; timeout 0 makes each attempt
        // run until success or interrupt.
        boolean succeeded = this.addAndEnableNetwork(networkName, passphrase, timeout, connectionInfo, notRegisteredNetwork);

        if (succeeded) {
            return true;
        }

        if (Thread.currentThread().isInterrupted()) {
            return false;
        }

        this.toggleWifi();

        try {
            Thread.sleep(3000);
        } catch(InterruptedException ex) {
            Thread.currentThread().interrupt();
            return false;
        }

        succeeded = this.addAndEnableNetwork(networkName, passphrase, timeout, connectionInfo, notRegisteredNetwork);

        if (succeeded) {
            return true;
        }

        return false;
    }

    /**
     * Registers the Wi-Fi network specified by the {@code networkName} argument with the system,
     * enables it, and records the previously connected and the added network.
     *
     * This method shouldn't call on the main thread.
     */
    @WorkerThread
    public final boolean addAndEnableNetwork(@NonNull String networkName, @Nullable String passphrase,
                                        @Size(min = 0) int timeout, @NonNull WifiInfo connectionInfo,
                                        boolean notRegisteredNetwork) {

        // A zero timeout leaves the throttle null, so only success or an interrupt ends the loop.
        Throttle throttle = null;

        if (timeout != 0) {
            throttle = new Throttle(timeout);
        }

        while (true) {
            // Expiry is checked only at the top of each pass, so a pass already scanning in
            // createConfiguration can run past the timeout.
            if (throttle != null && throttle.isExpired()) {
                return false;
            }

            if (Thread.currentThread().isInterrupted()) {
                return false;
            }

            // Without a WifiManager a pass only sleeps, so the loop then ends only on timeout or
            // interrupt.
            if (this.wifiManager != null) {
                int networkId;
                int currentNetId;

                try {
                    // Each pass starts a new scan; a null configuration means the network was not
                    // found in the results, and the pass is retried after 500 ms.
                    WifiConfiguration wifiConfig = this.createConfiguration(networkName, passphrase);

                    if (wifiConfig == null) {
                        // scanResult == null
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException ex) {
                            Thread.currentThread().interrupt();
                            return false;
                        }

                        continue;
                    }

                    // addNetwork returns a negative id on failure; in that case an already
                    // configured network with a matching name is used instead.
                    networkId = this.wifiManager.addNetwork(wifiConfig);

                    if (networkId < 0) {
                        List<WifiConfiguration> netInfos = this.wifiManager.getConfiguredNetworks();
                        if (netInfos != null) {
                            for (WifiConfiguration netInfo : netInfos) {
                                // The three comparisons let quoted and unquoted forms match:
                                // networkName Lab equals SSID "\"Lab\"" once wrapped, and
                                // networkName "\"Lab\"" equals SSID Lab once the SSID is wrapped.
                                if (networkName.equals(netInfo.SSID) || ("\"" + networkName + "\"").equals(netInfo.SSID) || networkName.equals("\"" + netInfo.SSID + "\"")) {
                                    networkId = netInfo.networkId;
                                    break;
                                }
                            }
                        }

                        if (networkId < 0) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException ex) {
                                Thread.currentThread().interrupt();
                                return false;
                            }

                            continue;
                        }
                    }

                    // connectionInfo is the connection seen before this change; if the device is
                    // still on that network, it is disabled and then re-enabled with
                    // attemptConnect false, so the system is not asked to reconnect to it before
                    // the new network is enabled.
                    if (connectionInfo.getNetworkId() >= 0) {
                        WifiInfo currentConnectionInfo = this.wifiManager.getConnectionInfo();

                        int connectedNetId = -1;

                        if (currentConnectionInfo != null) {
                            connectedNetId = currentConnectionInfo.getNetworkId();
                        }

                        if (connectionInfo.getNetworkId() == connectedNetId) {
                            this.wifiManager.disableNetwork(connectionInfo.getNetworkId());
                            String ssid = connectionInfo.getSSID();

                            this.wifiManager.enableNetwork(connectionInfo.getNetworkId(), false);
                            ssid = connectionInfo.getSSID();
                        }
                    }

                    // Passing true asks the system to connect to the new network, and reconnect
                    // then starts association.
                    this.wifiManager.enableNetwork(networkId, true);
                    this.wifiManager.reconnect();

                    // This is the id from before the change, not the live connection.
                    currentNetId = connectionInfo.getNetworkId();

                    try {
                        // Recording rule: when the new id differs from the original, preAp keeps
                        // the original SSID only if it had a valid id, and addAp keeps the name
                        // only if the network was not registered before; otherwise both are
                        // cleared. Example: on Home (id 3), adding a new Lab (id 7) records Home
                        // as preAp and Lab as addAp.
                        if (currentNetId != networkId) {
                            String preAp = null;
                            String addAp = null;

                            if (connectionInfo.getNetworkId() >= 0) {
                                preAp = connectionInfo.getSSID();
                            }

                            if (notRegisteredNetwork) {
                                addAp = networkName;
                            }

                            if(this.prefsName != null) {
                                SharedPreferences.Editor editor = this.appContext.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE).edit();
                                editor.putString(Pref_preAp, preAp);
                                editor.putString(Pref_addAp, addAp);
                                editor.apply();
                            }
                        }
                        else {
                            if(this.prefsName != null) {
                                SharedPreferences.Editor editor = this.appContext.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE).edit();
                                editor.putString(Pref_preAp, null);
                                editor.putString(Pref_addAp, null);
                                editor.apply();
                            }
                        }
                        // Success follows saveConfiguration; an exception in this recording step
                        // is swallowed and the pass is retried after 500 ms, although the network
                        // was already enabled.
                        this.wifiManager.saveConfiguration();

                        return true;
                    }
                    catch(Exception ex) {
                        ex.toString();
                    }
                }
                catch(Exception ex) {
                    // Exceptions from building or registering the configuration are swallowed the
                    // same way and the pass is retried.
                    ex.toString();
                }
            }

            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * Returns a {@code WifiConfiguration} created based on the scan result of the network and
     * {@code netPass}, or {@code null} if the network is not found in the scan results.
     * @param networkName the network name of a Wi-Fi network.
     * @param netPass the passphrase of a Wi-Fi network.
     */
    @Nullable
    @WorkerThread
    public final WifiConfiguration createConfiguration(@NonNull String networkName, @Nullable String netPass) {
        ScanResult scanResult = null;

        // An empty name skips the scan, so no result matches and null is returned.
        if (this.wifiManager != null && !networkName.equals("")) {
            // Scans, blocking for up to the scan wait, and takes the first result whose SSID
            // matches the name in one of the three quoted forms.
            List scanResults = this.scanForNetworks();
            if (scanResults != null) {
                for (int i = 0; i < scanResults.size(); i++) {
                    String ssid = ((ScanResult) (scanResults.get(i))).SSID;
                    if (ssid != null) {
                        if (networkName.equals(ssid) || ("\"" + networkName + "\"").equals(ssid) || networkName.equals("\"" + ssid + "\"")) {
                            scanResult = (ScanResult) (scanResults.get(i));
                            break;
                        }
                    }
                }
            }
        }

        // Local codes for the detected security type; Unknown remains only when there is no
        // matching scan result or it has no capabilities string.
        final int NoPass = 0;
        final int WEP = 1;
        final int WPA = 2;
        final int Unknown = -1;

        int security = Unknown;

        if (scanResult != null && scanResult.capabilities != null) {
            // The capability checks differ between API 28 and below and newer versions; the first
            // matching branch wins, so a result that passes the WPA check is never treated as WEP.
            if (Build.VERSION.SDK_INT <= 28) {
                if (scanResult.capabilities.contains("")) {
                    security = WPA;
                } else if (scanResult.capabilities.contains("")) {
                    security = WEP;
                } else {
                    security = NoPass;
                }
            }
            else {
                if (scanResult.capabilities.contains("") || scanResult.capabilities.contains("")) {
                    security = WPA;
                }
                else if (scanResult.capabilities.contains("")) {
                    security = WEP;
                }
                else {
                    security = NoPass;
                }
            }
        }

        // Unknown means the network was not seen, so callers get null and retry.
        if (security == Unknown) {
            return null;
        }

        // A null passphrase becomes empty, so an open network needs none and a protected one gets
        // an empty key.
        if (netPass == null) {
            netPass = "";
        }

        WifiConfiguration wifiConfig = new WifiConfiguration();

        wifiConfig.SSID = "" + networkName + "";

        // WPA setup allows WPA-PSK key management with both WPA and RSN protocols and TKIP or CCMP
        // pairwise ciphers.
        if (security == WPA) {
            wifiConfig.preSharedKey = "" + netPass + "";
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        } else if (security == WEP) {
            // WEP puts the passphrase in key slot 0, transmits with that slot, and allows 40- and
            // 104-bit group ciphers with key management NONE.
            wifiConfig.wepKeys[0] = "" + netPass + "";
            wifiConfig.wepTxKeyIndex = 0;
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        } else {
            // Open networks need only key management NONE.
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }

        return wifiConfig;
    }

    /**
     * Returns the id of the first configured network whose SSID matches in one of the three quoted
     * forms, or -1 when there is no WifiManager, the name is empty, nothing matches or the lookup
     * throws.
     */
    public final int findNetworkId(String ssidOfNet, boolean disabledOnly) {
        if (this.wifiManager == null) {
            return -1;
        }

        if (ssidOfNet.equals("")) {
            return -1;
        }

        try {
            List<WifiConfiguration> netInfos = this.wifiManager.getConfiguredNetworks();
            if (netInfos != null) {
                for (WifiConfiguration netInfo : netInfos) {
                    // With disabledOnly true, entries whose status is DISABLED are skipped; with
                    // false, every entry is considered.
                    if (disabledOnly && netInfo.status == WifiConfiguration.Status.DISABLED) {
                        continue;
                    }

                    if (ssidOfNet.equals(netInfo.SSID) || ("\"" + ssidOfNet + "\"").equals(netInfo.SSID) || ssidOfNet.equals("\"" + netInfo.SSID + "\"")) {
                        return netInfo.networkId;
                    }
                }
            }
        }
        catch(Exception ex) {
            ex.toString();
        }

        return -1;
    }

    /**
     * A null networkName means any network: true once the supplicant state is COMPLETED. Otherwise
     * only the SSID is compared, so a matching name counts even before association completes.
     */
    @WorkerThread
    public final boolean isConnectedTo(String networkName) {
        this.workerThread = Thread.currentThread();

        if (this.wifiManager == null) {
            return false;
        }

        WifiInfo info = this.wifiManager.getConnectionInfo();

        if (info == null) {
            return false;
        }

        if (networkName == null) {
            if (info.getSupplicantState() == SupplicantState.COMPLETED) {
                return true;
            }
        }
        else {
            // getSSID usually returns the name wrapped in double quotes, which the second
            // comparison covers.
            String ssid = info.getSSID();
            if (networkName.equals(ssid) || ("\"" + networkName + "\"").equals(ssid) || networkName.equals("\"" + ssid + "\""))
                return true;
        }

        return false;
    }

    /**
     * Reads the three recorded values into a new PrefState; without a prefs file the state holds
     * nulls and false.
     */
    @NonNull
    public final PrefState loadPrefs() {
        PrefState state = new PrefState();

        if(this.prefsName != null) {
            SharedPreferences sp = this.appContext.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
            state.preAp = sp.getString(Pref_preAp, null);
            state.addAp = sp.getString(Pref_addAp, null);
            state.modifiedWifi = sp.getBoolean(Pref_modifyWifi, false);
        }

        return state;
    }

    /*
        Restore Wi-Fi settings
    */
    public final void restoreWifiState() {
        if (this.wifiManager == null) {
            return;
        }

        // The flags are taken before any preference is cleared, so the decision at the end
        // reflects what was recorded on entry.
        PrefState state = this.loadPrefs();
        boolean modifyWifi = state.preAp != null || state.addAp != null;
        boolean modifyOnOff = state.modifiedWifi;

        // On API 29 and later only the request made by WifiNetworkRequester is released; the
        // recorded SSIDs are cleared only in the other branch.
        if (Build.VERSION.SDK_INT >= 29) {
            WifiNetworkRequester.releaseWifiNetwork(this.appContext);
        }
        else {
            PrefState s = this.loadPrefs();

            try {
                if (s.preAp != null) {
                    int networkId = -1;

                    List<WifiConfiguration> netInfos = this.wifiManager.getConfiguredNetworks();
                    if (netInfos != null) {
                        for (WifiConfiguration netInfo : netInfos) {
                            // Each configured network up to and including the match is re-enabled
                            // without connecting; networks after the match are left as they are.
                            this.wifiManager.enableNetwork(netInfo.networkId, false);

                            // 妥当な比較か疑問は残る
                            if (s.preAp.equals(netInfo.SSID) || ("\"" + s.preAp + "\"").equals(netInfo.SSID) || s.preAp.equals("\"" + netInfo.SSID + "\"")) {
                                networkId = netInfo.networkId;
                                break;
                            }
                        }
                    }

                    // The previous network is then enabled with a connection attempt.
                    if (networkId >= 0) {
                        this.wifiManager.enableNetwork(networkId, true);
                    }
                }
            } catch (Exception ex) {
                ex.toString();
            }

            try {
                // Remove the added network whenever one is recorded, then save the configuration.
                if (s.addAp != null) {
                    // false makes the search include DISABLED entries as well.
                    int netId = this.findNetworkId(s.addAp, false);
                    if (netId >= 0) {
                        this.wifiManager.removeNetwork(netId);
                    }
                }

                this.wifiManager.saveConfiguration();
            } catch (Exception ex) {
                ex.toString();
            }

            // Clearing the names keeps a later call from repeating this restore.
            if(this.prefsName != null) {
                SharedPreferences.Editor editor = this.appContext.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE).edit();
                editor.putString(Pref_preAp, null);
                editor.putString(Pref_addAp, null);
                editor.apply();
            }
        }

        // When the constructor switched Wi-Fi on, it is switched off and the flag cleared; no scan
        // thread is started in this case.
        if (modifyOnOff) {
            this.wifiManager.setWifiEnabled(false);

            if(this.prefsName != null) {
                SharedPreferences.Editor editor = this.appContext.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE).edit();
                editor.putBoolean(Pref_modifyWifi, false);
                editor.apply();
            }
        }
        else if (modifyWifi) {
            // Otherwise, if a network change was recorded, a ScanThread is started with this
            // helper.
            ScanThread t = new ScanThread(this);
            t.start();
        }
    }

    @WorkerThread
    public final void toggleWifi() {
        this.workerThread = Thread.currentThread();

        if (this.wifiManager == null) {
            return;
        }

        // A radio that is off is left off; only an enabled radio is cycled.
        if (!this.wifiManager.isWifiEnabled()) {
            return;
        }

        this.wifiManager.setWifiEnabled(false);

        // Waits up to 20 × 500 ms = 10 s for the radio to report disabled, and continues to the
        // re-enable step even if it never does.
        for (int i = 0; i < 20; i++) {
            if (!this.wifiManager.isWifiEnabled()) {
                break;
            }

            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                // An interrupt while waiting for the radio to turn off returns before it is
                // switched back on.
                Thread.currentThread().interrupt();
                return;
            }
        }

        this.wifiManager.setWifiEnabled(true);

        // Waits up to another 10 s for it to report enabled; an interrupt here only stops waiting,
        // since setWifiEnabled(true) was already called.
        for (int i = 0; i < 20; i++) {
            if (this.wifiManager.isWifiEnabled()) {
                break;
            }

            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    /**
     * Polls until networkName is connected with a nonzero IP and still connected 6 s later, or
     * until the timeout, the stableTime give-up or an interrupt. The result carries success and
     * the milliseconds left on the timeout, clamped at 0; that value stays 0 when timeout is 0.
     */
    @WorkerThread
    public final ConnectResult waitUntilConnected(@Size(min = 0) int timeout, @Size(min = 0) int stableTime, @NonNull String networkName) {
        ConnectResult result = new ConnectResult();
        result.connected = false;
        result.remainingMillis = 0;

        if (this.wifiManager == null) {
            return result;
        }

        Throttle throttle = null;

        // With timeout 0 there is no throttle, so stableTime is ignored and only success or an
        // interrupt ends the wait.
        if (timeout != 0) {
            throttle = new Throttle(timeout);
        }

        // Whether a reconnect to the registered network has been requested
        boolean retio = false;

        while (true) {
            if (throttle != null && throttle.isExpired()) {
                break;
            }

            if (Thread.currentThread().isInterrupted()) {
                break;
            }

            boolean connected = this.isConnectedTo(networkName);

            if (!connected) {
                if (throttle != null) {
                    // Elapsed time since the throttle's lastTime; a negative value, as after the
                    // wall clock is set back, is clamped to 0.
                    long spent = System.currentTimeMillis() - throttle.lastTime;

                    spent = spent >= 0 ? spent : 0;

                    // Example: with timeout 30000 and stableTime 10000, still disconnected 10000
                    // ms in, the loop gives up with about 20000 ms left for the caller to reuse. A
                    // stableTime of 0 with a nonzero timeout gives up at the first disconnected
                    // check.
                    if (spent >= stableTime) {
                        long duration = throttle.lastTime + throttle.intervalMillis - System.currentTimeMillis();
                        result.remainingMillis = (int) (duration >= 0 ? duration : 0);
                        break;
                    }
                }

                // A reconnect is requested once per disconnected stretch: a configured network is
                // forced with disconnect, enableNetwork and reconnect; an unconfigured one
                // triggers a scan every 500 ms until it appears.
                if (!retio) {
                    int networkId = this.findNetworkId(networkName, false);

                    if (networkId >= 0) {
                        this.wifiManager.disconnect();
                        this.wifiManager.enableNetwork(networkId, true);
                        this.wifiManager.reconnect();
                        retio = true;

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException ex) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                    else {
                        this.wifiManager.startScan();

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException ex) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
            }
            else {
                // A matching SSID alone is not enough; a nonzero IP address shows the link has an
                // address.
                boolean ok = false;

                WifiInfo info = this.wifiManager.getConnectionInfo();
                if (info != null) {
                    int ip = info.getIpAddress();
                    if (ip != 0) {
                        ok = true;
                    }
                }

                // After 6 s the name is checked again, so a connection that drops right after
                // getting an address is not reported.
                if (ok) {
                    try {
                        Thread.sleep(6 * 1000);
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                        break;
                    }

                    boolean reConnected = this.isConnectedTo(networkName);
                    if (reConnected) {
                        result.connected = true;

                        int remainingMillis = 0;

                        if (throttle != null) {
                            long leftRemainingMillis = throttle.lastTime + throttle.intervalMillis - System.currentTimeMillis();
                            remainingMillis = (int) (leftRemainingMillis >= 0 ? leftRemainingMillis : 0);
                        }

                        result.remainingMillis = remainingMillis;

                        break;
                    }
                }
                else {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }

                // Reset so that if the connection drops, a new reconnect may be requested.
                retio = false;
            }
        }

        return result;
    }

    /**
     * Values read by loadPrefs; preAp and addAp are null when nothing was recorded.
     */
    public static final class PrefState {
        public String preAp, addAp;
        public boolean modifiedWifi;
    }

    /**
     * remainingMillis is 0 when there was no timeout or the throttle had run out.
     */
    public static final class ConnectResult {
        public boolean connected;
        public int remainingMillis;
    }
}
