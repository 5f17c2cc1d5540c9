/*
 * Enumerates the consent states with native codes 0 to 3. fromNativeValue scans the constants in
 * declaration order and returns the one whose code matches. A code such as 7 or -1 falls back to
 * UNKNOWN, so the method never returns null. getNativeValue supplies the code that the update
 * operation passes to the native setter.
 */
package jp.co.fenrovex.android.cnml.device.type;

import androidx.annotation.NonNull;

/**
 * 同意状態
 */
public enum  CNMLDeviceSSEConsentState
{
    UNKNOWN(0), NOT_SET(1), AGREE(2), NOT_AGREE(3);

    private final long mNativeValue;

    CNMLDeviceSSEConsentState(long nativeValue) {
        this.mNativeValue = nativeValue;
    }

    @NonNull
    public static CNMLDeviceSSEConsentState fromNativeValue(final long nativeValue) {
        CNMLDeviceSSEConsentState ret = UNKNOWN;
        for (CNMLDeviceSSEConsentState state : CNMLDeviceSSEConsentState.values()) {
            if (state.mNativeValue == nativeValue) {
                ret = state;
                break;
            }
        }
        return ret;
    }
    public long getNativeValue() {
        return this.mNativeValue;
    }
}
