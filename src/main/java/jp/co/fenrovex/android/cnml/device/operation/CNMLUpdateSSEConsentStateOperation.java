/*
 * Pushes one consent-state value to a device in a single run. The constructor captures the
 * address, address family, SNMP settings, admin flag and target state. run() checks that the
 * device can be reached, wakes it, hands everything to a native setter, then reads the native
 * last-result code and maps it to 0, 1 or 2. A receiver must be set through setReceiver before
 * run() starts if the caller wants the mapped result. A cancel seen right after wake-up ends run()
 * with no notification at all.
 */
package jp.co.fenrovex.android.cnml.device.operation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.fenrovex.android.cnml.common.CNMLNetwork;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperation;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLSnmpSettingInfo;
import jp.co.fenrovex.android.cnml.device.type.CNMLDeviceSSEConsentState;
import jp.co.fenrovex.android.cnml.type.CNMLAddressFamily;

public class CNMLUpdateSSEConsentStateOperation extends CNMLOperation
{
    /**
     * Gets the mapped outcome: 0 for success, 2 when the native code equals the
     * authentication-error constant, and 1 for anything else, including an unreachable device or a
     * thrown error.
     */
    public interface ReceiverInterface
    {
        void updateSSEConsentStateOperationOperationFinishNotify(@NonNull final CNMLUpdateSSEConsentStateOperation operation , final int updateResult);
    }

    /**
     * The native last-result code that convertResultFromUpdateSSEResult maps to 2; it is the only
     * nonzero code with an outcome of its own.
     */
    private final int UpdateResult_SimpleCPCAResultAuthenticationError;

    @Nullable
    private final String mAddress;
    private final boolean mIsAvailableCPCAAdmin;
    @NonNull
    private final CNMLSnmpSettingInfo mSnmpSettingInfo;
    @NonNull
    private final CNMLAddressFamily mAddressFamily;
    @NonNull
    private final CNMLDeviceSSEConsentState mSSEConsentState;

    /**
     * Left mutable so a receiver can be attached after construction; while it is null, run()
     * finishes without telling anyone.
     */
    @Nullable
    private ReceiverInterface mReceiver;

    public CNMLUpdateSSEConsentStateOperation( @Nullable final String address, final boolean isAvailableCPCAAdmin,
                                            @NonNull final CNMLAddressFamily addressFamily, @NonNull final CNMLSnmpSettingInfo snmpSettingInfo,
                                            @NonNull final CNMLDeviceSSEConsentState sseConsentState)
    {
        super();

        this.UpdateResult_SimpleCPCAResultAuthenticationError = 17379593;

        this.mReceiver = null;

        this.mAddress = address;
        this.mIsAvailableCPCAAdmin = isAvailableCPCAAdmin;
        this.mSnmpSettingInfo = snmpSettingInfo;
        this.mAddressFamily = addressFamily;
        this.mSSEConsentState = sseConsentState;
    }

    /**
     * 0:成功、2:認証エラー、1:その他の失敗 に変換する.
     */
    private int convertResultFromUpdateSSEResult(final int result)
    {
        // Example: 0 gives 0, the authentication-error constant gives 2, and any other code, such
        // as 5 or -1, gives 1.
        final int ret;
        if (result == 0)
        {
            ret = 0;
        }
        else if (result == UpdateResult_SimpleCPCAResultAuthenticationError)
        {
            ret = 2;
        }
        else
        {
            ret = 1;
        }
        return ret;
    }

    @Override
    public void run()
    {
        // updateResultを初期化
        int updateResult = 1;
        @NonNull
        final CNMLDeviceSSEConsentState sseConsentState = this.mSSEConsentState;

        final String address = this.mAddress;
        final boolean isAvailableCPCAAdmin = this.mIsAvailableCPCAAdmin;
        // The failure value 1 is the starting point, so the receiver gets 1 when canCheckDevice is
        // false or when a Throwable escapes before the last-result read.
        try
        {
            // When this check fails, no native call is made and run() goes straight to the
            // notification with 1.
            if (CNMLNetwork.canCheckDevice(address) == true) {
                //スリープ解除
                CNMLNetwork.deviceWakeUp(address, mAddressFamily);
                // Checked after the wake-up so that a cancel issued while waking skips the native
                // update; this return also skips the receiver call.
                if (isCanceled() == true) {
                    return;
                }
                // Request type 100 is passed as given. The setter's own return value is not read;
                // the outcome comes only from the separate last-result call below.
                nativeCnmlSetSSEConsentStateInfo(
                        mAddress,
                        100,
                        this.mSnmpSettingInfo.getSnmpCommunityName(),
                        this.mAddressFamily.getNativeValue(),
                        this.mSnmpSettingInfo.getSnmpVersion().getNativeValue(),
                        this.mSnmpSettingInfo.getSnmpV3UserName(),
                        this.mSnmpSettingInfo.getSnmpV3SecurityLevel().getNativeValue(),
                        this.mSnmpSettingInfo.getSnmpV3AuthAlgorithm().getNativeValue(),
                        this.mSnmpSettingInfo.getSnmpV3AuthPassword(),
                        this.mSnmpSettingInfo.getSnmpV3PrivAlgorithm().getNativeValue(),
                        this.mSnmpSettingInfo.getSnmpV3PrivPassword(),
                        isAvailableCPCAAdmin,
                        sseConsentState.getNativeValue());
                // Must come after the setter, because it reports the result of the most recent
                // native set call.
                final int cmnlResponse = nativeCnmlSetSSEConsentStateLastResult();
                updateResult = convertResultFromUpdateSSEResult(cmnlResponse);
            }
        }
        catch(final Throwable exc)
        {
            // Any Throwable, including a native link error, is logged and swallowed, so execution
            // still reaches the receiver notification.
            CNMLACmnLog.out(exc);
        }
        // Read once into a local, so the reference tested for null is the same one that is
        // invoked.
        final ReceiverInterface receiver = this.mReceiver;
        if (null != receiver)
        {
            receiver.updateSSEConsentStateOperationOperationFinishNotify(this,updateResult);
        }
    }

    public void setReceiver(@Nullable final ReceiverInterface receiver)
    {
        this.mReceiver = receiver;
    }

    private static native int nativeCnmlSetSSEConsentStateInfo(final String address, final long requestType, final String snmpCommunityName, final long addressFamily,
                                                               final long snmpVersion, final String snmpV3UserName, final long snmpV3SecurityLevel, final long snmpV3AuthAlgorithm, final String snmpV3AuthPassword,
                                                               final long snmpV3PrivAlgorithm, final String snmpV3PrivPassword, final boolean isAvailableCPCAAdmin, final long sseConsentState);

    private static native int nativeCnmlSetSSEConsentStateLastResult();

    static {
        // Runs when the class is first initialized, so the native library is loaded before either
        // native method here can be called.
        System.loadLibrary("mprint");
    }
}
