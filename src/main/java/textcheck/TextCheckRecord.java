package textcheck;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 文字切れチェック結果の1件
 */
public class TextCheckRecord {
    /** 結果の日時形式 */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
}
