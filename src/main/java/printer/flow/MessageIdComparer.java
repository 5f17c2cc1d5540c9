/*
 * Treats two DeviceStatus values as equal when their toStatusString texts match, with small
 * helpers for hashing and building strings.
 */
package printer.flow;

import app.print.model.DeviceStatus;

public final class MessageIdComparer implements io.reactivex.functions.BiPredicate {
    /**
     * Example: value 3, multiplier 31, flag true gives (1231 + 3) * 31 = 38254.
     */
    public static int hashCombine(int value, int multiplier, boolean flag) {
        return (Boolean.hashCode(flag) + value) * multiplier;
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder().append(text);
    }

    @Override
    public boolean test(Object a, Object b) {
        DeviceStatus oldDevice = (DeviceStatus) a;
        DeviceStatus newDevice = (DeviceStatus) b;
        return oldDevice.toStatusString().equals(newDevice.toStatusString());
    }
}
