package j8;

import textcheck.TextViewChecker;

/**
 * アプリ全体の状態
 */
public class AppContextHolder {
    /**
     * 画面の文字切れチェックを行う状態か
     * @return チェックする場合true
     */
    public static boolean isReady() {
        return TextViewChecker.enabled;
    }
}
