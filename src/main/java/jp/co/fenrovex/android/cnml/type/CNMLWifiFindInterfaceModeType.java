package jp.co.fenrovex.android.cnml.type;

/**
 * 無線LANの探索インターフェースモード(ビットフラグ).
 */
public enum CNMLWifiFindInterfaceModeType {
    WIFI(1), WIFI_DIRECT(2);

    private final int mFlag;

    CNMLWifiFindInterfaceModeType(int flag) {
        this.mFlag = flag;
    }

    public int getFlag() {
        return this.mFlag;
    }
}
