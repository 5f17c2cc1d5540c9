package app;

/**
 * 業務機モジュール（MainActivity）の起動状態
 */
public final class AppStatus {
    /** MainActivityが前面にあるか */
    public static boolean activityResumed = false;
    /** MainActivityが生存しているか */
    public static boolean mainActivityAlive = false;
    /** 横向きで起動されたか（タブレット以外） */
    public static boolean startedInLandscape = false;
    /** 文字切れチェック機能を使うか */
    public static boolean textCheckEnabled = false;
    /** 再生成時に引き継ぐ状態 */
    public static Object restoredState = null;
    /** 他アプリからの印刷で起動された時の情報 */
    public static Object launchInfo = null;

    private AppStatus() {
    }

    /**
     * 起動情報を初期化する
     */
    public static void reset() {
        launchInfo = null;
    }
}
