package jp.co.fenrovex.android.cnml.print.device.type.print;

/**
 * 印刷通知の種別.
 */
public final class CNMLPrintNotifyType {
    private CNMLPrintNotifyType() {
    }

    /**
     * Returns 0 when the value of a notice of type msgType (4 status change, 5 error, 6 finish)
     * is a normal one, 1 when it tells of an error.
     *
     * @param msgType notice type
     * @param value notified value
     * @return result type
     */
    public static int getResultType(final int msgType, final int value) {
        switch (msgType) {
            case 4:
                // 0, 1 and 10 are printing, 2 waiting, 3 preparing; the rest are printer errors.
                return (value >= 0 && value <= 3) || value == 10 ? 0 : 1;
            case 5:
                return value == 1 || value == 2 ? 1 : 0;
            case 6:
                // 0 finished, 1 cancelled
                return value == 0 || value == 1 ? 0 : 1;
            default:
                return 0;
        }
    }
}
