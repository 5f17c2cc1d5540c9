/*
 * Reads the stored login details, and the guest-login flag decides what each getter returns.
 */
package settings;

import androidx.annotation.Nullable;

/**
 * ユーザー情報取得(読み出し)クラスです。
 */
public final class UserInfo {
    /*
     * Public Method
     */
    /**
     * ドメイン名を取得します。
     * ゲストログイン設定時、またはユーザー名としてドメイン名を使用しない設定の場合はnullを返します。
     *
     * @return ドメイン名
     */
    public static @Nullable String getDomainName() {
        // Both flags must match exactly, so an absent flag counts as neither guest nor domain use
        // and the method returns null.
        if (("0".equals(PrefStore.prefs.getString("UserInfoGuestLogin", null)))
                && ("1".equals(PrefStore.prefs.getString("UserInfoUseDomainNameWhenLogin", null)))) {
           return PrefStore.prefs.getString("UserInfoDomainName", null);
        } else {
            return null;
        }
    }

    /**
     * ユーザー名を取得します。
     * ゲストログイン設定時は"-----"を返します。
     *
     * @return ユーザー名
     */
    public static @Nullable String getUserName() {
        // A missing guest flag is treated as non-guest, so the stored user name is returned.
        if ("1".equals(PrefStore.prefs.getString("UserInfoGuestLogin", null))) {
            return "-----";
        }

        return PrefStore.prefs.getString("UserInfoUserName", null);
    }

    /**
     * パスワードを取得します。
     * ゲストログイン設定時はnullを返します。
     *
     * @return パスワード
     */
    public static @Nullable String getPassword() {
        // Unlike in getUserName, a missing guest flag gives null here. The constructor fills in
        // any missing defaults before the password is read and decrypted.
        if ("0".equals(PrefStore.prefs.getString("UserInfoGuestLogin", null))) {
            // 初期値の設定を行う
            new SecurePrefs();
            return SecurePrefs.getString("UserInfoPassword");
        }

        return null;
    }
}
