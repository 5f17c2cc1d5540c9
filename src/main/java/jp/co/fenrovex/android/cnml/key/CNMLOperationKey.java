/*
 * Collects the string names of device and print operations, plus a table that gives some of those
 * names a default integer. The table is built once in a static block, and callers only ever
 * receive a new HashMap copy of it. They can therefore change their copy without affecting the
 * shared table or what later callers receive.
 */
package jp.co.fenrovex.android.cnml.key;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public final class CNMLOperationKey {

    @NonNull
    public static final String DEVICE_UPDATE = "DeviceUpdate";

    @NonNull
    public static final String DEVICE_ADDITIONAL_UPDATE = "DeviceAdditionalUpdate";

    @NonNull
    public static final String IMAGE = "Image";

    @NonNull
    public static final String PRINT = "Print";

    @NonNull
    public static final String PREVIEW_IMAGE = "PreviewImage";

    @NonNull
    public static final String PRINT_IMAGE = "PrintImage";

    @NonNull
    public static final String FIND_MANAGER = "FindManager";

    @NonNull
    public static final String FIND = "Find";

    @NonNull
    public static final String DEVICE_REVERSE_NAME = "DeviceReverseName";

    @NonNull
    public static final String DEVICE_TRACKING = "DeviceTracking";

    @NonNull
    public static final String DEVICE_OBSERVE = "DeviceObserve";

    @NonNull
    public static final String EXIST_DNS = "ExistDNS";

    @NonNull
    public static final String GET_ASYNC_INPUT_TRAY_MEDIA_INFO = "GetAsyncInputTrayMediaInfo";

    @NonNull
    public static final String PRINTABLE_STATUS = "PrintableStatus";

    @NonNull
    public static final String UPDATE_SSE_CONSENT_STATE = "UpdateSSEConsentState";

    @NonNull
    public static final String CHECK_SSE_CONSENT_STATE = "CheckSSEConsentState";

    @NonNull
    public static final String CHECK_USER_AUTHENTICATION_INFO_OPTION
                                    = "CheckUserAuthenticationInfoOption";

    /**
     * Only six of the keys have entries: FIND maps to 0 and the other five map to 5. Looking up
     * any other key in the returned map gives null.
     */
    @NonNull
    private static final HashMap<String, Integer> DEFAULT_OPERATION_KEY_INIT_MAP;

    static {
        DEFAULT_OPERATION_KEY_INIT_MAP = new HashMap<>();

        DEFAULT_OPERATION_KEY_INIT_MAP.put(IMAGE, 5);
        DEFAULT_OPERATION_KEY_INIT_MAP.put(FIND, 0);
        DEFAULT_OPERATION_KEY_INIT_MAP.put(DEVICE_UPDATE, 5);
        DEFAULT_OPERATION_KEY_INIT_MAP.put(DEVICE_REVERSE_NAME, 5);
        DEFAULT_OPERATION_KEY_INIT_MAP.put(DEVICE_OBSERVE, 5);
        DEFAULT_OPERATION_KEY_INIT_MAP.put(PRINTABLE_STATUS, 5);
    }

    private CNMLOperationKey() {
    }

    /**
     * Each call builds a new HashMap from the static table, so changes a caller makes stay out of
     * the shared defaults and out of other callers' maps.
     */
    @NonNull
    public static Map<String, Integer> getDefualtOperationKeyInitMap() {
        return new HashMap<>(DEFAULT_OPERATION_KEY_INIT_MAP);
    }
}
