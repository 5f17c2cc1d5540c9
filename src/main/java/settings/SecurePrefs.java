/*
 * Keeps user settings in the shared preferences held by PrefStore, encrypting the password key
 * when it is written and decrypting it when it is read. Building an instance opens the store if
 * none is set yet, sets a default SNMP community name, and writes a default for each setting that
 * has no value yet. getString and putSecureString both ask isEncryptedKey whether to apply
 * CryptoUtil. All other keys are stored as plain strings.
 */
package settings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import app.crypto2.CryptoUtil;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.print.CNMLPrintLibrary;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

/**
 * 暗号化設定情報取得(書き込み・読み出し)クラスです。
 */
public final class SecurePrefs {
    /*
     * Constructor/Destructor
     */
    /**
     * コンストラクタ
     */
    public SecurePrefs() {
        // applicationContextを設定
        Context context = MyApplication.getAppContext();

        // インスタンスが初期化されていない場合はインスタンスが無いのでインスタンス化
        if (PrefStore.prefs == null) {
            // This must happen before any getString call below, because getString reads
            // PrefStore.prefs without a null check. Once it is set, later instances reuse the same
            // store.
            PrefStore.prefs = context.getSharedPreferences("Opal", Context.MODE_PRIVATE);
        }

        // デフォルトでパブリックコミュニティ名を設定します
        if (CNMLJCmnUtil.isEmpty(CNMLPrintLibrary.getSnmpCommunityName())) {
            CNMLPrintLibrary.setSnmpCommunityName("public");
        }

        // ゲストログイン機能を有効にするか（初期値：無効）
        if (getString("UserInfoGuestLogin") == null) {
            // A default guarded by a null check is written only when the key has never been
            // stored, so any stored value, even an empty one, is kept.
            putSecureString("UserInfoGuestLogin", "0");
        }

        // ユーザー名（初期値は空欄）
        if (CNMLJCmnUtil.isEmpty(getString("UserInfoUserName"))) {
            putSecureString("UserInfoUserName", "");
        }

        // パスワード（初期値は空欄）
        if (CNMLJCmnUtil.isEmpty(getString("UserInfoPassword"))) {
            // The check reads through getString, so the stored password is decrypted first.
            // putSecureString then encrypts the empty default before it is saved.
            putSecureString("UserInfoPassword", "");
        }

        // ドメイン名（初期値は空欄）
        if (CNMLJCmnUtil.isEmpty(getString("UserInfoDomainName"))) {
            putSecureString("UserInfoDomainName", "");
        }

        // 印刷時に使用するユーザー名（初期値は1）
        if (getString("UserInfoNameUsedWhenPrinting") == null) {
            putSecureString("UserInfoNameUsedWhenPrinting", "1");
        }

        // ドメイン名をユーザー名として使用する（初期値は1）
        if (getString("UserInfoUseDomainNameWhenLogin") == null) {
            putSecureString("UserInfoUseDomainNameWhenLogin", "1");
        }

        // 選択したプリンターにアドレスを提供するか(初期値 0)
        if (getString("ProvideAddressToSelectedPrinter") == null) {
            putSecureString("ProvideAddressToSelectedPrinter", "0");
        }

        // WebDAV非対応機種の設定(初期値 0)
        if (getString("webdavnoninst") == null) {
            putSecureString("webdavnoninst", "0");
        }

        // PDFに施す暗号化の詳細設定(初期値 1)
        if (getString("meapPdfEncryptDetailSetting") == null) {
            putSecureString("meapPdfEncryptDetailSetting", "1");
        }

        // QRコードガイドの設定(初期値 0)
        if (getString("QrCodeGuide") == null) {
            putSecureString("QrCodeGuide", "0");
        }

        // VNCハードキー機能を有効にするかどうか
        if (CNMLJCmnUtil.isEmpty(getString("VncHardKeyState"))) {
            putSecureString("VncHardKeyState", "1");
        }

        // FAX用アドレスチェックの設定(初期値 0)
        if (CNMLJCmnUtil.isEmpty(getString("appolonFaxAddressCheck"))) {
            putSecureString("appolonFaxAddressCheck", "0");
        }

    }

    /*
     * Public Method
     */
    /**
     * 暗号化キーを考慮して値を抽出
     *
     * @param key                キー
     *
     * @return 値
     */
    public static @Nullable String getString(String key) {
        String value = PrefStore.prefs.getString(key, null);
        if (isEncryptedKey(key)) {
            // Only keys accepted by isEncryptedKey are decrypted. All others come back as stored,
            // or null when the key is absent.
            return CryptoUtil.decrypt(value);
        }
        return value;
    }

    /**
     * 暗号化対象のキーか判定
     *
     * @param inputKey                判定を行うキー
     *
     * @return true-暗号化対象のキー、false-暗号化非対象のキー
     */
    public static boolean isEncryptedKey(@NonNull String inputKey) {
        // The list is rebuilt on every call and holds one key, so only an exact, case-sensitive
        // match on UserInfoPassword returns true.
        ArrayList<String> keyList = new ArrayList<>();
        keyList.add("UserInfoPassword");
        for (String key : keyList) {
            if (key.equals(inputKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 暗号化キーを考慮して値を保存
     *
     * @param key                キー
     * @param value              値
     */
    public static void putSecureString(String key, String value) {
        if (isEncryptedKey(key)) {
            String encryptedValue = CryptoUtil.encrypt(value);
            // When encryption yields null, nothing is saved and any earlier value under the key
            // stays unchanged.
            if (encryptedValue != null) {
                PrefStore.saveString(key, encryptedValue);
            }
        } else {
            // Plain keys go straight to PrefStore, which commits synchronously, but its success
            // flag is not passed back.
            PrefStore.saveString(key, value);
        }
    }

}
