/*
 * Asks the device, through the native mprint library, whether a user name and password are
 * accepted for a given address, print queue, family name and language. The result, 0 for success
 * and 1 otherwise, goes to a receiver. The caller passes the parameters as a keyed map and sets a
 * receiver, then run reads and casts the map entries, calls the native check and notifies the
 * receiver.
 */
package jp.co.fenrovex.android.cnml.print.device.operation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

import jp.co.fenrovex.android.cnml.common.operation.CNMLOperation;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.print.device.key.CNMLPrintCheckUserAuthenticationInfoParamsKey;

/**
* Check user authentication information.
*/
public class CNMLPrintCheckUserAuthenticationInfoOperation extends CNMLOperation {
   
    static {
        System.loadLibrary("mprint");
    }
    
    /**
     * Information which should be checked
     */
    @Nullable
    private final HashMap<CNMLPrintCheckUserAuthenticationInfoParamsKey, Object> mInfo;

    /**
     * Class of the callback for notification.
     */
    @Nullable
    private ReceiverInterface mReceiver = null;
    
    /**
     * Constructor.
     *
     * @param info Information which should be checked.
     */
    public CNMLPrintCheckUserAuthenticationInfoOperation(@Nullable final HashMap<CNMLPrintCheckUserAuthenticationInfoParamsKey, Object> info) {
        mInfo = info;
    }
    
    /**
     * This function is setting the class of the callback for notification.
     */
    public void setReceiver(@Nullable final ReceiverInterface receiver) {
        mReceiver = receiver;
    }
    
    @Override
    public void run() {
        // Stays 1 for a null map, a missing required entry, a failed read or a false from the
        // native check.
        int result = 1;
        if (mInfo != null) {
            String ipAddress = null;
            String queName = null;
            String familyName = null;
            Integer language = null;
            String userName = null;
            String password = null;
            
            // Each value is cast to its expected type, so an entry of the wrong type throws here
            // and is caught below.
            try {
                ipAddress = (String) mInfo.get(CNMLPrintCheckUserAuthenticationInfoParamsKey.ADDRESS);
                queName = (String) mInfo.get(CNMLPrintCheckUserAuthenticationInfoParamsKey.CUPS_QUEUE_NAME);
                familyName = (String) mInfo.get(CNMLPrintCheckUserAuthenticationInfoParamsKey.FAMILY_NAME);
                language = (Integer) mInfo.get(CNMLPrintCheckUserAuthenticationInfoParamsKey.LANGUAGE_CODE);
                userName = (String) mInfo.get(CNMLPrintCheckUserAuthenticationInfoParamsKey.USER_NAME);
                password = (String) mInfo.get(CNMLPrintCheckUserAuthenticationInfoParamsKey.PASSWORD);
            } catch (Throwable e) {
                // Any failure makes the check fail.
                userName = null;
                CNMLACmnLog.out(e);
            }

            // The password is the only optional entry, and a missing one is sent as an empty
            // string. A missing address, queue, family name, language or user name skips the
            // native call, which the && chain evaluates last.
            if (ipAddress != null &&
                    queName != null &&
                    familyName != null &&
                    language != null &&
                    userName != null &&
                    nativeCnopCNMLCPrintCheckUserAuthenticationInfo(ipAddress, queName, familyName, userName, password != null ? password : "", language)) {
                result = 0;
            }
        }
        // The receiver gets the callback even when mInfo is null or the check was skipped.
        if (mReceiver != null) {
            mReceiver.checkUserAuthenticationInfoOperationFinishNotify(this, result);
        }
    }
    
    // native functions
    private static native boolean nativeCnopCNMLCPrintCheckUserAuthenticationInfo(final String ipAddress, final String queName, final String familyName, final String userName, final String password, final int language);
    
    /**
     * This is callback interface of CNMLPrintCheckUserAuthenticationInfoOperation.
     */
    public interface ReceiverInterface {
        /**
         * ReceiverInterface#checkUserAuthenticationInfoOperationFinishNotify
         *
         * @param operation CNMLPrintCheckUserAuthenticationInfoOperation
         * @param result the result (0: success)
         */
        void checkUserAuthenticationInfoOperationFinishNotify(@NonNull CNMLPrintCheckUserAuthenticationInfoOperation operation, int result);
    }

}
