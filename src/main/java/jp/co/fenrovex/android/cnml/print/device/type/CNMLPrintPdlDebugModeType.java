package jp.co.fenrovex.android.cnml.print.device.type;

/**
 * PDLデバッグモード.
 */
public enum CNMLPrintPdlDebugModeType {
    OFF(0);

    private final int mValue;

    CNMLPrintPdlDebugModeType(final int value) {
        this.mValue = value;
    }

    public int getValue() {
        return this.mValue;
    }
}
