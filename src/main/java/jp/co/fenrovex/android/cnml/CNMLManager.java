/*
 * Holds process-wide SNMP and Wi-Fi discovery settings as static state in a non-instantiable
 * class. initialize stores the context, opens the preference store and starts
 * CNMLOperationManager, and terminate shuts those helpers down and clears the context. Only the
 * SNMP community name is persisted, through CNMLManagerPreference. Every other setting lives in
 * static fields that the static block sets to defaults once per class load and that terminate
 * leaves untouched. createSnmpSettingInfo gathers the current SNMP values into one
 * CNMLSnmpSettingInfo.
 */
package jp.co.fenrovex.android.cnml;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import jp.co.fenrovex.android.cnml.common.CNMLPathUtil;
import jp.co.fenrovex.android.cnml.common.CNMLUtil;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLSnmpSettingInfo;
import jp.co.fenrovex.android.cnml.type.CNMLSnmpV3AuthAlgorithmType;
import jp.co.fenrovex.android.cnml.type.CNMLSnmpV3PrivAlgorithmType;
import jp.co.fenrovex.android.cnml.type.CNMLSnmpV3SecurityLevelType;
import jp.co.fenrovex.android.cnml.type.CNMLSnmpVersionType;
import jp.co.fenrovex.android.cnml.type.CNMLWifiFindInterfaceModeType;
import jp.co.fenrovex.android.cnml.type.CNMLWifiFindModeType;

public final class CNMLManager {
    @NonNull
    public static final String DEFAULT_SNMP_COMMUNITY_NAME = "public";
    @NonNull
    public static final String DEFAULT_WIFI_INTERFACE_NAME = "wlan0";
    /**
     * Null until initialize runs, after terminate, or when initialize was given null.
     */
    @Nullable
    private static Context appContext;
    @NonNull
    private static CNMLSnmpV3AuthAlgorithmType snmpV3AuthAlgorithm;
    @Nullable
    private static String snmpV3AuthPassword;
    @NonNull
    private static CNMLSnmpV3PrivAlgorithmType snmpV3PrivAlgorithm;
    @Nullable
    private static String snmpV3PrivPassword;
    @NonNull
    private static CNMLSnmpV3SecurityLevelType snmpV3SecurityLevel;
    @Nullable
    private static String snmpV3UserName;
    @NonNull
    private static CNMLSnmpVersionType snmpVersion;
    @Nullable
    private static String wifiDirectInterfaceName;
    @NonNull
    private static CNMLWifiFindInterfaceModeType wifiFindInterfaceMode;
    @NonNull
    private static CNMLWifiFindModeType wifiFindMode;
    @Nullable
    private static String wifiInterfaceName;
    private static boolean skipAllPrintProgressPreviewFlag;

    private CNMLManager() {
    }

    @NonNull
    public static CNMLSnmpSettingInfo createSnmpSettingInfo() {
        // Each getter is read at call time, so setter calls made afterwards do not change the
        // arguments already passed; before initialize the community name is the "public" fallback.
        return new CNMLSnmpSettingInfo(getSnmpVersion(), getSnmpCommunityName(), getSnmpV3UserName(), getSnmpV3SecurityLevel(), getSnmpV3AuthAlgorithm(), getSnmpV3AuthPassword(), getSnmpV3PrivAlgorithm(), getSnmpV3PrivPassword());
    }

    @Nullable
    public static Context getContext() {
        return appContext;
    }

    @Nullable
    public static String getSnmpCommunityName() {
        // Returns the stored name, or "public" when nothing is stored, when a null set removed the
        // key, or when the store is not open (before initialize with a non-null context, or after
        // terminate).
        return CNMLManagerPreference.get(CNMLManagerPreference.Key.SNMP_COMMUNITY_NAME, "public");
    }

    @NonNull
    public static CNMLSnmpV3AuthAlgorithmType getSnmpV3AuthAlgorithm() {
        return snmpV3AuthAlgorithm;
    }

    @Nullable
    public static String getSnmpV3AuthPassword() {
        return snmpV3AuthPassword;
    }

    @NonNull
    public static CNMLSnmpV3PrivAlgorithmType getSnmpV3PrivAlgorithm() {
        return snmpV3PrivAlgorithm;
    }

    @Nullable
    public static String getSnmpV3PrivPassword() {
        return snmpV3PrivPassword;
    }

    @NonNull
    public static CNMLSnmpV3SecurityLevelType getSnmpV3SecurityLevel() {
        return snmpV3SecurityLevel;
    }

    @Nullable
    public static String getSnmpV3UserName() {
        return snmpV3UserName;
    }

    @NonNull
    public static CNMLSnmpVersionType getSnmpVersion() {
        return snmpVersion;
    }

    @Nullable
    public static String getWifiDirectInterfaceName() {
        return wifiDirectInterfaceName;
    }

    @NonNull
    public static CNMLWifiFindInterfaceModeType getWifiFindInterfaceMode() {
        return wifiFindInterfaceMode;
    }

    @NonNull
    public static CNMLWifiFindModeType getWifiFindMode() {
        return wifiFindMode;
    }

    @NonNull
    public static String getWifiInterfaceName() {

        String str = wifiInterfaceName;
        // Null and empty names both fall back to "wlan0"; for example, after
        // setWifiInterfaceName("") this returns "wlan0" and never an empty string.
        if (str != null && str.length() > 0) {
        str = wifiInterfaceName;
    } else {
        str = DEFAULT_WIFI_INTERFACE_NAME;
    }

        return str;
    }

    public static void initialize(@Nullable Context context, @Nullable Map<String, Integer> limitMap) {

        Class<CNMLManager> cls = CNMLManager.class;
        CNMLACmnLog.outStaticMethod(3, cls, "initialize");

        // Assigned even when null, which clears any earlier context.
        appContext = context;

        // With a null context this does nothing, so the community name can't be read or written
        // until a later initialize gets a real context; a store that is already open is kept.
        CNMLManagerPreference.initialize(context);

        CNMLOperationManager.initialize();

        // Concurrency limits are passed on only when a map is given; with null, no limits are set
        // here.
        if (limitMap != null) {

            CNMLOperationManager.setMaxConcurrentCountMap(limitMap);
        }
    }

    public static boolean isSkipAllPrintProgressPreview() {
        return skipAllPrintProgressPreviewFlag;
    }

    public static void setSkipAllPrintProgressPreviewFlag(boolean flag) {
        skipAllPrintProgressPreviewFlag = flag;
    }

    /**
     * Returns false when the preference store is not open; a null name removes the stored value,
     * so reads fall back to "public".
     */
    public static boolean setSnmpCommunityName(@Nullable String communityName) {
        return CNMLManagerPreference.set(CNMLManagerPreference.Key.SNMP_COMMUNITY_NAME, communityName);
    }

    public static void setSnmpV3AuthAlgorithm(@NonNull CNMLSnmpV3AuthAlgorithmType authType) {
        snmpV3AuthAlgorithm = authType;
    }

    public static void setSnmpV3AuthPassword(@Nullable String password) {
        snmpV3AuthPassword = password;
    }

    public static void setSnmpV3PrivAlgorithm(@NonNull CNMLSnmpV3PrivAlgorithmType privType) {
        snmpV3PrivAlgorithm = privType;
    }

    public static void setSnmpV3PrivPassword(@Nullable String password) {
        snmpV3PrivPassword = password;
    }

    public static void setSnmpV3SecurityLevel(@NonNull CNMLSnmpV3SecurityLevelType level) {
        snmpV3SecurityLevel = level;
    }

    public static void setSnmpV3UserName(@Nullable String userName) {
        snmpV3UserName = userName;
    }

    public static void setSnmpVersion(@NonNull CNMLSnmpVersionType version) {
        snmpVersion = version;
    }

    public static void setWifiDirectInterfaceName(@Nullable String interfaceName) {
        wifiDirectInterfaceName = interfaceName;
    }

    public static void setWifiFindInterfaceMode(@NonNull CNMLWifiFindInterfaceModeType mode) {
        wifiFindInterfaceMode = mode;
    }

    public static void setWifiFindMode(@NonNull CNMLWifiFindModeType mode) {
        wifiFindMode = mode;
    }

    public static void setWifiInterfaceName(@Nullable String interfaceName) {
        wifiInterfaceName = interfaceName;
    }

    public static void terminate() {

        Class<CNMLManager> cls = CNMLManager.class;
        CNMLACmnLog.outStaticMethod(3, cls, "terminate");

        CNMLOperationManager.terminate();

        CNMLUtil.terminate();

        CNMLPathUtil.terminate();

        // After this, getSnmpCommunityName returns "public" and setSnmpCommunityName returns false
        // until initialize runs again with a context.
        CNMLManagerPreference.terminate();

        appContext = null;
    }

    static {
        // Runs once when the class loads, before any static method. Defaults are interface "wlan0"
        // and SNMP v1; for v3 they are AUTH_PRIV with SHA_1 and AES_128, but with no user name or
        // passwords.
        wifiInterfaceName = DEFAULT_WIFI_INTERFACE_NAME;
        wifiFindMode = CNMLWifiFindModeType.ALL;
        wifiDirectInterfaceName = null;
        wifiFindInterfaceMode = CNMLWifiFindInterfaceModeType.WIFI;
        snmpVersion = CNMLSnmpVersionType.SNMP_V1;
        snmpV3UserName = null;
        snmpV3SecurityLevel = CNMLSnmpV3SecurityLevelType.AUTH_PRIV;
        snmpV3AuthAlgorithm = CNMLSnmpV3AuthAlgorithmType.SHA_1;
        snmpV3AuthPassword = null;
        snmpV3PrivAlgorithm = CNMLSnmpV3PrivAlgorithmType.AES_128;
        snmpV3PrivPassword = null;
        skipAllPrintProgressPreviewFlag = false;
    }
}
