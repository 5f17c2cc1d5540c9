package app;

/**
 * NFCタッチ待ち受け状態の管理
 */
public final class NfcStandbyManager {
    public static final NfcStandbyManager INSTANCE = new NfcStandbyManager();

    /** 待ち受け状態（-1:停止中、0:待ち受け中） */
    public static int standbyState = -1;

    private NfcStandbyManager() {
    }

    /** 待ち受けを開始する */
    public void startStandby() {
        standbyState = 0;
    }

    /** 待ち受けを停止する */
    public void stopStandby() {
        standbyState = -1;
    }
}
