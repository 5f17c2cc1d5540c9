package wifi;

/**
 * Wi-Fi状態の監視先（WifiMonitor.listener に登録される画面）
 */
public interface WifiStateListener {
}
