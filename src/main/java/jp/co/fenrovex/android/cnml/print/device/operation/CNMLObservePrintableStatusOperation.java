/*
 * Polls a network printer's printable status over SNMP through the native mprint library and
 * reports each reading to a receiver. The constructor fixes the address, an optional MAC address
 * to match, the polling interval, the repeat mode, the address family and the SNMP settings. run
 * checks that the address can be reached and wakes the device. In each pass it opens a native
 * handle, optionally verifies the MAC address, reads the status and closes the handle. Status and
 * finish callbacks both go through mReceiver under the instance monitor, which setReceiver also
 * takes, and cancellation is read from the inherited cancel flag between passes.
 */
package jp.co.fenrovex.android.cnml.print.device.operation;

import android.Manifest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import jp.co.fenrovex.android.cnml.common.CNMLNetwork;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperation;
import jp.co.fenrovex.android.cnml.device.CNMLSnmpSettingInfo;
import jp.co.fenrovex.android.cnml.type.CNMLAddressFamily;

/**
 * CNMLObservePrintableStatusOperation
 */
public class CNMLObservePrintableStatusOperation extends CNMLOperation {
    
    static {
        // Runs when the class is first initialized, so the native methods declared below can be
        // resolved before any instance runs.
        System.loadLibrary("mprint");
    }
    
    /** IP Address */
    @Nullable
    private final String        mAddress;
    /** MAC Address */
    @Nullable
    private final String        mMacAddress;
    /** Polling interval */
    private final long          mPollingInterval;
    /** polling repeat flag */
    private final boolean       mRepeatFlag;
    /** Address family */
    @NonNull
    private final CNMLAddressFamily mAddressFamily;
    /**
     * The setting information of SNMP
     */
    @NonNull
    private final CNMLSnmpSettingInfo mSnmpSettingInfo;
    /** Class of the callback for notification. */
    @Nullable
    private ReceiverInterface mReceiver;
    
    /**
     * This is callback interface of CNMLObservePrintableStatusOperation.
     */
    public interface ReceiverInterface {
        /**
         * ReceiverInterface#observePrintableStatusNotify
         * @param operation CNMLObservePrintableStatusOperation
         * @param printableStatus printing status of a device.
         * @param lastResult normal:0, otherwise an error code.
         */
        void observePrintableStatusNotify(@NonNull final CNMLObservePrintableStatusOperation operation,
                                          final int printableStatus,
                                          final int lastResult);
        /**
         * ReceiverInterface#observePrintableStatusFinishNotify
         * @param operation CNMLObservePrintableStatusOperation
         * @param printableStatus printing status of a device.
         * @param lastResult normal:0, otherwise an error code.
         */
        void observePrintableStatusFinishNotify(@NonNull final CNMLObservePrintableStatusOperation operation,
                                                final int printableStatus,
                                                final int lastResult);
    }
    
    /**
     * Class constructor.
     *
     * @param address ip address.
     * @param macAddress MAC address
     * @param pollingInterval Monitoring interval m sec
     * @param repeatFlag Polling flag
     * @param addressFamily Address family
     * @param snmpSettingInfo The setting information of SNMP
     */
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    public CNMLObservePrintableStatusOperation(@Nullable final String address,
                                               @Nullable final String macAddress,
                                               final long pollingInterval,
                                               final boolean repeatFlag,
                                               @NonNull final CNMLAddressFamily addressFamily,
                                               @NonNull final CNMLSnmpSettingInfo snmpSettingInfo) {
        // Only stores the arguments, and no network work happens until run. The SNMP settings
        // object is read again on every polling pass through its getters.
        mAddress = address;
        mMacAddress = macAddress;
        // Used directly as the Thread.sleep duration in milliseconds between passes when
        // repeating. A negative value makes sleep throw, which run turns into a finish callback
        // followed by the rethrown exception.
        mPollingInterval = pollingInterval;
        mRepeatFlag = repeatFlag;
        mAddressFamily = addressFamily;
        mSnmpSettingInfo = snmpSettingInfo;
    }
    
    /**
     * Sends observePrintableStatusNotify for each successful reading or for an unreachable
     * address, then one observePrintableStatusFinishNotify at the end. A finish callback is also
     * sent before a caught throwable is rethrown.
     */
    @Override
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    public void run() {
        Object observePrintableStatusHandle = null;
        // 9 is reported whenever no reading has succeeded yet, as for an unreachable address or a
        // MAC mismatch on the first pass. A failure on a later pass reports the last successful
        // reading instead.
        long printableStatus = 9L;
        int lastResult = 0;
        // Result passed to the finish notification, and whether the handle is closed before it.
        int finishResult = 1;
        boolean closeHandle = true;
        try {
            // An address that cannot be checked gets one status callback with status 9 and result
            // 1, then a finish callback with the same values, without a wake-up or any SNMP
            // request.
            if (!CNMLNetwork.canCheckDevice(mAddress)) {
                lastResult = 1;
                synchronized (CNMLObservePrintableStatusOperation.this) {
                    if (mReceiver != null) {
                        mReceiver.observePrintableStatusNotify(this,
                                                               (int) printableStatus,
                                                               lastResult);
                    }
                }
                finishResult = lastResult;
            } else {
                // The device is woken before the first open. A cancel seen right after this
                // finishes with result 0, because lastResult is still 0 here.
                CNMLNetwork.deviceWakeUp(mAddress, mAddressFamily);
                if (isCanceled()) {
                    // Cancel notification.
                    finishResult = lastResult;
                } else {
                    for (;;) {
                        // Passes after the first arrive here only after a successful, repeating
                        // read, so a cancel set during the sleep, including one set by an
                        // interrupt, ends the loop here with result 0.
                        if (isCanceled() || lastResult != 0) {
                            finishResult = lastResult;
                            break;
                        }
                        // A fresh handle is opened on every pass with a timeout of 100 and the
                        // current SNMP settings converted to native values. On success it is
                        // closed within the same pass once the status has been read.
                        observePrintableStatusHandle = nativeCnmlObservePrintableStatusOpen(mAddress,
                                                                                            100L,
                                                                                            mSnmpSettingInfo.getSnmpCommunityName(),
                                                                                            mAddressFamily.getNativeValue(),
                                                                                            mSnmpSettingInfo.getSnmpVersion().getNativeValue(),
                                                                                            mSnmpSettingInfo.getSnmpV3UserName(),
                                                                                            mSnmpSettingInfo.getSnmpV3SecurityLevel().getNativeValue(),
                                                                                            mSnmpSettingInfo.getSnmpV3AuthAlgorithm().getNativeValue(),
                                                                                            mSnmpSettingInfo.getSnmpV3AuthPassword(),
                                                                                            mSnmpSettingInfo.getSnmpV3PrivAlgorithm().getNativeValue(),
                                                                                            mSnmpSettingInfo.getSnmpV3PrivPassword());
                        // Each native call is followed by a last-result read, and each step goes
                        // on only while that result is 0.
                        lastResult = nativeCnmlObservePrintableStatusGetLastResult();
                        
                        if (lastResult == 0) {
                            // A null mMacAddress skips the identity check, so any device answering
                            // at the address is accepted.
                            if (mMacAddress != null) {
                                final String macAddress =
                                    nativeCnmlObservePrintableStatusGetMacAddress(observePrintableStatusHandle);
                                lastResult = nativeCnmlObservePrintableStatusGetLastResult();
                                // For example, if the device reports a MAC address other than the
                                // expected one, the loop ends with finishResult still 1. The
                                // handle stays non-null and is closed after the loop.
                                if (macAddress == null || !macAddress.equals(mMacAddress) || lastResult != 0) {
                                    // A different or unknown device: finish with result 1.
                                    break;
                                }
                            }
                            
                            printableStatus =
                                nativeCnmlObservePrintableStatusGetPrintableStatus(observePrintableStatusHandle);
                            lastResult = nativeCnmlObservePrintableStatusGetLastResult();
                            if (lastResult == 0) {
                                // The handle is closed and nulled before the callback and the
                                // sleep, so no native handle is held across them, and the close
                                // after the loop does not close it again.
                                if (observePrintableStatusHandle != null) {
                                    nativeCnmlObservePrintableStatusClose(observePrintableStatusHandle);
                                    observePrintableStatusHandle = null;
                                }
                                
                                // With repeat off, reading status 3 once gives
                                // observePrintableStatusNotify with (3, 0), followed by the finish
                                // callback with (3, 0).
                                synchronized (CNMLObservePrintableStatusOperation.this) {
                                    if (mReceiver != null) {
                                        mReceiver.observePrintableStatusNotify(this,
                                                                               (int) printableStatus,
                                                                               lastResult);
                                    }
                                }
                                if (mRepeatFlag) {
                                    try {
                                        // The sleep does not hold the monitor, so setReceiver can
                                        // change or clear the receiver between passes.
                                        Thread.sleep(mPollingInterval);
                                    } catch (InterruptedException e) {
                                        // An interrupted wait cancels the polling.
                                        setCancelFlagTrue();
                                    }
                                } else {
                                    finishResult = lastResult;
                                    break;
                                }
                            } else {
                                // A failed status read leaves the handle open for the close after
                                // the loop. The reported status is the previous pass's reading, or
                                // 9 if there was none.
                                finishResult = lastResult;
                                break;
                            }
                        } else {
                            // The handle of a failed open is not closed.
                            closeHandle = false;
                            finishResult = lastResult;
                            break;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // The handle is closed if it is still open, and the finish callback gets lastResult
            // rather than finishResult before the throwable propagates to the caller of run.
            if (observePrintableStatusHandle != null) {
                nativeCnmlObservePrintableStatusClose(observePrintableStatusHandle);
            }
            synchronized (CNMLObservePrintableStatusOperation.this) {
                if (mReceiver != null) {
                    mReceiver.observePrintableStatusFinishNotify(this, (int) printableStatus, lastResult);
                }
            }
            throw e;
        }
        
        // closeHandle is false only after a failed open. Every other exit has either nulled the
        // handle already or left it open for this close.
        if (closeHandle && observePrintableStatusHandle != null) {
            nativeCnmlObservePrintableStatusClose(observePrintableStatusHandle);
        }
        synchronized (CNMLObservePrintableStatusOperation.this) {
            if (mReceiver != null) {
                mReceiver.observePrintableStatusFinishNotify(this, (int) printableStatus, finishResult);
            }
        }
    }
    
    /**
     * The configuration method of ReceiverInterface.
     *
     * @param receiver ReceiverInterface. @see ReceiverInterface
     */
    public void setReceiver(@Nullable final ReceiverInterface receiver) {
        // Takes the same monitor as every callback in run, so a receiver swap waits for any
        // callback in progress, and a cleared receiver gets no later callback.
        synchronized (CNMLObservePrintableStatusOperation.this) {
            mReceiver = receiver;
        }
    }
    
    // native functions.
    @Nullable
    private static native Object nativeCnmlObservePrintableStatusOpen(final String ipAddress,
                                                                      final long timeout,
                                                                      final String community,
                                                                      final long addressFamily,
                                                                      final long snmpVersion,
                                                                      final String userName,
                                                                      final long securityLevel,
                                                                      final long authProtocol,
                                                                      final String authPassword,
                                                                      final long privProtocol,
                                                                      final String privPassword);
    private static native void nativeCnmlObservePrintableStatusClose(final Object mObservePrintableStatusHandle);
    private static native long nativeCnmlObservePrintableStatusGetPrintableStatus(final Object observePrintableHandle);
    @Nullable
    private static native String nativeCnmlObservePrintableStatusGetMacAddress(final Object observePrintableHandle);
    /**
     * Takes no handle, and run reads it right after each native call and before the next one, so
     * it is matched to that call.
     */
    private static native int nativeCnmlObservePrintableStatusGetLastResult();
}
