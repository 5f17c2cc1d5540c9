/*
 * Queries a printer through the native mprint library for its printer info. On success it also
 * asks for the user authentication support type and, for two model families, the reverse order
 * support type, collecting the results that map to known values into a string map for a receiver.
 * The inputs come from a keyed map given to the constructor. run reads and casts them, calls the
 * native queries in order and hands the receiver the map, which may be empty. The result code is
 * that of the printer info query alone, or 1 when the query was not made.
 */
package jp.co.fenrovex.android.cnml.print.device.operation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

import jp.co.fenrovex.android.cnml.common.operation.CNMLOperation;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.type.CNMLDeviceReverseOrderSupportType;
import jp.co.fenrovex.android.cnml.device.type.CNMLDeviceUserAuthenticationSupportType;
import jp.co.fenrovex.android.cnml.print.device.key.CNMLPrintDeviceOptionParamsKey;
import jp.co.fenrovex.android.cnml.print.device.key.CNMLPrintDeviceStaticModelKey;
import jp.co.fenrovex.android.cnml.type.CNMLAddressFamily;

/**
 * Operation for updating the device options for printing.
 */
public class CNMLPrintUpdateDeviceOptionOperation extends CNMLOperation {

    /**
     * This callback interface of CNMLPrintUpdateDeviceOptionOperation.
     */
    public interface ReceiverInterface {
        /**
         * ReceiverInterface#updateDeviceOptionOperationFinishNotify
         *
         * @param operation CNMLPrintUpdateDeviceOptionOperation
         * @param deviceOptions device option
         * @param result result (0: success)
         */
        void updateDeviceOptionOperationFinishNotify(@NonNull CNMLPrintUpdateDeviceOptionOperation operation,
                                                     @NonNull HashMap<String, String> deviceOptions,
                                                     int result);
    }

    static {
        // Runs when the class is first initialized, so the native methods declared below can be
        // resolved.
        System.loadLibrary("mprint");
    }

    /**
     * Information which should be retrieved
     */
    @Nullable
    private final HashMap<CNMLPrintDeviceOptionParamsKey, Object> mInfo;

    /**
     * Class of the callback for notification.
     */
    @Nullable
    private ReceiverInterface mReceiver = null;

    /**
     * Constructor.
     *
     * @param info Information which should be searched.
     */
    public CNMLPrintUpdateDeviceOptionOperation(@Nullable final HashMap<CNMLPrintDeviceOptionParamsKey, Object> info) {
        mInfo = info;
    }

    /**
     * This function is setting the class of the callback for notification.
     *
     * @param receiver ReceiverInterface
     */
    public void setReceiver(@Nullable final ReceiverInterface receiver) {
        mReceiver = receiver;
    }

    @Override
    public void run() {
        final HashMap<CNMLPrintDeviceOptionParamsKey, Object> cnmlPrintDeviceOptionParamsKeyObjectHashMap = mInfo;
        // Created up front so the receiver gets a non-null map even when inputs are missing or a
        // query fails.
        final HashMap<String, String> deviceOptions = new HashMap<>();
        int result = 1;

        if (cnmlPrintDeviceOptionParamsKeyObjectHashMap != null) {
            String ipAddress = null;
            String queName = null;
            String familyName = null;
            Integer language = null;
            // The UNSPECIFIED default lasts only until the map read. A map without an
            // ADDRESS_FAMILY entry yields null, which skips every query.
            CNMLAddressFamily addressFamily = CNMLAddressFamily.UNSPECIFIED;

            // A value of the wrong type throws on its cast. The catch then nulls language, so the
            // check below skips the queries.
            try {
                // Get device info
                ipAddress = (String) cnmlPrintDeviceOptionParamsKeyObjectHashMap
                        .get(CNMLPrintDeviceOptionParamsKey.ADDRESS);
                queName = (String) cnmlPrintDeviceOptionParamsKeyObjectHashMap
                        .get(CNMLPrintDeviceOptionParamsKey.CUPS_QUEUE_NAME);
                familyName = (String) cnmlPrintDeviceOptionParamsKeyObjectHashMap
                        .get(CNMLPrintDeviceOptionParamsKey.FAMILY_NAME);
                language = (Integer) cnmlPrintDeviceOptionParamsKeyObjectHashMap
                        .get(CNMLPrintDeviceOptionParamsKey.LANGUAGE_CODE);
                addressFamily = (CNMLAddressFamily) cnmlPrintDeviceOptionParamsKeyObjectHashMap
                        .get(CNMLPrintDeviceOptionParamsKey.ADDRESS_FAMILY);
            } catch (Exception e) {
                // Any failure skips the query.
                language = null;
                CNMLACmnLog.out(e);
            }

            // All five inputs are required, and none has a fallback.
            if (ipAddress != null
                    && queName != null
                    && familyName != null
                    && language != null
                    && addressFamily != null) {
                // Only this call sets result, and the option lookups that follow never change it,
                // so a run can report 0 with an empty map.
                result = nativeCnopGetPrinterInfo(ipAddress, queName, familyName, language);

                if (result == 0) {
                    // Get User Authentication Support Type
                    int userAuthenticationSupportTypeNum = nativeCnopGetUserAuthenticationSupportType(
                            ipAddress, 100, addressFamily.getNativeValue(), familyName);
                    // The raw native code is added only when fineIntValue accepts it and toValue
                    // maps it to a non-null string. Otherwise the key is left out of the map
                    // instead of being set to a default. The query uses a timeout of 100.
                    if (CNMLDeviceUserAuthenticationSupportType.fineIntValue(userAuthenticationSupportTypeNum)) {
                        String userAuthenticationSupportType = CNMLDeviceUserAuthenticationSupportType
                                .toValue(userAuthenticationSupportTypeNum);
                        if (userAuthenticationSupportType != null) {
                            deviceOptions.put("UserAuthenticationSupportType",
                                    userAuthenticationSupportType);
                        }
                    }

                    // Get Reverse Order Support Type for
                    // Vector NCAIJ and Vector NCAIJ A4
                    if (familyName.contains(CNMLPrintDeviceStaticModelKey.VECTOR_NCAIJ.get()) ||
                            familyName.contains(CNMLPrintDeviceStaticModelKey.VECTOR_NCAIJ_A4.get())) {
                        // Reached only when familyName contains the string of either model key,
                        // since contains matches substrings. Other families never get a
                        // ReverseOrderSupportType entry. The same timeout and native address
                        // family are used as in the previous query.
                        int reverseOrderSupportTypeNum = nativeCnopGetReverseOrderSupportType(
                                ipAddress, 100, addressFamily.getNativeValue(), familyName);
                        if (CNMLDeviceReverseOrderSupportType.fineIntValue(reverseOrderSupportTypeNum)) {
                            String reverseOrderSupportType = CNMLDeviceReverseOrderSupportType
                                    .toValue(reverseOrderSupportTypeNum);
                            if (reverseOrderSupportType != null) {
                                deviceOptions.put("ReverseOrderSupportType",
                                        reverseOrderSupportType);
                            }
                        }
                    }
                }
            }
        }

        // The receiver is called at the end with the map and result reached, including result 1
        // with an empty map when the input map is null.
        if (mReceiver != null) {
            mReceiver.updateDeviceOptionOperationFinishNotify(this, deviceOptions, result);
        }
    }

    /**
     * @param ipAddress ipAddress
     * @param queName queName
     * @param familyName familyName
     * @param lang lang code
     * @return error code
     */
    public static native int nativeCnopGetPrinterInfo(String ipAddress, String queName, String familyName, int lang);

    /**
     * @param ipAddress ipAddress
     * @param timeout timeout
     * @param addressFamily address family
     * @param familyName family name
     * @return return
     */
    private static native int nativeCnopGetUserAuthenticationSupportType(final String ipAddress,
                                                                         final long timeout,
                                                                         final long addressFamily,
                                                                         final String familyName);

    /**
     * @param ipAddress ipAddress
     * @param timeout timeout
     * @param addressFamily address family
     * @param familyName family name
     * @return result
     */
    private static native int nativeCnopGetReverseOrderSupportType(final String ipAddress,
                                                                   final long timeout,
                                                                   final long addressFamily,
                                                                   final String familyName);
}
