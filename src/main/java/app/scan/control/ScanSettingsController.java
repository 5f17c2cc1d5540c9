/*
 * Lets a screen list and change scan settings, and reports scanned pages. Setting names pass
 * through getOptions, which narrows or copies choices from the settings map, then through
 * selectOption, which turns a chosen index into a stored value. When the input source switches,
 * selectOption resets document size and resolution to defaults. notifyPages records each page's
 * URI and broadcasts it with the page count and a last-page flag.
 */
package app.scan.control;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.scansettings.ScanSettingsMap;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLLocale;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;
import jp.co.fenrovex.bsd.ad.sdk.extension.service.ScanService;

/**
 * 以下の機能を担う
 * <ul>
 *     <li>スキャン設定の選択肢の取得、設定変更</li>
 *     <li>スキャンしたページの通知</li>
 * </ul>
 */
public final class ScanSettingsController {


    /**
     * Each method casts this field to the type it needs: ScanSettingsMap for settings and
     * ScanService for page notices. The held object must therefore fit every method that is called
     * on it.
     */
    public Object settingsSource;

    /**
     * 設定が選択された時の処理
     * @param callback 選択されたindex
     * @param what 選択された設定主のLiteral
     */
    public void selectOption(final int callback, final String what) {
        // A null setting name returns at once, so nothing is read or written.
        if (null == what) {
            return;
        }
        final List<CNMLSettingItem> options = this.getOptions(what);
        // The old value is read before any write so the InputSetting check below can compare old
        // with new.
        String before = ((ScanSettingsMap)this.settingsSource).getValue(what);
        String after = "";
        // An index that is negative or past the end, or a null list, leaves the stored value alone
        // and after stays "". For example, before "Platen" with callback -1 gives after "", which
        // matches no case, so nothing is reset.
        if ((null != options) && (0 <= callback) && (callback < options.size())) {
            after = options.get(callback).getValue();
            ((ScanSettingsMap)this.settingsSource).setValue(what, after);
        }

        //読み取り方法が切り替わった場合、読み取りサイズと解像度を既定値に戻す
        if ("InputSetting".equals(what)) {
            // A reset happens only when the value moves between the three groups Platen,
            // ADF/ADFDuplex and Auto. ADF to ADFDuplex stays in one group, so it keeps size and
            // resolution.
            boolean needChange = false;
            if ("Platen".equals(before)) {
                if ("ADF".equals(after)
                    || "ADFDuplex".equals(after)
                    || "Auto".equals(after)) {
                    needChange = true;
                }
            } else if ("ADF".equals(before)
                || "ADFDuplex".equals(before)) {
                if ("Platen".equals(after)
                    || "Auto".equals(after)) {
                    needChange = true;
                }
            } else if ("Auto".equals(before)) {
                if ("Platen".equals(after)
                    || "ADF".equals(after)
                    || "ADFDuplex".equals(after)) {
                    needChange = true;
                }
            }
            if (needChange) {
                // A destination type of 1 picks letter portrait as the default size; any other
                // type keeps A4 portrait. Resolution is always reset to "300".
                int destType = CNMLLocale.getDestinationType(Locale.getDefault().getCountry());
                String docDefault = "SIZE_A4_PORTRAIT";
                if (1 == destType) {
                    docDefault = "SIZE_LETTER_PORTRAIT";
                }
                ((ScanSettingsMap)this.settingsSource).setValue(
                        "DocSize", docDefault);
                ((ScanSettingsMap)this.settingsSource).setValue(
                        "Resolution",
                        "300");
            }
        }
    }

    /**
     * 設定名に対応する選択肢情報を取得する
     * @param source 設定名のLiteral
     * @return 選択肢
     */
    public List<CNMLSettingItem> getOptions(final String source) {
        // Null or unlisted names get a new empty list. The five pass-through names get whatever
        // getContents returns, with no filtering.
        List<CNMLSettingItem> result = new ArrayList<CNMLSettingItem>();
        if (source == null) {
            return result;
        }

        if ("DocSize".equals(source)) {
            // 読み取りサイズは対応するサイズのみに絞り込む
            List<CNMLSettingItem> spOption =
                    ((ScanSettingsMap)this.settingsSource).getContents(source);
            // For DocSize, only six sizes are kept from the map's list, in the map's order. An
            // empty source gives an empty result.
            if (false == CNMLJCmnUtil.isEmpty(spOption)) {
                for (CNMLSettingItem item : spOption) {
                    if ("SIZE_A3_PORTRAIT".equals(
                            item.getValue())
                            || "SIZE_A4_PORTRAIT"
                            .equals(item.getValue())
                            || "SIZE_A4_LANDSCAPE"
                            .equals(item.getValue())
                            || "SIZE_LETTER_PORTRAIT"
                            .equals(item.getValue())
                            || "SIZE_LETTER_LANDSCAPE"
                            .equals(item.getValue())
                            || "SIZE_LEGAL_PORTRAIT"
                            .equals(item.getValue())) {
                        result.add(item);
                    }
                }
            }
        } else if ("InputSetting".equals(source)
                || "FileFormat".equals(source)
                || "Resolution".equals(source)
                || "ColorMode".equals(source)
                || "BothSize".equals(source)) {
            result = ((ScanSettingsMap)this.settingsSource).getContents(source);
        }
        return result;
    }

    /**
     * 保存されている設定を変更する
     * @param source 設定名
     * @param destination Value
     */
    public void setSetting(final String source, final String destination) {
        ((ScanSettingsMap)this.settingsSource).setValue(source, destination);
    }

    /**
     * スキャンしたページを通知する
     * @param uri スキャンしたイメージのuri
     * @param numScanedFiles スキャン済ファイル数
     * @param isLastPage true：最終ページ, false：次ページあり
     */
    public void notifyPages(final Uri uri, final int numScanedFiles, final boolean isLastPage) {
        ((ScanService)this.settingsSource).scannedUris.add(uri);
        // The URI is added to scannedUris before the broadcast, so listeners can expect the list
        // to already hold the page.
        Intent intent = new Intent("action.scan_service.notify_pages");
        intent.putExtra("extra.file_uri", uri);
        intent.putExtra("extra.num_scanned_pages", numScanedFiles);
        intent.putExtra("extra.is_last_page", isLastPage);
        ((ScanService)this.settingsSource).broadcastManager.sendBroadcast(intent);
    }

}
