/*
 * Builds and runs the app-level settings screen. onCreatePreferences inflates several preference
 * XML resources and connects each item to one shared change listener and one shared click
 * listener. It gives each item a display order and fills each summary from one of four sources:
 * the UserInfoReader store, the print library's SNMP community name, the ProxyResolver flag or the
 * saved folder URI. Edits pass through the change listener, which writes the new value and
 * refreshes the summary. Clicks may open a Wi‑Fi Direct dialog or the system folder picker, whose
 * outcomes come back through PermissionDialogCallback, the permission callbacks and
 * onActivityResult. All of these paths share the inherited isLocked flag, which is set when a tap
 * or back press is accepted and cleared when that action completes.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.setting;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDECustomDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBasePreferenceFragment;

import util.ViewUtil;

import feature.FeatureUtil;
import j8.AppContextHolder;

import dialoglistener.BaseDialogListener;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.print.CNMLPrintLibrary;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import l7.ScreenRouter;

import proxy.ProxyResolver;

import v6.UserInfoReader;

/**
 * 個別アプリ設定クラス。
 */
public class CNDEAppSettingFragment extends CNDEBasePreferenceFragment {

    /**
     * SendmailPreference用変数。
     */
    public CNDESendmailPreference sendmailPreference = null;

    /**
     * WebdavPreference用変数。
     */
    public CNDEWebdavPreference webdavPreference = null;

    /**
     * SnmpPreference用変数。
     */
    public CNDESNMPPreference snmpPreference = null;

    /**
     * UserInfoPreference用変数。
     */
    @Nullable
    public CNDEUserInfoPreference userInfoPreference = null;

    /**
     * ProvideAddressPreference用変数。
     */
    @Nullable
    public CNDEProvideAddressPreference provideAddressPreference = null;

    /**
     * ProxyPreference用変数。
     */
    public CNDEProxyPreference proxyPreference = null;

    /**
     * WifiDirectPreference用変数。
     */
    @Nullable
    public CNDEWifiDirectSettingPreference wifiDirectPreference = null;

    /**
     * FileSavePathPreference用変数。
     */
    @Nullable
    public CNDEFileSavePathPreference fileSavePathPreference = null;

    /**
     * Starting value for the order counter in onCreatePreferences, where each added item takes the
     * next integer. With every optional item present the orders run 0 to 8 (sendmail 0 through the
     * save folder 8). With both restricted items skipped and an API level below Q they run 0 to 5.
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * 設定値を読み書きするクラスインスタンス。
     */
    public UserInfoReader settingStore = new UserInfoReader();

    /**
     * タイトル画像
     */
    public ImageView titleImage;

    /**
     * Preferenceを追加し、各項目の初期値を設定します。
     * {@inheritDoc}
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // inputValue is reused for each item's stored value in turn. index is incremented after
        // each setOrder call, so optional items that are skipped leave no gaps in the ordering.
        String inputValue;
        int index = DEFAULT_INDEX;

        // preferences.xmlからPreferenceを追加します。
        addPreferencesFromResource(R.xml.set001_preferences);

        // Sendmail
        sendmailPreference = (CNDESendmailPreference) findPreference("sendmail");
        // The key is set to the same string the item was found by, because both listeners switch
        // on getKey(). Any other key would send this item's events to the default branch.
        sendmailPreference.setKey("sendmail");
        sendmailPreference.setOnPreferenceChangeListener(preferenceChangeListener);
        sendmailPreference.setOnPreferenceClickListener(preferenceClickListener);
        // Order is assigned after lookup, so the position comes from index rather than from which
        // XML resource the item was inflated from.
        sendmailPreference.setOrder(index++);

        // Webdav
        webdavPreference = (CNDEWebdavPreference) findPreference("webdav");
        webdavPreference.setKey("webdav");
        webdavPreference.setOnPreferenceChangeListener(preferenceChangeListener);
        webdavPreference.setOnPreferenceClickListener(preferenceClickListener);
        webdavPreference.setOrder(index++);

        // SNMP
        snmpPreference = (CNDESNMPPreference) findPreference("SnmpCommunityName");
        snmpPreference.setKey("SnmpCommunityName");
        snmpPreference.setOnPreferenceChangeListener(preferenceChangeListener);
        snmpPreference.setOnPreferenceClickListener(preferenceClickListener);
        snmpPreference.setOrder(index++);

        // UserInfo
        if (!FeatureUtil.
                isRestricted(7, getActivity())) {
            // Preference設定を追加。
            addPreferencesFromResource(R.xml.user_info_preference);

            userInfoPreference =
                    (CNDEUserInfoPreference) findPreference("UserInfoUserName");
            if (userInfoPreference != null) {
                userInfoPreference.setKey("UserInfoUserName");
                userInfoPreference.setOnPreferenceChangeListener(preferenceChangeListener);
                userInfoPreference.setOnPreferenceClickListener(preferenceClickListener);
            }
            userInfoPreference.setOrder(index++);
        }

        // ProvideAddressToSelectedPrinter
        if (!FeatureUtil.isRestricted(4,
                getActivity())) {

            // Preference設定を追加。
            addPreferencesFromResource(R.xml.provide_address_preference);

            provideAddressPreference =
                    (CNDEProvideAddressPreference) findPreference(
                            "ProvideAddressToSelectedPrinter");
            if (provideAddressPreference != null) {
                provideAddressPreference.setKey("ProvideAddressToSelectedPrinter");
                provideAddressPreference.setOnPreferenceChangeListener(preferenceChangeListener);
                provideAddressPreference.setOnPreferenceClickListener(preferenceClickListener);
            }
            provideAddressPreference.setOrder(index++);
        }

        // The guide switch is kept only as a local. Its checked state is set further down from the
        // stored "guide" value, and the change listener writes it back as "1" or "0".
        SwitchPreference guidePreference = (SwitchPreference) findPreference("guide");
        guidePreference.setKey("guide");
        guidePreference.setOnPreferenceChangeListener(preferenceChangeListener);
        guidePreference.setOnPreferenceClickListener(preferenceClickListener);
        guidePreference.setOrder(index++);

        // The proxy item is present on every path. Its summary depends on ProxyResolver.enabled,
        // not on a stored setting.
        proxyPreference = (CNDEProxyPreference) findPreference("proxyuse");
        proxyPreference.setKey("proxyuse");
        proxyPreference.setOnPreferenceChangeListener(preferenceChangeListener);
        proxyPreference.setOnPreferenceClickListener(preferenceClickListener);
        proxyPreference.setOrder(index++);

        // The Wi‑Fi Direct item exists only on API level 29 (Q) and later. On earlier releases
        // wifiDirectPreference stays null, and the same version check skips its initialisation
        // below.
        if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q ) {
            // Preference設定を追加。
            addPreferencesFromResource(R.xml.wifidirect_print_preference);

            wifiDirectPreference =
                    (CNDEWifiDirectSettingPreference) findPreference(
                            "WifiDirectPrintSetting");

            if (wifiDirectPreference != null) {
                wifiDirectPreference.setKey("WifiDirectPrintSetting");
                wifiDirectPreference.setOnPreferenceChangeListener(preferenceChangeListener);
                wifiDirectPreference.setOnPreferenceClickListener(preferenceClickListener);
            } // end if (wifiDirectPreference != null)
            wifiDirectPreference.setOrder(index++);
        }

        // FileSavePathSetting
        // Preference設定を追加。
        addPreferencesFromResource(R.xml.file_save_path);

        // The save-folder resource is added on every API level and feature setting, so this item
        // is looked up unconditionally.
        fileSavePathPreference =
                (CNDEFileSavePathPreference) findPreference(
                        "FileSavePathSetting");

        fileSavePathPreference.setKey("FileSavePathSetting");
        fileSavePathPreference.setOnPreferenceChangeListener(preferenceChangeListener);
        fileSavePathPreference.setOnPreferenceClickListener(preferenceClickListener);
        fileSavePathPreference.setOrder(index++);

        // Sendmail(メール送信)初期化
        inputValue = settingStore.get("sendmail");
        // value holds the item's current text, and the summary falls back to the not-set string
        // when the stored value is empty. For example, an empty store gives value "" and the
        // gl_NotSettingUserInfoName summary.
        sendmailPreference.value = inputValue;
        // Summary表示
        if (CNMLJCmnUtil.isEmpty(inputValue)) {
            sendmailPreference.setSummary(getText(R.string.gl_NotSettingUserInfoName));
        } else {
            sendmailPreference.setSummary(inputValue);
        }

        //Webdav初期化
        inputValue = settingStore.get("webdav");
        // The WebDAV summary shows the stored text exactly as read, with no not-set fallback.
        webdavPreference.value = inputValue;
        // Summary表示
        webdavPreference.setSummary(inputValue);

        // SNMP初期化
        inputValue = CNMLPrintLibrary.getSnmpCommunityName();
        // The SNMP community name is read from CNMLPrintLibrary rather than settingStore. The
        // change listener writes it back to the same place.
        snmpPreference.value = inputValue;
        // Summary表示
        snmpPreference.setSummary(inputValue);

        // UserInfo初期化
        inputValue = settingStore.get("UserInfoUserName");
        // The stored user name is loaded even when the guest flag is on. The value therefore stays
        // available to the item, while only the summary changes.
        if (userInfoPreference != null) {
            userInfoPreference.value = inputValue;
            // The user name appears only when UserInfoGuestLogin is exactly "0". Any other value
            // shows the guest-login text, including null, because "0".equals(null) is false.
            if ("0".equals(settingStore.get("UserInfoGuestLogin"))) {
                // Summary表示
                if (CNMLJCmnUtil.isEmpty(inputValue)) {
                    userInfoPreference.setSummary(getText(R.string.gl_NotSettingUserInfoName));
                } else {
                    userInfoPreference.setSummary(inputValue);
                }
            } else {
                // Summary表示(ゲストユーザー使用)
                userInfoPreference.setSummary(getText(R.string.gl_UserInfoGuestLogin));
            }
        }

        // ProvideAddressToSelectedPrinter初期化
        inputValue = settingStore.get(
                "ProvideAddressToSelectedPrinter");
        if (provideAddressPreference != null) {
            provideAddressPreference.value = inputValue;
            // サマリーを変更
            if ("0".equals(inputValue)) {
                provideAddressPreference.setSummary(getText(R.string.Off));
            } else {
                provideAddressPreference.setSummary(getText(R.string.On));
            }
        }

        // ガイド表示設定初期化
        inputValue = settingStore.get("guide");
        // An empty or missing value counts as enabled, so the guide switch starts checked by
        // default. Only a stored value that is neither empty nor "1", such as "0", unchecks it.
        if (CNMLJCmnUtil.isEmpty(inputValue) || "1".equals(inputValue)) {
            guidePreference.setChecked(true);
        } else {
            guidePreference.setChecked(false);
        }

        // Proxy使用初期化
        if(!ProxyResolver.enabled) {
            proxyPreference.setSummary(getText(R.string.gl_ProxyUse_Off));
        }else{
            proxyPreference.setSummary(getText(R.string.gl_ProxyUse_On));
        }

        // WifiDirectSetting初期化
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {

            if (wifiDirectPreference != null) {
                // 設定値読み込み
                inputValue = settingStore.get("WifiDirectPrintSetting");
                // The stored value is loaded into the item, but the summary reflects the
                // permission state instead. Both coarse and fine location must be granted for On;
                // if either is missing, the summary shows Off.
                wifiDirectPreference.value = inputValue;

                // 位置情報許可状態の確認
                if ( isAllowedPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        && isAllowedPermission(Manifest.permission.ACCESS_FINE_LOCATION)  ) {
                    wifiDirectPreference.setSummary(getText(R.string.gl_WifiDirectUse_On));
                } else {
                    wifiDirectPreference.setSummary(getText(R.string.gl_WifiDirectUse_Off));
                }
            } // end if (wifiDirectPreference != null)
        } // end if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)

        // FileSavePath初期化
        inputValue = settingStore.get("FileSavePathSetting");
        // displayFolderName stays empty unless the saved tree URI still resolves to a folder that
        // exists and is both readable and writable. A folder failing any of these checks shows the
        // not-set text rather than a stale name.
        String displayFolderName = "";
        if (!CNMLJCmnUtil.isEmpty(inputValue)) {
            // The stored string is the tree URI written by onActivityResult, parsed back here.
            // fromTreeUri may return null, which the next check handles.
            DocumentFile path = DocumentFile.fromTreeUri(AppContextHolder.context,
                    Uri.parse(inputValue));
            if (path != null) {
                if (path.exists()
                        && path.canRead()
                        && path.canWrite()) {
                    displayFolderName = path.getName();
                }
            }
        }

        if (CNMLJCmnUtil.isEmpty(displayFolderName)) {
            fileSavePathPreference.setSummary(getText(R.string.gl_NotSetting));
        } else {
            fileSavePathPreference.setSummary(displayFolderName);
        }

        return;
    }

    /**
     * Preferenceが変更された時に呼び出されるリスナー。
     * Preference毎の制御
     */
    public Preference.OnPreferenceChangeListener preferenceChangeListener =
            new Preference.OnPreferenceChangeListener() {
                // Runs when an item reports a new value. Returning true accepts the value and
                // false rejects it. Every listed key returns true, while an unlisted key returns
                // false.
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    // A null value is rejected immediately, because newValue.toString() below
                    // requires a non-null object.
                    if (newValue == null) {
                        return false;
                    }

                    boolean result = false;
                    String key = preference.getKey();
                    String inputValue = newValue.toString();

                    // 各Preferenceの処理
                    switch (key) {
                        // メール送信
                        case "sendmail":
                            result = true;

                            // The raw string is stored even when it is empty. In that case value
                            // becomes null and the summary shows the not-set text, so an empty
                            // entry clears the item.
                            settingStore.put(key, inputValue);

                            if (CNMLJCmnUtil.isEmpty(inputValue)) {
                                sendmailPreference.setSummary(
                                        getText(R.string.gl_NotSettingUserInfoName));
                                sendmailPreference.value = null;
                            } else {
                                sendmailPreference.setSummary(inputValue);
                                sendmailPreference.value = inputValue;
                            }
                            break;

                        // WebDAVサーバー
                        case "webdav":
                            result = true;

                            settingStore.put(key, inputValue);

                            webdavPreference.value = inputValue;
                            webdavPreference.setSummary(inputValue);
                            break;

                        // SNMP
                        case "SnmpCommunityName":
                            result = true;

                            // Written to the print library instead of settingStore, matching where
                            // onCreatePreferences and the click listener read this value.
                            CNMLPrintLibrary.setSnmpCommunityName(inputValue);

                            snmpPreference.value = inputValue;
                            snmpPreference.setSummary(inputValue);
                            break;

                        // ユーザー情報設定
                        case "UserInfoUserName":
                            result = true;

                            // The name is stored before the guest flag is checked. While guest
                            // login is on, the name is therefore kept but the summary still shows
                            // the guest text.
                            settingStore.put(key, inputValue);

                            if (userInfoPreference != null) {
                                // ゲストユーザーフラグ値
                                if ("0".equals(settingStore.get(
                                        "UserInfoGuestLogin"))) {
                                    // Summary表示
                                    if (CNMLJCmnUtil.isEmpty(inputValue)) {
                                        userInfoPreference.setSummary(
                                                getText(R.string.gl_NotSettingUserInfoName));
                                        userInfoPreference.value = null;
                                    } else {
                                        userInfoPreference.setSummary(inputValue);
                                        userInfoPreference.value = inputValue;
                                    }
                                } else {
                                    // Summary表示(ゲストユーザー使用)
                                    userInfoPreference.setSummary(
                                            getText(R.string.gl_UserInfoGuestLogin));
                                    userInfoPreference.value = inputValue;
                                }
                            }
                            break;

                        // 設定したプリンターに対して自分自身の情報を提供する(ProvideAddressToSelectedPrinter)
                        case "ProvideAddressToSelectedPrinter":
                            result = true;

                            settingStore.put(key, inputValue);

                            // The value is read back from the store right after writing it, so the
                            // summary reflects what the store returns for this key. Only "0" gives
                            // Off.
                            inputValue = settingStore.get(
                                    "ProvideAddressToSelectedPrinter");
                            if (provideAddressPreference != null) {
                                provideAddressPreference.value = inputValue;
                                // サマリーを変更
                                if ("0".equals(inputValue)) {
                                    provideAddressPreference.setSummary(getText(R.string.Off));
                                } else {
                                    provideAddressPreference.setSummary(getText(R.string.On));
                                }
                            }
                            break;

                        // The switch delivers a Boolean, stored as "1" for true and "0" for
                        // anything else, which is the encoding onCreatePreferences reads back. A
                        // non-Boolean value is also stored as "0".
                        case "guide":
                            result = true;
                            String newGuideSetting = "0";
                            if ( newValue instanceof Boolean && (Boolean) newValue){
                                newGuideSetting = "1";
                            }
                            settingStore.put(key, newGuideSetting);
                            break;

                        // プロキシの使用
                        case "proxyuse":
                            // Only value and summary change here; this branch writes nothing to
                            // settingStore or ProxyResolver. An empty value or "0" gives the Off
                            // summary, and anything else gives On.
                            result = true;

                            // プロキシ使用有無
                            proxyPreference.value = inputValue;

                            if (CNMLJCmnUtil.isEmpty(inputValue) || inputValue.equals("0")) {
                                // サマリーを使用Offに変更
                                proxyPreference.setSummary(getText(R.string.gl_ProxyUse_Off));
                            } else {
                                // サマリーを使用Onに変更
                                proxyPreference.setSummary(getText(R.string.gl_ProxyUse_On));
                            }
                            break;

                        // Wi-Fi Direct Print設定
                        case "WifiDirectPrintSetting":
                        case "FileSavePathSetting":
                            result = true;
                            break;

                        default:
                            break;
                    }

                    // Every non-null change clears the flag, whether or not the key matched a case
                    // above.
                    isLocked = false;
                    return result;
                }
            };

    /**
     * Preferenceがクリックされた時に呼び出されるリスナー。
     * Preference毎の制御
     */
    public Preference.OnPreferenceClickListener preferenceClickListener =
            new Preference.OnPreferenceClickListener() {

                // Returns true for each listed key. The text items copy their saved value from the
                // same source the change listener writes to, so value matches storage at the
                // moment of the tap.
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    boolean result = false;
                    String key = preference.getKey();
                    String inputValue;
                    boolean isFixed = false;

                    // Taps are serialized through isLocked: a click is ignored while it is set,
                    // and every handled key except "guide" leaves it set. The change listener,
                    // onActivityResult for request 300, the permission callbacks or the dialog
                    // callback clear it again, so a new key that sets it must also have a path
                    // that clears it.
                    if (isLocked) {
                        return false;
                    }
                    isLocked = true;

                    // 各Preferenceの処理
                    switch (key) {
                        // メール送信
                        case "sendmail":
                            result = true;

                            inputValue = settingStore.get("sendmail");
                            sendmailPreference.value = inputValue;

                            break;

                        // WebDAVサーバー
                        case "webdav":
                            result = true;

                            inputValue = settingStore.get("webdav");
                            webdavPreference.value = inputValue;

                            break;

                        // SNMP
                        case "SnmpCommunityName":
                            result = true;

                            // As in the change listener, the SNMP value comes from
                            // CNMLPrintLibrary, not from settingStore.
                            inputValue = CNMLPrintLibrary.getSnmpCommunityName();
                            snmpPreference.value = inputValue;

                            break;

                        // ユーザー情報設定
                        case "UserInfoUserName":
                            result = true;

                            inputValue = settingStore.get("UserInfoUserName");
                            if (userInfoPreference != null) {
                                userInfoPreference.value = inputValue;
                            }

                            break;

                        // 設定したプリンターに対して自分自身の情報を提供する(ProvideAddressToSelectedPrinter)
                        case "ProvideAddressToSelectedPrinter":
                            // Besides reloading value, this branch recomputes the summary with the
                            // same "0" means Off rule used elsewhere.
                            result = true;

                            inputValue = settingStore.get(
                                    "ProvideAddressToSelectedPrinter");
                            if (provideAddressPreference != null) {
                                provideAddressPreference.value = inputValue;
                                // サマリーを変更
                                if ("0".equals(inputValue)) {
                                    provideAddressPreference.setSummary(getText(R.string.Off));
                                } else {
                                    provideAddressPreference.setSummary(getText(R.string.On));
                                }
                            }

                            break;

                        case "guide":
                            result = true;
                            // isFixed is set only here, so the guide switch is the one key whose
                            // lock is released at the end of this call.
                            isFixed = true;
                            break;

                        // プロキシの使用
                        case "proxyuse":
                            result = true;
                            // Refreshes the summary from ProxyResolver.enabled on every tap, so a
                            // flag changed elsewhere shows up here.
                            if(!ProxyResolver.enabled){
                                proxyPreference.setSummary(getText(R.string.gl_ProxyUse_Off));
                            }else{
                                proxyPreference.setSummary(getText(R.string.gl_ProxyUse_On));
                            }
                            break;

                        // Wi-Fi DirectPrint設定
                        case "WifiDirectPrintSetting":
                            result = true;
                            // With both location permissions already granted, the ENABLE-tag
                            // dialog is shown. Otherwise the DISABLE-tag dialog is shown, and its
                            // dismissal requests the permissions. PermissionDialogCallback picks
                            // its branch by this tag.
                            if (isAllowedPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                                    && isAllowedPermission(Manifest.permission.ACCESS_FINE_LOCATION)  ) {
                                // A dialog is added only when a fragment manager is available and
                                // no fragment with the same tag exists, so repeated taps cannot
                                // stack copies.
                                FragmentManager fragmentManager = ScreenRouter.AppStateHolder.currentFragmentManager();
                                // [パーミッション利用説明]ダイアログ新規インスタンス生成
                                if (fragmentManager != null) {
                                    Fragment prevFragment = fragmentManager.findFragmentByTag(
                                            "SET_WIFI_DIRECT_PRINT_ENABLE_TAG");
                                    if (prevFragment == null) {
                                     // [Wi-Fi Direct Printのご利用について]ダイアログ(有効時)新規インスタンス生成
                                        CNDECustomDialog dialogPossible = CNDECustomDialog.
                                                newInstanceById(new PermissionDialogCallback(),
                                                R.string.gl_WifiDirectUseTitle,
                                                R.string.ms_WifiDirectUsePossible,
                                                R.string.gl_Ok, 0, 0, true);

                                        // [パーミッション利用説明]ダイアログ表示
                                        FragmentTransaction ft = fragmentManager.beginTransaction();
                                        ft.add(dialogPossible, "SET_WIFI_DIRECT_PRINT_ENABLE_TAG");
                                        // commitAllowingStateLoss lets the transaction run even
                                        // after the activity has saved its state; the dialog may
                                        // then be missing if that saved state is restored.
                                        ft.commitAllowingStateLoss();
                                    }
                                }
                            } else {
                                FragmentManager fragmentManager = ScreenRouter.AppStateHolder.currentFragmentManager();
                                // [パーミッション利用説明]ダイアログ新規インスタンス生成
                                if (fragmentManager != null) {
                                    Fragment prevFragment = fragmentManager.findFragmentByTag(
                                            "SET_WIFI_DIRECT_PRINT_DISABLE_TAG");
                                    if (prevFragment == null) {
                                     // [Wi-Fi Direct Printのご利用について]ダイアログ(無効時)新規インスタンス生成
                                        CNDECustomDialog dialogPossible = CNDECustomDialog.
                                                newInstanceById(new PermissionDialogCallback(),
                                                R.string.gl_WifiDirectUseTitle,
                                                R.string.ms_WifiDirectUseDescription,
                                                R.string.gl_Ok, 0, 0, false);

                                        // [パーミッション利用説明]ダイアログ表示
                                        FragmentTransaction ft = fragmentManager.beginTransaction();
                                        ft.add(dialogPossible, "SET_WIFI_DIRECT_PRINT_DISABLE_TAG");
                                        ft.commitAllowingStateLoss();
                                    }
                                }
                            }
                            break;

                        case "FileSavePathSetting":
                            result = true;
                            // 保存先フォルダの選択画面を表示
                            CNMLACmnLog.outObjectMethod(3, CNDEAppSettingFragment.this,
                                    "requestOpenDocumentTree", "requestCode:300");
                            // Request code 300 links this picker launch to the matching branch in
                            // onActivityResult, which stores the chosen folder.
                            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 300);
                            break;

                        default:
                            break;
                    }

                    if (isFixed) {
                        isLocked = false;
                    }

                    return result;
                }
            };

    /**
     * 許可後の各処理を行います。
     * {@inheritDoc}
     */
    @Override
    public void allowedPermission(int requestCode) {
        // Wi-Fi Print Direct許可後処理

        if (requestCode == 9 ) {

            // Runs for every granted result, but only code 9, the code PermissionDialogCallback
            // passes to requestPermissions, updates the Wi‑Fi Direct item. The summary is set to
            // On directly, and the lock is released for any code.
            if (wifiDirectPreference != null) {
                // 設定値の読み取り
                String inputValue = settingStore.get("WifiDirectPrintSetting");
                wifiDirectPreference.value = inputValue;
                wifiDirectPreference.setSummary(getText(R.string.gl_WifiDirectUse_On));
            } // end if (wifiDirectPreference != null)
        } // end if (requestCode == ...
        // ロック解除
        isLocked = false;
        return;
    } // end allowedPermission()

    /**
     * 拒否後の各処理を行います。
     * {@inheritDoc}
     */
    @Override
    public void notAllowedPermission() {
        // ロック解除
        isLocked = false;
        return;
    } // end notAllowedPermission()

    /**
     * このフラグメントを含むアクティビティの onCreate() メソッドの戻りが返ったときに呼び出される。
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The title bar views are looked up on the host activity, so its layout must contain
        // set001_linear_title. Otherwise setOnClickListener below throws NullPointerException.
        super.onActivityCreated(savedInstanceState);
        LinearLayout layout =
                (LinearLayout) getActivity().findViewById(R.id.set001_linear_title);
        titleImage = (ImageView) getActivity().findViewById(R.id.set001_img_title);
        if(titleImage != null) {
            ViewUtil.setImageResource(titleImage, R.drawable.ic_common_navibtn_back);
        }
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A tap on the title bar returns to TOP001_TOP and leaves isLocked set, so further
                // taps and back presses are ignored while the navigation runs.
                if (isLocked) {
                    return;
                }
                isLocked = true;
                // TOP001へ戻る
                ScreenRouter.AppStateHolder.navigate(
                        ScreenRouter.ScreenType.TOP001_TOP,
                        null,
                        null);
            }
        });
    }


    /**
     * フラグメントが見えなくなったときに呼び出される。
     */
    @Override
    public void onStop() {
        // onStop through onResume pass straight to the superclass and add no behaviour of their
        // own.
        super.onStop();
    }

    /**
     * フラグメントが開始状態になったときに呼び出される。
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * フラグメントが一時停止状態になったときに呼び出される。
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * フラグメントが活動状態になったときに呼び出される。
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * フラグメントのビューの属性が破棄されたときに呼び出される。
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * フラグメントのインスタンスが破棄されたときに呼び出される。
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 画像リソースの解放処理を実施
        ViewUtil.releaseImage(titleImage);
        titleImage = null;
    }

    /**
     * フラグメントがアクティビティとの接続を削除されたときに呼び出される。
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * バックキー処理
     * @return true:処理された / false:処理されていない
     */
    @Override
    public boolean onBackKey() {
        // While locked, back is reported as handled, so no default back action runs. Otherwise the
        // lock is set and the result of navigate is returned.
        if (isLocked) {
            // 処理を行わない
            return true;
        }

        isLocked = true;

        // TOP001へ戻る
        return ScreenRouter.AppStateHolder.navigate(ScreenRouter.ScreenType.TOP001_TOP,
                null,
                null);
    }

    @Override
    public View onCreateView(LayoutInflater i, ViewGroup container, Bundle savedInstanceState){
        CNMLACmnLog.outObjectMethod(3, this, "onCreateView");
        // The screen's own layout is inflated first, and the preference list built by the base
        // class is placed inside its set001_main_frame container.
        View view = i.inflate(R.layout.set001_appsetting, container, false);
        ViewGroup main = (ViewGroup)view.findViewById(R.id.set001_main_frame);

        // super builds the list with main as its parent. The list is attached only when the
        // context, resources and RecyclerView lookups all succeed, so any null along the way
        // leaves the frame empty.
        View childView = super.onCreateView(i, main, savedInstanceState);
        if(childView != null) {
            Context context = AppContextHolder.context;
            if (context != null) {
                Resources resources = context.getResources();
                if (resources != null) {
                    RecyclerView recyclerView = (RecyclerView) childView.findViewById(R.id.recycler_view);
                    if (recyclerView != null) {
                        resources = AppContextHolder.context.getResources();
                        // setHasFixedSize tells the RecyclerView that adapter changes do not alter
                        // its own size. WRAP_CONTENT height below lets the list size itself to its
                        // rows inside the frame.
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setBackgroundColor(resources.getColor(R.color.common_cell_background));
                        recyclerView.setLayoutParams(new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT));
                        main.addView(childView);
                    }
                }
            }
        }
        return view;
    }

    /**
     * この関数は startActivityForResult(Intent, int)メソッドが、
     * startActivityForResultを呼び出したアクティビティが終了した後に実行されるものです。
     *
     * @param requestCode 1つのアクティビティから別のアクティビティを呼び出す際、
     * 要求を区別するコード
     * @param resultCode startActivityForResultを呼び出したアクティビティから返された結果コード
     * @param data 付加データとして別のアクティビティから戻されるIntent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        CNMLACmnLog.outObjectMethod(3, this, "onActivityResult",
                "requestCode:" + requestCode + " resultCode:" + resultCode);

        // Only request 300 is handled. The lock is cleared for every outcome of that request,
        // including cancel or missing data, so the user can tap again.
        if (requestCode == 300) {

            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (data.getData() != null) {
                        if (fileSavePathPreference != null) {
                            Uri uri = data.getData();

                            int takePersistableUriPermissionFlags =
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                            // Taking persistable read and write access keeps the tree usable after
                            // restarts. onCreatePreferences later requires canRead and canWrite on
                            // the saved URI before it shows the name.
                            AppContextHolder.context.getContentResolver()
                                    .takePersistableUriPermission(uri,
                                            takePersistableUriPermissionFlags);

                            // The URI is stored as its string form, which onCreatePreferences
                            // turns back into a Uri with Uri.parse.
                            settingStore.put("FileSavePathSetting",
                                    uri.toString());

                            DocumentFile path = DocumentFile.fromTreeUri(
                                    AppContextHolder.context, uri);
                            String displayFolderName = "";
                            if (path != null) {
                                // Unlike onCreatePreferences, this path shows the folder name
                                // without checking that it exists or can be read and written.
                                displayFolderName = path.getName();
                            }
                            CNMLACmnLog.outObjectMethod(3, this, "onActivityResult",
                                    "displayFolderName:" + displayFolderName);

                            if (CNMLJCmnUtil.isEmpty(displayFolderName)) {
                                fileSavePathPreference.setSummary(getText(R.string.gl_NotSetting));
                            } else {
                                fileSavePathPreference.setSummary(displayFolderName);
                            }
                        }
                    }
                }
            }

            isLocked = false;
        }
    }

    /**
     * [パーミッション利用説明]リスナー。
     */
    public class PermissionDialogCallback extends
            BaseDialogListener implements CNDECustomDialog.DialogListener {

        /**
         * The outcome depends only on the tag, not on resultCode. The DISABLE tag requests both
         * location permissions with code 9 and returns with the lock still set; allowedPermission
         * or notAllowedPermission clears it afterwards. The ENABLE tag refreshes the Wi‑Fi Direct
         * summary to On, and that tag or any other releases the lock.
         */
        @Override
        public void onDialogDismissed(@Nullable String tag, int resultCode ) {
            if( "SET_WIFI_DIRECT_PRINT_DISABLE_TAG".equals(tag) ) {
                // 位置情報の許可要求を行う。
                ActivityCompat.requestPermissions(
                        getActivity(),
                        new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION ,
                                Manifest.permission.ACCESS_FINE_LOCATION } ,
                        9);
                return;
            } else if( "SET_WIFI_DIRECT_PRINT_ENABLE_TAG".equals(tag) ) {
                if (wifiDirectPreference != null) {
                    // 設定値読み込み
                    String inputValue = settingStore.get("WifiDirectPrintSetting");
                    wifiDirectPreference.value = inputValue;
                    wifiDirectPreference.setSummary(getText(R.string.gl_WifiDirectUse_On));
                } // end if (wifiDirectPreference != null)
            }

            // ロック解除
            isLocked = false;

            return;
        }

        /**
         * Nothing is done when a dialog appears; all handling happens on dismissal.
         */
        @Override
        public void onDialogShown(@Nullable String tag, @Nullable AlertDialog dialog) {

        }
    } // end class

} // end class
