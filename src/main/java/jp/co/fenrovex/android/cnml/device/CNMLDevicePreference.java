/*
 * Stores device field maps in a private SharedPreferences file as flat string entries. Each key
 * joins a prefix, a four-digit slot number and a field name; one int holds the default device's
 * index. initialize must run first to open the file and set the field names. Until then, and after
 * terminate, reads return an empty list, null or -1 and writes do nothing. getMapList and
 * setMapList treat slots as a run from 0000 that ends at the first slot with no "Address" entry.
 * setMap writes or removes each known field under one prefix, and getMap reads them back.
 */
package jp.co.fenrovex.android.cnml.device;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class CNMLDevicePreference {

    @NonNull
    private static final String NAME = "CNMLDevice";
    @Nullable
    private static SharedPreferences pref = null;
    /**
     * Built-in field names saved for every device; initialize puts them ahead of any extra keys.
     */
    @NonNull
    private static final List<String> DEFAULT_KEYS = new ArrayList<>();

    /**
     * Prefix of the older single default-device map, read only by getOpalV20xDefaultDeviceMap.
     */
    @Deprecated
    @NonNull
    private static final String PREF_KEY_DEFAULT_DEVICE = "DefaultDevice";
    @NonNull
    private static final String DEFAULT_DEVICE_INDEX = "DefaultDeviceIndex";
    /**
     * Stored when there is no default, and returned when no index has been stored.
     */
    static final int DEFAULT_DEVICE_INDEX_NULL = -1;

    /**
     * Field names in effect, set by initialize and cleared by terminate. Only entries under these
     * names are read, written or removed.
     */
    @NonNull
    private static final List<String> mPreferenceKeys = new ArrayList<>();
    /**
     * Slot number format: 0 becomes "0000" and 12 becomes "0012"; from 10000 on the number has
     * five digits.
     */
    @NonNull
    private static final DecimalFormat FORMAT = new DecimalFormat("0000");

    static {
        DEFAULT_KEYS.add("Address");
        DEFAULT_KEYS.add("MACAddress");
        DEFAULT_KEYS.add("ModelName");
        DEFAULT_KEYS.add("CanPdInfoProductName");
        DEFAULT_KEYS.add("DeviceName");
        DEFAULT_KEYS.add("IPAddress");
        DEFAULT_KEYS.add("IPv6Address");
        DEFAULT_KEYS.add("FunctionType");
        DEFAULT_KEYS.add("PrintFeedDirection");
        DEFAULT_KEYS.add("PrintSupportType");
        DEFAULT_KEYS.add("BDLSupportType");
        DEFAULT_KEYS.add("BDLImageSupportType");
        DEFAULT_KEYS.add("BDLJPEGSupportType");
        DEFAULT_KEYS.add("PDFDirectSupportType");
        DEFAULT_KEYS.add("IsOEM");
        DEFAULT_KEYS.add("UsePDFDirectPrintType");
        DEFAULT_KEYS.add("IsEFI");
        DEFAULT_KEYS.add("IsIVEC");
        DEFAULT_KEYS.add("IsAnyplacePrint");
        DEFAULT_KEYS.add("IsColor");
        DEFAULT_KEYS.add("PrintPort");
        DEFAULT_KEYS.add("MFPStatusCode");
        DEFAULT_KEYS.add("LocalizationCharacterSet");
        DEFAULT_KEYS.add("WebDAVScanSupportType");
        DEFAULT_KEYS.add("WSDScanSupportType");
        DEFAULT_KEYS.add("LPRQueueName");
        DEFAULT_KEYS.add("CustomName");
        DEFAULT_KEYS.add("DocumentFeederSupportType");
        DEFAULT_KEYS.add("MeapCMSAppletStatusKey");
        DEFAULT_KEYS.add("MeapAppletType");
        DEFAULT_KEYS.add("UseByteCountType");
        DEFAULT_KEYS.add("ScanSupportType");
        DEFAULT_KEYS.add("Engine");
        DEFAULT_KEYS.add("FirmMainName");
        DEFAULT_KEYS.add("FirmMainVersion");
        DEFAULT_KEYS.add("FirmControllerPlatformName");
        DEFAULT_KEYS.add("FirmControllerPlatformVersion");
        DEFAULT_KEYS.add("UserAuthenticationSupportType");
        DEFAULT_KEYS.add("DeviceType");
        DEFAULT_KEYS.add("PlatformId");
        DEFAULT_KEYS.add("PlatformIdVersion");
        DEFAULT_KEYS.add("Language");
        DEFAULT_KEYS.add("Country");
        DEFAULT_KEYS.add("IsSSEServiceSupported");
        DEFAULT_KEYS.add("DeviceNumber");
        DEFAULT_KEYS.add("DefaultLanguage");
        DEFAULT_KEYS.add("ReverseOrderSupportType");
    }

    private CNMLDevicePreference() {
        super();
    }

    /**
     * Returns -1 when the file is not open or the index was never stored.
     */
    public static int getDefaultDeviceIndex() {
        int index = DEFAULT_DEVICE_INDEX_NULL;
        final SharedPreferences prefs = pref;
        if (prefs == null) {
            return index;
        }
        return prefs.contains(DEFAULT_DEVICE_INDEX) ?
                prefs.getInt(DEFAULT_DEVICE_INDEX, DEFAULT_DEVICE_INDEX_NULL) : index;
    }

    /**
     * Collects the non-empty value stored under key plus each known field name. Returns null when
     * the key or file is missing or no field has a value, so callers must allow for null.
     */
    @Nullable
    private static HashMap<String, String> getMap(@Nullable final String key) {

        final SharedPreferences preferences = pref;
        if ((key == null) || (preferences == null)) {
            return null;
        }

        HashMap<String, String> map = null;
        for (final String prefKey : getPreferenceKeys()) {
            final String parameterKey = key + prefKey;
            if (preferences.contains(parameterKey)) {
                final String parameter = preferences.getString(parameterKey, null);
                if ((parameter != null) && (0 < parameter.length())) {
                    if (map == null) {
                        map = new HashMap<>();
                    }
                    map.put(prefKey, parameter);
                }
            }
        }
        return map;
    }

    @NonNull
    public static List<HashMap<String, String>> getMapList(@Nullable final String key) {

        final List<HashMap<String, String>> list = new ArrayList<>();

        final SharedPreferences preferences = pref;
        if ((key == null) || (preferences == null)) {
            return list;
        }

        String baseKey;
        // Stops at the first slot without an Address entry, so a gap ends the list even if later
        // slots exist. A slot whose Address is stored but every field is empty adds a null map.
        for (int counter = 0; ; counter++) {
            baseKey = new StringBuilder(key).append(FORMAT.format(counter)).toString();
            if (!preferences.contains(baseKey + "Address")) {
                break;
            }
            list.add(getMap(baseKey));
        }

        return list;
    }

    /**
     * Returns the older default map once: after a non-null read, every known field under that
     * prefix is removed.
     */
    @Deprecated
    @Nullable
    public static HashMap<String, String> getOpalV20xDefaultDeviceMap() {
        final HashMap<String, String> map = getMap(PREF_KEY_DEFAULT_DEVICE);
        if (map != null) {
            setMap(PREF_KEY_DEFAULT_DEVICE, null);
        }
        return map;
    }

    /**
     * Returns a copy, so loops over it are not affected by a later initialize or terminate.
     */
    @NonNull
    private static List<String> getPreferenceKeys() {
        return new ArrayList<>(mPreferenceKeys);
    }

    /**
     * Each call with a context resets the field names to the built-ins plus keys; the file is
     * opened only the first time. A null context changes nothing.
     */
    public static void initialize(@Nullable final Context context, @Nullable final List<String> keys) {
        if (context == null) {
            return;
        }
        synchronized (mPreferenceKeys) {
            mPreferenceKeys.clear();
            mPreferenceKeys.addAll(DEFAULT_KEYS);
            if (keys != null && keys.size() > 0) {
                mPreferenceKeys.addAll(keys);
            }
        }
        if (pref == null) {
            pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * Commits synchronously and returns the commit result, or false when the file is not open.
     */
    public static boolean setDefaultDeviceIndex(final int index) {
        final SharedPreferences prefs = pref;
        if (prefs == null) {
            return false;
        }
        final SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) {
            return false;
        }
        editor.putInt(DEFAULT_DEVICE_INDEX, index);
        return editor.commit();
    }

    /**
     * A field that is absent or null in map is removed, so a null or empty map deletes every known
     * field under key. That includes Address, which ends that slot for getMapList. Fields outside
     * the known names are neither written nor removed.
     */
    private static boolean setMap(
            @NonNull final String key, @Nullable HashMap<String, String> map
    ) {
        final SharedPreferences preferences = pref;
        if (preferences == null) {
            return false;
        }

        final SharedPreferences.Editor editor = preferences.edit();
        if (editor == null) {
            return false;
        }
        if (map == null) {
            map = new HashMap<>(0);
        }

        String parameterKey;
        for (final String key2 : getPreferenceKeys()) {
            parameterKey = key + key2;
            final String data = map.get(key2);
            if (!map.containsKey(key2) || (data == null)) {
                editor.remove(parameterKey);

            } else {
                editor.putString(parameterKey, map.get(key2));
            }
        }
        return editor.commit();
    }

    /**
     * Writes each device's map into slots 0000 onward, then clears any slots left over past the
     * end of the list.
     */
    public static void setMapList(@Nullable final String key, @Nullable final List<CNMLDevice> list) {

        final SharedPreferences preferences = pref;
        if ((key == null) || (list == null) || (preferences == null)) {
            return;
        }

        String baseKey;
        final int len = list.size();
        for (int counter = 0; counter < len; counter++) {
            baseKey = new StringBuilder(key).append(FORMAT.format(counter)).toString();
            setMap(baseKey, list.get(counter).getMap());
        }

        // Clear stale entries stored beyond the current list
        for (int counter = len; ; counter++) {
            baseKey = new StringBuilder(key).append(FORMAT.format(counter)).toString();
            // With three slots stored and two devices given, slot 0002 is cleared and the scan
            // stops at 0003.
            if (preferences.contains(baseKey + "Address")) {
                setMap(baseKey, new HashMap<>(0));
            } else {
                break;
            }
        }
    }

    /**
     * After this, reads return an empty list, null or -1 and writes do nothing until initialize
     * runs again.
     */
    public static void terminate() {
        pref = null;
        synchronized (mPreferenceKeys) {
            mPreferenceKeys.clear();
        }
    }
}
