package jp.co.fenrovex.android.cnml.print;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.fenrovex.android.cnml.CNMLManager;
import jp.co.fenrovex.android.cnml.common.CNMLACmnAssetsFileUtil;
import jp.co.fenrovex.android.cnml.common.CNMLPathUtil;
import jp.co.fenrovex.android.cnml.common.CNMLUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceFactoryInterface;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceFilterInterface;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceUpdateKeyInterface;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceWifiFinder;
import jp.co.fenrovex.android.cnml.key.CNMLOperationKey;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintDeviceFactory;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintDeviceFilter;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintDevicePreferenceAdditionalUpdate;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintDeviceUpdateKey;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrinter;
import jp.co.fenrovex.android.cnml.print.device.operation.CNMLPrintOperation;
import jp.co.fenrovex.android.cnml.print.image.CNMLPrintImageCacheManager;
import jp.co.fenrovex.android.cnml.print.setting.type.CNMLPrintPreviewQualityType;
import jp.co.fenrovex.android.cnml.type.CNMLSnmpV3AuthAlgorithmType;
import jp.co.fenrovex.android.cnml.type.CNMLSnmpV3PrivAlgorithmType;
import jp.co.fenrovex.android.cnml.type.CNMLSnmpV3SecurityLevelType;
import jp.co.fenrovex.android.cnml.type.CNMLSnmpVersionType;
import jp.co.fenrovex.android.cnml.type.CNMLWifiFindInterfaceModeType;
import jp.co.fenrovex.android.cnml.type.CNMLWifiFindModeType;

/**
 * This is a library that provides printer search and print functions.
 * <p/>
 * Use initialize(Context) (or initialize(Context, Map)) to initialize
 * the library, and terminate() to release it.
 */
public final class CNMLPrintLibrary {

    /* revision string */
    @NonNull
    private static final String REVISION = "002";

    /* version information */
    @NonNull
    private static final Version VERSION = Version.V1_15_5;

    /** Fixed contained directory list */
    @NonNull
    private static final Integer[] DEFAULT_USE_DIRS_KEYS = {0, 1, 2, 3, 4, 6};

    /**
     * It is a class that does not make an instance.
     */
    private CNMLPrintLibrary() {
    }

    /**
     * It acquires the device mass factory.
     *
     * @param options option value(It is possible to be "null")
     * @return Device mass factory
     */
    @NonNull
    private static CNMLDeviceFactoryInterface getDeviceFactory(
            @Nullable final Map<String, Object> options) {
        Object factory = null;
        if (options != null) {
            factory = options.get("device_factory");
        }
        // Any value that is not a factory, including an absent option, falls back to a new default
        // print device factory.
        if (factory instanceof CNMLDeviceFactoryInterface) {
            return (CNMLDeviceFactoryInterface) factory;
        }
        return new CNMLPrintDeviceFactory();
    }

    /**
     * It acquires the device filter.
     *
     * @param options Option value(It is possible to be "null")
     * @return Device filter
     */
    @NonNull
    private static CNMLDeviceFilterInterface getDeviceFilter(
            @Nullable final Map<String, Object> options) {
        Object filter = null;
        if (options != null) {
            filter = options.get("device_filter");
        }
        // Any value that is not a filter, including an absent option, falls back to a new default
        // print device filter.
        if (filter instanceof CNMLDeviceFilterInterface) {
            return (CNMLDeviceFilterInterface) filter;
        }
        return new CNMLPrintDeviceFilter();
    }

    /**
     * It acquires the device update key.
     *
     * @param options Option value(It is possible to be "null")
     * @return Device update key
     */
    @NonNull
    private static CNMLDeviceUpdateKeyInterface getDeviceUpdateKey(
            @Nullable final Map<String, Object> options) {
        Object keys = null;
        if (options != null) {
            keys = options.get("device_update_key");
        }
        // Any value that is not an update key object falls back to a new default print device
        // update key.
        if (keys instanceof CNMLDeviceUpdateKeyInterface) {
            return (CNMLDeviceUpdateKeyInterface) keys;
        }
        return new CNMLPrintDeviceUpdateKey();
    }

    /**
     * It acquires the ABI name of the native module.
     *
     * @return abi name
     */
    @Nullable
    public static String getNativeModuleAbiName() {
        return CNMLUtil.getAbiName();
    }

    /**
     * It acquires the option operation.
     *
     * @param options Option value(It is possible to be "null")
     * @return Operation instructions
     */
    @NonNull
    private static Map<String, Integer> getOperationKeyInitMap(
            @Nullable final Map<String, Object> options) {
        Object map = null;
        if (options != null) {
            map = options.get("optional_operation_key");
        }
        // The defaults are copied into a new map, so caller entries override them without changing
        // the shared default map.
        HashMap<String, Integer> hashMap = new HashMap<>(CNMLOperationKey.getDefualtOperationKeyInitMap());
        if (!(map instanceof Map)) {
            return hashMap;
        }
        // Unchecked cast: keys and values are type-checked one by one below, so a map of any
        // generic type is accepted.
        Map<Object, Object> orgMap = (Map<Object, Object>) map;
        Set<Object> orgKeys = orgMap.keySet();
        if (orgKeys != null) {
            for (Object orgKey : orgKeys) {
                // Entries whose key is not a String are skipped, as are null keys.
                if (!(orgKey instanceof String)) {
                    continue;
                }
                Object orgValue = orgMap.get(orgKey);
                // Entries whose value is not an Integer, including null, are skipped, so a bad
                // entry never replaces a default. Example: defaults {"A"=1} with option {"A"=5,
                // "B"="x"} give {"A"=5}.
                if (!(orgValue instanceof Integer)) {
                    continue;
                }
                hashMap.put((String) orgKey, (int) (Integer) orgValue);
            }
        }
        return hashMap;
    }

    /**
     * It acquires the option capacity key.
     *
     * @param options Option value(It is possible to be "null")
     * @return List of additional capacity key
     */
    @NonNull
    private static List<String> getOptinalDevicePreferenceKeys(
            @Nullable final Map<String, Object> options) {
        Object list = null;
        if (options != null) {
            list = options.get("optional_device_preference_key");
        }
        ArrayList<String> stringList = new ArrayList<>();
        // An absent or non-List option gives an empty list, never null.
        if (!(list instanceof List)) {
            return stringList;
        }
        // Non-String and null elements are dropped; order and duplicates are kept as given.
        for (Object object : (List<?>) list) {
            if (object instanceof String) {
                stringList.add((String) object);
            }
        }
        return stringList;
    }

    /**
     * It acquires prefix file path character string after listing.
     *
     * @param options Option value(It is possible to be "null")
     * @return Prefix file path character string
     */
    @NonNull
    private static String getPrefixDir(
            @Nullable final Map<String, Object> options) {
        Object pathPrefix = null;
        if (options != null) {
            pathPrefix = options.get("temporary_filepath_prefix");
        }
        // Only a String value is used, and an empty string is passed through as it is; any other
        // value gives the default prefix.
        if (pathPrefix instanceof String) {
            return (String) pathPrefix;
        }
        return "/oip";
    }

    /**
     * It acquires print preview quality taking precedence.
     *
     * @param options Option value(It is possible to be "null")
     * @return Priority print preview quality
     */
    private static float getPrintPreviewQualityType(
            @Nullable final Map<String, Object> options) {
        Object qualityObject = null;
        if (options != null) {
            qualityObject = options.get("print_preview_quality");
        }
        // Standard quality is used when the option is absent or of another type; the enum is
        // converted to its float form for the cache manager.
        CNMLPrintPreviewQualityType quality = CNMLPrintPreviewQualityType.STANDARD;
        if (qualityObject instanceof CNMLPrintPreviewQualityType) {
            quality = (CNMLPrintPreviewQualityType) qualityObject;
        }
        return quality.toFloat();
    }

    /**
     * It acquires a revision.
     *
     * @return revision
     */
    @NonNull
    public static String getRevision() {
        return REVISION;
    }

    /**
     * Collects the attribute of the SNMP community name.
     *
     * @return SNMP community name
     */
    @Nullable
    public static String getSnmpCommunityName() {
        return CNMLManager.getSnmpCommunityName();
    }

    /**
     * It collects the authentication algorithm attribute used by SNMPv3.
     *
     * @return Authentication algorithm attribute
     */
    @NonNull
    public static CNMLSnmpV3AuthAlgorithmType getSnmpV3AuthAlgorithm() {
        return CNMLManager.getSnmpV3AuthAlgorithm();
    }

    /**
     * It collects a password attribute in the authentication used by SNMPv3.
     *
     * @return Password attribute
     */
    @Nullable
    public static String getSnmpV3AuthPassword() {
        return CNMLManager.getSnmpV3AuthPassword();
    }

    /**
     * It collects the encryption algorithm attribute used by SNMPv3.
     *
     * @return Encryption algorithm attribute
     */
    @NonNull
    public static CNMLSnmpV3PrivAlgorithmType getSnmpV3PrivAlgorithm() {
        return CNMLManager.getSnmpV3PrivAlgorithm();
    }

    /**
     * It collects a password attribute in the encryption used by SNMPv3.
     *
     * @return The encryption password attribute
     */
    @Nullable
    public static String getSnmpV3PrivPassword() {
        return CNMLManager.getSnmpV3PrivPassword();
    }

    /**
     * It collects the security level attribute used by SNMPv3.
     *
     * @return Security level attribute
     */
    @NonNull
    public static CNMLSnmpV3SecurityLevelType getSnmpV3SecurityLevel() {
        return CNMLManager.getSnmpV3SecurityLevel();
    }

    /**
     * It collects the user name attribute used by SNMPv3.
     *
     * @return User name attribute
     */
    @Nullable
    public static String getSnmpV3UserName() {
        return CNMLManager.getSnmpV3UserName();
    }

    /**
     * It collects the SNMP version in use.
     *
     * @return  In use SNMP version
     */
    @NonNull
    public static CNMLSnmpVersionType getSnmpVersion() {
        return CNMLManager.getSnmpVersion();
    }

    /**
     * It acquires device information contained directory mode list.
     *
     * @param options Option value(It is possible to be "null")
     * @return device information contained directory mode list.
     */
    @NonNull
    private static List<Integer> getUseDirsKeys(
            @Nullable final Map<String, Object> options) {
        Object list = null;
        if (options != null) {
            list = options.get("use_dirs_key_list");
        }
        // Caller values come first in their given order, and the fixed defaults are appended after
        // them.
        ArrayList<Integer> intList = new ArrayList<>();
        if (list instanceof List) {
            // Non-Integer and null elements are dropped; duplicates supplied by the caller are
            // kept.
            for (Object object : (List<?>) list) {
                if (object instanceof Integer) {
                    intList.add((Integer) object);
                }
            }
        }
        // Defaults already in the list are not added again. Example: option [6, 9] gives [6, 9, 0,
        // 1, 2, 3, 4]; with no option the result is the full default list.
        for (int dirsKey : DEFAULT_USE_DIRS_KEYS) {
            if (!intList.contains(dirsKey)) {
                intList.add(dirsKey);
            }
        }
        return intList;
    }

    /**
     * It acquires a version (integernumerical value).
     *
     * @return The version of a library.
     */
    public static int getVersionInt() {
        // The integer version rises by one for each release, so callers can compare versions
        // numerically; the current version gives 28.
        return Version.getIntVersion(VERSION);
    }

    /**
     * It acquires a version (string).
     *
     * @return version of a SDK.
     */
    @NonNull
    public static String getVersionString() {
        // The string form uses dotted notation, for example "1.15.5" for the current version.
        return Version.getStrVersion(VERSION);
    }

    /**
     * It acquires the Interface name used when using the WifiDirect function.
     *
     * @return Interface name
     */
    @Nullable
    public static String getWifiDirectInterfaceName() {
        return CNMLManager.getWifiDirectInterfaceName();
    }

    /**
     * It collects the searched interface mode attribute of wireless LANs.
     *
     * @return Search interface mode attribute
     */
    @NonNull
    public static CNMLWifiFindInterfaceModeType getWifiFindInterfaceMode() {
        return CNMLManager.getWifiFindInterfaceMode();
    }

    /**
     * It collects the searched mode attribute of wireless LANs.
     *
     * @return Search mode attribute
     */
    @NonNull
    public static CNMLWifiFindModeType getWifiFindMode() {
        return CNMLManager.getWifiFindMode();
    }

    /**
     * It acquires the wireless LAN Interface name.
     *
     * @return Interface name
     */
    @NonNull
    public static String getWifiInterfaceName() {
        return CNMLManager.getWifiInterfaceName();
    }

    /**
     * Initialization includes a setup of an operating environment.
     *
     * @param context An Android application context
     */
    public static void initialize(
            @Nullable final Context context) {
        // Same as initializing with no options, so every option takes its default.
        initialize(context, null);
    }

    /**
     * It collects "ALL PRINTPROGRESSPREVIEW-SKIP" flag states.
     *
     * @return "ALL PRINTPROGRESSPREVIEW-SKIP" flag states
     */
    public static boolean isSkipAllPrintProgressPreview() {
        return CNMLManager.isSkipAllPrintProgressPreview();
    }

    /**
     * It collects whether print progress preview skipping is used.
     *
     * @param options Option value(It is possible to be "null")
     * @return Flag that displays whether print progress preview skipping is used
     */
    private static boolean isUseSkipusePrintProgressPreview(
            @Nullable final Map<String, Object> options) {
        Object useSkipPrintProgressPreview = null;
        if (options != null) {
            useSkipPrintProgressPreview = options.get("use_skip_print_progress_preview");
        }
        // Only a Boolean value is honoured; anything else turns preview skipping off.
        if (useSkipPrintProgressPreview instanceof Boolean) {
            return (Boolean) useSkipPrintProgressPreview;
        }
        return false;
    }

    /**
     * It switches on / off "ALL PRINTPROGRESSPREVIEW-SKIP" flag.
     *
     * @param isSkip
     *            An on / off flag (true: on, false: off)
     */
    public static void setSkipAllPrintProgressPreviewFlag(
            final boolean isSkip) {
        CNMLManager.setSkipAllPrintProgressPreviewFlag(isSkip);
    }

    /**
     * The SNMP community name is set up.
     *
     * @param snmpName SNMP community name
     * @return success/fail.
     */
    public static boolean setSnmpCommunityName(
            @Nullable final String snmpName) {
        return CNMLManager.setSnmpCommunityName(snmpName);
    }

    /**
     * Set up the algorithm of the authentication used by SNMPv3.
     *
     * @param algorithmType authentication algorithm
     */
    public static void setSnmpV3AuthAlgorithm(
            @NonNull final CNMLSnmpV3AuthAlgorithmType algorithmType) {
        CNMLManager.setSnmpV3AuthAlgorithm(algorithmType);
    }

    /**
     * Set up the authentication password used by SNMPv3.
     *
     * @param password A password
     */
    public static void setSnmpV3AuthPassword(
            @Nullable final String password) {
        CNMLManager.setSnmpV3AuthPassword(password);
    }

    /**
     * Set up the encryption algorithm used when authenticated by SNMPv3.
     *
     * @param algorithmType
     *             Encryption algorithm
     */
    public static void setSnmpV3PrivAlgorithm(
            @NonNull final CNMLSnmpV3PrivAlgorithmType algorithmType) {
        CNMLManager.setSnmpV3PrivAlgorithm(algorithmType);
    }

    /**
     * Set up the encryption user password used when authenticated by SNMPv3.
     *
     * @param password A password
     */
    public static void setSnmpV3PrivPassword(
            @Nullable final String password) {
        CNMLManager.setSnmpV3PrivPassword(password);
    }

    /**
     * Set up the security level used when authenticated by SNMPv3.
     *
     * @param securityLevelType security level
     */
    public static void setSnmpV3SecurityLevel(
            @NonNull final CNMLSnmpV3SecurityLevelType securityLevelType) {
        CNMLManager.setSnmpV3SecurityLevel(securityLevelType);
    }

    /**
     * Set up the user name used when authenticated by SNMPv3.
     *
     * @param userName A user name
     */
    public static void setSnmpV3UserName(
            @Nullable final String userName) {
        CNMLManager.setSnmpV3UserName(userName);
    }

    /**
     * Set up SNMP version.
     *
     * @param snmpVersionType
     *            SNMP version
     */
    public static void setSnmpVersion(
            @NonNull final CNMLSnmpVersionType snmpVersionType) {
        CNMLManager.setSnmpVersion(snmpVersionType);
    }

    /**
     * It sets up an Interface name when a WifiDirect function is used.
     *
     * @param interfaceName Interface name in use
     */
    public static void setWifiDirectInterfaceName(
            @Nullable final String interfaceName) {
        CNMLManager.setWifiDirectInterfaceName(interfaceName);
    }

    /**
     * It sets up the searched interface mode of wireless LANs.
     *
     * @param mode
     *            The specified search interface mode
     */
    public static void setWifiFindInterfaceMode(
            @NonNull final CNMLWifiFindInterfaceModeType mode) {
        CNMLManager.setWifiFindInterfaceMode(mode);
    }

    /**
     * It sets up the searched mode of wireless LANs.
     *
     * @param mode Specified search mode
     */
    public static void setWifiFindMode(
            @NonNull final CNMLWifiFindModeType mode) {
        CNMLManager.setWifiFindMode(mode);
    }

    /**
     * It sets up the wireless LAN Interface name.
     *
     * @param interfaceName Interface name to be used
     */
    public static void setWifiInterfaceName(
            @Nullable final String interfaceName) {
        CNMLManager.setWifiInterfaceName(interfaceName);
    }

    /**
     * Reads a data file.
     *
     * @param context An Android application context
     */
    public static void setupDeviceInformationFiles(
            @Nullable final Context context) {
        // A null context makes this a no-op, with no data files read.
        if (context == null) {
            return;
        }
        CNMLACmnAssetsFileUtil.initializeDataFiles(context, true);
    }

    /**
     * Cancels the initialization processing performed by initialize().
     */
    public static void terminate() {
        // Each shutdown step has its own try block, so a failure in one, even an Error, is only
        // logged and the remaining steps still run.
        try {
            CNMLPrinter.terminate();
        } catch (Throwable t) {
            CNMLACmnLog.out(t);
        }

        try {
            CNMLDeviceWifiFinder.terminate();
        } catch (Throwable t) {
            CNMLACmnLog.out(t);
        }

        try {
            CNMLDeviceManager.terminate();
        } catch (Throwable t) {
            CNMLACmnLog.out(t);
        }

        try {
            CNMLPrintDevicePreferenceAdditionalUpdate.terminate();
        } catch (Throwable t) {
            CNMLACmnLog.out(t);
        }

        // The manager is shut down last, after every component that was initialized after it.
        try {
            CNMLManager.terminate();
        } catch (Throwable t) {
            CNMLACmnLog.out(t);
        }
    }

    /**
     * Initialization includes a setup of an operating environment.
     *
     * @param context An Android application context
     * @param options Option value(It is possible to be "null")
     */
    public static void initialize(
            @Nullable final Context context,
            @Nullable final Map<String, Object> options) {

        String version = getVersionString();
        String revision = getRevision();
        String nativeInfo = CNMLUtil.getNativeInfo();
        // The version banner is logged before the context check, so it is written even when a null
        // context makes initialization stop early.
        CNMLACmnLog.outStaticInfo(0,
                CNMLPrintLibrary.class, "initialize",
                "initialize Android OpalLib : Version " + version + ", Revision " +
                        revision + ", " + nativeInfo);

        // A null context leaves every component uninitialized; only the banner above has been
        // logged.
        if (context == null) {
            return;
        }
        // The manager is set up first and receives the merged operation key map, before any path,
        // preview or device component is configured.
        CNMLManager.initialize(
                context, getOperationKeyInitMap(options));
        // The prefix is stored before the path utility initializes, so the directories it prepares
        // use the caller's prefix or the default.
        CNMLPathUtil.setPrefixDir(getPrefixDir(options));
        // The data path is passed to the native side only when path initialization reports
        // success; on failure native code is left without it.
        if (CNMLPathUtil.initialize(context, getUseDirsKeys(options))) {
            CNMLUtil.setDataPathToNative();
        }
        CNMLPrintImageCacheManager.setPrintPreviewQuality(
                getPrintPreviewQualityType(options));
        CNMLPrintOperation.setUseSkipusePrintProgressPreview(
                isUseSkipusePrintProgressPreview(options));
        CNMLPrintDevicePreferenceAdditionalUpdate.initialize(context);

        // One factory instance is shared by the device manager and the Wi-Fi finder, so both build
        // devices the same way.
        CNMLDeviceFactoryInterface deviceFactory = getDeviceFactory(options);
        CNMLDeviceUpdateKeyInterface updateKey = getDeviceUpdateKey(options);
        List<String> optionalPrefKeys = getOptinalDevicePreferenceKeys(options);
        CNMLDeviceFilterInterface filter = getDeviceFilter(options);
        // The device manager receives the caller's extra preference keys; an absent or invalid
        // option gives an empty list, not null.
        CNMLDeviceManager.initialize(context, deviceFactory, optionalPrefKeys);
        CNMLDeviceWifiFinder.initialize(deviceFactory, updateKey);
        // The filter is set on the finder instance only after the finder has been initialized with
        // the factory and update key.
        CNMLDeviceWifiFinder.getInstance().setDeviceFilter(filter);
    }

    /**
     * Version-related information.
     */
    public enum Version {
        /** 1.0.0 */
        V1_0_0("1.0.0", 1),

        /** 1.0.1 */
        V1_0_1("1.0.1", 2),

        /** 1.1.0 */
        V1_1_0("1.1.0", 3),

        /** 1.1.1 */
        V1_1_1("1.1.1", 4),

        /** 1.1.2 */
        V1_1_2("1.1.2", 5),

        /** 1.2.0 */
        V1_2_0("1.2.0", 6),

        /** 1.3.0 */
        V1_3_0("1.3.0", 7),

        /** 1.3.1 */
        V1_3_1("1.3.1", 8),

        /** 1.4.0 */
        V1_4_0("1.4.0", 9),

        /** 1.4.1 */
        V1_4_1("1.4.1", 10),

        /** 1.5.0 */
        V1_5_0("1.5.0", 11),

        /** 1.6.0 */
        V1_6_0("1.6.0", 12),

        /** 1.7.0 */
        V1_7_0("1.7.0", 13),

        /** 1.8.0 */
        V1_8_0("1.8.0", 14),

        /** 1.8.1 */
        V1_8_1("1.8.1", 15),

        /** 1.9.0 */
        V1_9_0("1.9.0", 16),

        /** 1.9.1 */
        V1_9_1("1.9.1", 17),

        /** 1.10.0 */
        V1_10_0("1.10.0", 18),

        /** 1.11.0 */
        V1_11_0("1.11.0", 19),

        /** 1.12.0 */
        V1_12_0("1.12.0", 20),

        /** 1.13.0 */
        V1_13_0("1.13.0", 21),

        /** 1.14.0 */
        V1_14_0("1.14.0", 22),

        /** 1.15.0 */
        V1_15_0("1.15.0", 23),

        /** 1.15.1 */
        V1_15_1("1.15.1", 24),

        /** 1.15.2 */
        V1_15_2("1.15.2", 25),

        /** 1.15.3 */
        V1_15_3("1.15.3", 26),

        /** 1.15.4 */
        V1_15_4("1.15.4", 27),

        /** 1.15.5 */
        V1_15_5("1.15.5", 28);

        /** Version string */
        @NonNull
        private final String  mStrVersion;

        /** Version int */
        private final int     mIntVersion;

        /**
         * Each constant pairs a dotted version string with a sequence number that increases by one
         * per entry.
         */
        private Version(
                @NonNull final String strVersion,
                final int intVersion) {
            mStrVersion = strVersion;
            mIntVersion = intVersion;
        }

        /**
         * This gives the int version
         *
         * @param baseVersion
         *            Target version
         * @return Version int
         */
        public static int getIntVersion(final Version baseVersion) {
            // A null argument throws NullPointerException.
            return baseVersion.toIntVersion();
        }

        /**
         * This gives the string version
         *
         * @param baseVersion
         *            Target version
         * @return Version string
         */
        public static String getStrVersion(final Version baseVersion) {
            // A null argument throws NullPointerException.
            return baseVersion.toStrVersion();
        }

        /**
         * This gives the int version
         *
         * @return version int
         */
        private int toIntVersion() {
            return mIntVersion;
        }

        /**
         * This gives the string version
         *
         * @return version string
         */
        @NonNull
        private String toStrVersion() {
            return mStrVersion;
        }
    }
}
