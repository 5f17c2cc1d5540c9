package textcheck;

/**
 * 文字切れチェック機能の設定
 */
public class TextViewChecker {
    /** 文字切れチェック有効設定（text_check_enable） */
    public static volatile boolean enabled = false;
}
