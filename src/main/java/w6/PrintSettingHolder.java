package w6;

import androidx.annotation.Nullable;

import java.util.HashMap;

import jp.co.fenrovex.android.cnml.print.device.CNMLPrinter;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintSetting;

/**
 * 印刷先と印刷設定を保持する。
 */
public final class PrintSettingHolder {
    /** 印刷先 */
    @Nullable
    public static CNMLPrinter printTarget;
    /** 印刷設定 */
    @Nullable
    public static CNMLPrintSetting printSetting;
    /** 設定値のキャッシュ */
    public static final HashMap<String, String> settingCache = new HashMap<>();
    /** 初期化済みか */
    public static boolean initialized;
    /** 印刷するPDFのパスワード */
    @Nullable
    public static String pdfPassword;

    private PrintSettingHolder() {
    }
}
