package android.support.v4.media;

/**
 * String joins shared by the callers; as a Function it takes a device status read to its status.
 */
public final class DeviceStatusMapper implements io.reactivex.functions.Function<Object, Object> {
    public DeviceStatusMapper() {
    }

    @Override
    public Object apply(Object result) {
        return ((jp.co.fenrovex.bsd.ad.sdk.extension.printer.PrinterStatusFetcher.DeviceStatusResult) result).deviceStatus;
    }

    /** The text, then the number, then the suffix. */
    public static String concat(String text, String suffix, int value) {
        return text + value + suffix;
    }
}
