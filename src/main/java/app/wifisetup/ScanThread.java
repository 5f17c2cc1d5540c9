package app.wifisetup;

/**
 * Runs {@link WifiHelper#toggleWifi()} on a background thread with lowered priority.
 */
public final class ScanThread extends Thread {
    public final WifiHelper scanner;

    public ScanThread(WifiHelper scanner) {
        this.scanner = scanner;
    }

    @Override // java.lang.Thread
    public final void run() {
        // Background priority, because toggling Wi-Fi can block for a while.
        android.os.Process.setThreadPriority(10);
        this.scanner.toggleWifi();
    }
}
