/*
 * Static checks for setup input: validateSetupParams picks the key rule from the application auth
 * bit mask and returns 0 or a negative code, and isPrinterSsid tests an SSID for a fixed marker
 * text. WPA and WEP key formats are judged by native functions, and only their results 0 and 1 are
 * accepted.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.command.setup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * セットアップ拡張コマンドライブラリ
 */
public class SetupUtil {

    /**
     * 認証方式に応じた暗号鍵の入力チェック
     *
     * @param auth      アプリケーションの暗号認証方式(ビットフラグ)
     * @param password  暗号鍵
     * @return 入力チェック結果 0:正常、-1:WPA暗号鍵不正、-2:WEP暗号鍵不正、-3:WPA3(SAE)暗号鍵不正
     */
    public static int validateSetupParams(
            int auth,
            @Nullable String password) {

        int result = 0;
        // WPA3かつWPA2との混在モードの場合は true
        boolean isWpa3Mixed;
        // Bit 0x400 together with 0x200 is checked as WPA below, while 0x400 alone needs the SAE
        // rule; e.g. 5120 (0x1400) takes the SAE path and 1856 (0x740) the WPA path.
        if ((auth & 0x400) > 0) {
            if ((auth & 0x200) > 0) {
                // 混在モードの場合はWPA形式でチェックする
                isWpa3Mixed = true;
            } else {
                // WPA3(SAE)の暗号鍵は1～127文字の印字可能ASCII文字
                if (password == null) {
                    return -3;
                }
                // Length must be 1 to 127 and every character in 0x20 to 0x7E, so an empty key or
                // a 128-character key gives -3.
                if (password.length() < 1 || password.length() > 127 || !password.matches("^[\\u0020-\\u007E]+$")) {
                    return -3;
                }
                isWpa3Mixed = false;
            }
        } else {
            isWpa3Mixed = false;
        }
        // WPA系以外の場合
        if ((auth & 0x20) <= 0 &&
                (auth & 0x40) <= 0 &&
                (auth & 0x200) <= 0 &&
                !isWpa3Mixed) {
            // With no WPA bits only bit 0x10 needs a key check, so auth 2 or 4 passes with 0 for
            // any password, including null. A pure SAE auth such as 5120 also lands here and
            // returns 0 after its SAE check.
            if ((auth & 0x10) > 0) {
                // 暗号鍵が未指定の場合、入力チェックエラー(-2)
                if (password == null) {
                    return -2;
                }
                // WEP暗号鍵の形式をチェックして不正値の場合は入力チェックエラー(-2)
                int chkResult = getWepPasswordFormat(password);
                if (chkResult != 0 && chkResult != 1) {
                    result = -2;
                }
            }
            return result;
        }

        // WPA系の場合、暗号鍵が未指定または不正値なら入力チェックエラー(-1)
        if (password == null) {
            return -1;
        }
        int chkResult = getWpaPasswordFormat(password);
        return chkResult != 0 && chkResult != 1 ? -1 : result;
    }

    /**
     * AP選択画面における、プリンターSSID判定（プリンターレスセットアップ対応チェック用）
     *
     * @param ssid SSID
     * @return true：プリンターSSIDあり、false：プリンターSSIDなし
     */
    public static boolean isPrinterSsid(@Nullable String ssid) {
        // A null SSID is never a printer SSID; otherwise any SSID containing the marker text
        // anywhere matches.
        if (ssid != null && ssid.contains("Canon_ij_")) {
            // プリンターSSIDあり
            return true;
        }
        // プリンターSSIDなし
        return false;
    }

    /**
     * WPA暗号鍵形式取得
     *
     * @param password 暗号鍵
     * @return 暗号鍵形式
     */
    public static native int getWpaPasswordFormat(@NonNull final String password);

    /**
     * WEP暗号鍵形式取得
     *
     * @param password 暗号鍵
     * @return 暗号鍵形式
     */
    public static native int getWepPasswordFormat(@NonNull final String password);
}
