package textcheck;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

/**
 * 文字切れチェック機能の設定（設定ファイル textCheckConfig.ini の "[設定項目]=[設定値]" 行、";" 以下はコメント）
 */
public class TextViewChecker {
    /** 文字切れチェック有効設定（text_check_enable） */
    public static volatile boolean enabled = false;
    /** 結果のログ出力設定（output_result_log） */
    public static boolean resultLogEnabled = false;
    /** チェックしたTextViewの出力設定（output_checked_textview） */
    public static boolean rectLogEnabled = false;
    /** 省略チェック有効設定（check_ellipsis_enable） */
    public static boolean ellipsisCheckEnabled = false;
    /** 結果出力形式（output_result_format：csv / txt） */
    public static String resultFormat = "csv";
    /** 結果出力ファイルの終了時削除設定（terminate_remove_result_file） */
    public static boolean removeResultFileOnTerminate = false;

    /** 結果出力ファイルのパス */
    public static String resultFilePath = null;
    /** チェックしたTextViewの出力ファイルのパス */
    public static String rectListFilePath = null;
    /** 結果出力ファイル名の日時形式 */
    public static final SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
    /** 文字列リソース名ごとの照合用正規表現 */
    public static final HashMap<String, String> patterns = new HashMap<>();

    /**
     * 設定ファイルの1行を読み込む
     */
    public static void parseConfigLine(String line) {
        if (line == null) {
            return;
        }
        int comment = line.indexOf(';');
        String body = comment >= 0 ? line.substring(0, comment) : line;
        int eq = body.indexOf('=');
        if (eq <= 0) {
            return;
        }
        String key = body.substring(0, eq).trim();
        String value = body.substring(eq + 1).trim();
        boolean on = "1".equals(value);
        switch (key) {
            case "text_check_enable": enabled = on; break;
            case "output_result_log": resultLogEnabled = on; break;
            case "output_checked_textview": rectLogEnabled = on; break;
            case "output_result_format": resultFormat = value; break;
            case "terminate_remove_result_file": removeResultFileOnTerminate = on; break;
            case "check_ellipsis_enable": ellipsisCheckEnabled = on; break;
            default: break;
        }
    }

    /** 設定ファイルのコメント行を作る */
    public static String toComment(String text) {
        return ";" + text;
    }

    public static boolean isCsvFormat() {
        return "csv".equals(resultFormat);
    }

    public static boolean isTxtFormat() {
        return "txt".equals(resultFormat);
    }

    /** 円記号（バックスラッシュ）を正規表現用にエスケープする。capacityは作業バッファの初期容量 */
    public static String replaceChars(int capacity, String text) {
        StringBuilder builder = new StringBuilder(capacity);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                builder.append('\\');
            }
            builder.append(c);
        }
        return builder.toString();
    }

    /** 照合用に文字列をNFC正規化する */
    public static String normalize(String text) {
        return java.text.Normalizer.normalize(text, java.text.Normalizer.Form.NFC);
    }
}
