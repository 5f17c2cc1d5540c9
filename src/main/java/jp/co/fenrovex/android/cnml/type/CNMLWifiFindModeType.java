package jp.co.fenrovex.android.cnml.type;

/**
 * 無線LANの探索モード(ビットフラグ).
 */
public enum CNMLWifiFindModeType {
    IPV4(1), IPV6(2), ALL(3);

    private final int mFlag;

    CNMLWifiFindModeType(int flag) {
        this.mFlag = flag;
    }

    public int getFlag() {
        return this.mFlag;
    }
}
