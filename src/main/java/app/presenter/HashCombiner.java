/*
 * Offers static helpers for combining a hash and building a string, and as a Function2 wraps a
 * device status response in a DeviceStatusHolder.
 */
package app.presenter;

import app.print.model.DeviceStatusHolder;

import functional.Function2;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponseDevice;

public final class HashCombiner implements Function2 {
    public static int combineHash(long value, int base, int multiplier) {
        // Example: value 1, base 17 and multiplier 31 give 31 * (17 + 1) = 558. Int arithmetic
        // wraps on overflow.
        return (multiplier * (base + Long.hashCode(value)));
    }
    public static String appendChar(char suffix, String prefix, String middle) {
        return new StringBuilder(prefix).append(middle).append(suffix).toString();
    }

    @Override
    public Object apply(Object t) {
        return new DeviceStatusHolder((CLSSStatusResponseDevice) t);
    }
}
