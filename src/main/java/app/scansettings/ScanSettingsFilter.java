/*
 * Narrows the choices held in a scan settings map to the values handled here, marks which choice
 * is current, and writes selections back. Every method except createDefaults and markCurrent casts
 * settings to ScanSettingsMap, so it must hold one first. getSelectableItems picks a fixed
 * whitelist per setting key, keeps matching items from getContents in their original order, and
 * passes them with the key's current value to markCurrent. selectItem rebuilds that same filtered
 * list, so a position refers to what was offered rather than to the raw contents. The two compact
 * checks read the current FileFormat, ColorMode, Resolution and Compact values and report whether
 * they form one of a fixed set of combinations.
 */
package app.scansettings;

import java.util.ArrayList;
import java.util.List;

import app.crypto3.ScanSettingsDefaults;
import app.settings.ScanSettingsSource;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;

/**
 * スキャン設定の選択肢を絞り込むクラス。
 */
public final class ScanSettingsFilter implements ScanSettingsSource {

    /**
     * スキャン設定（ScanSettingsMap として扱う）。
     */
    public Object settings;

    /**
     * 各項目を、現在選択値と一致するかどうかを付けた新しい項目にしてリストを作成する。
     * 現在選択値が null の場合は null を返す。
     */
    public static ArrayList<CNMLSettingItem> markCurrent(String currentValue, ArrayList<CNMLSettingItem> items) {
        // A null current value gives null rather than an unmarked list, and getSelectableItems
        // hands that null on to its caller.
        if (currentValue == null) {
            return null;
        }
        // New items are built for the result, so the given items are not modified; items itself
        // must not be null for the loop below.
        ArrayList<CNMLSettingItem> result = new ArrayList<>();
        for (CNMLSettingItem item : items) {
            boolean isCurrent = currentValue.equals(item.getValue());
            // The third argument is always true and the fourth marks a value match: current "300"
            // over 150, 300, 600 marks only the second item, and duplicate values would all be
            // marked.
            result.add(new CNMLSettingItem(item.getKey(), item.getValue(), true, isCurrent));
        }
        return result;
    }

    @Override
    public Object createDefaults() {
        // A new defaults object is returned on every call.
        return new ScanSettingsDefaults();
    }

    /**
     * ファイル形式・カラーモード・Compact の組み合わせを判定します。
     * AutoBinary × JPEG/TIFF/OOXMLPPTX/OOXML_WORD/PDF(Compact On)、
     * Binary × JPEG/OOXMLPPTX/OOXML_WORD/PDF(Compact On)、
     * AutoGrayScale/Color/GrayScale × TIFF の場合に true を返します。
     * @return 上記の組み合わせの場合 true
     */
    public boolean isCompactFormatAllowed() {
        // The cast throws ClassCastException if settings holds another type, and a null settings
        // throws once getValue is called.
        ScanSettingsMap scanSettings = (ScanSettingsMap) settings;
        String fileType = scanSettings.getValue("FileFormat");
        String commonColorMode = scanSettings.getValue("ColorMode");
        // Compact only matters for PDF; any value other than "On", including null, counts as off.
        boolean isCompact = "On".equals(scanSettings.getValue("Compact"));
        // Example: AutoBinary with TIFF gives true, while Binary with TIFF gives false because
        // TIFF is listed only for AutoBinary and the three non-binary modes.
        if ("AutoBinary".equals(commonColorMode)) {
            return "JPEG".equals(fileType)
                    || "TIFF".equals(fileType)
                    || "OOXMLPPTX".equals(fileType)
                    || "OOXML_WORD".equals(fileType)
                    || ("PDF".equals(fileType) && isCompact);
        } else if ("Binary".equals(commonColorMode)) {
            return "JPEG".equals(fileType)
                    || "OOXMLPPTX".equals(fileType)
                    || "OOXML_WORD".equals(fileType)
                    || ("PDF".equals(fileType) && isCompact);
        } else if ("AutoGrayScale".equals(commonColorMode)
                    || "Color".equals(commonColorMode)
                    || "GrayScale".equals(commonColorMode)) {
            // For these three modes only TIFF qualifies, so Color with PDF and Compact On still
            // gives false.
            return "TIFF".equals(fileType);
        }
        // A missing or unrecognised color mode always yields false.
        return false;
    }

    /**
     * 解像度・ファイル形式・Compact の組み合わせを判定します。
     * 150 × OOXMLPPTX/OOXML_WORD/PDF(Compact On)、
     * 600 × OOXML_WORD/PDF(Compact On) の場合に true を返します。
     * @return 上記の組み合わせの場合 true
     */
    public boolean isCompactResolutionAllowed() {
        ScanSettingsMap scanSettings = (ScanSettingsMap) settings;
        String resolution = scanSettings.getValue("Resolution");
        String fileType = scanSettings.getValue("FileFormat");
        boolean isCompact = "On".equals(scanSettings.getValue("Compact"));
        // 300 never qualifies and 600 drops OOXMLPPTX: 150 with OOXMLPPTX is true, 600 with
        // OOXMLPPTX is false, and PDF needs Compact On at either resolution.
        if ("150".equals(resolution)) {
            return "OOXMLPPTX".equals(fileType)
                    || "OOXML_WORD".equals(fileType)
                    || ("PDF".equals(fileType) && isCompact);
        } else if ("600".equals(resolution)) {
            return "OOXML_WORD".equals(fileType)
                    || ("PDF".equals(fileType) && isCompact);
        }
        return false;
    }

    /**
     * Returns an empty list for a null key, but null for an unrecognised key or whenever the key's
     * current value is null, so callers must handle both; each branch iterates getContents, which
     * must not return null.
     */
    public ArrayList<CNMLSettingItem> getSelectableItems(String key) {
        ArrayList<CNMLSettingItem> selectableItems = new ArrayList<>();
        if (key == null) {
            return selectableItems;
        }
        ScanSettingsMap scanSettings = (ScanSettingsMap) settings;
        // The document size list depends on the default device's feed direction, which is read
        // again on every call.
        if ("DocSize".equals(key)) {
            ArrayList<CNMLSettingItem> filterItems = new ArrayList<>();
            List<CNMLSettingItem> items = scanSettings.getContents("DocSize");
            String currVal = scanSettings.getValue("DocSize");

            // 給紙方向の取得
            CNMLDevice defaultDevice = CNMLDeviceManager.getDefaultDevice();
            boolean isLandscapeFeed = false;
            // Only the exact string "1" selects the longer list; no default device or any other
            // value keeps the shorter one.
            if (defaultDevice != null && "1".equals(
                    defaultDevice.getPrintFeedDirection())) {
                isLandscapeFeed = true;
            }

            for (CNMLSettingItem item : items) {
                if (isLandscapeFeed) {
                    // This branch keeps Auto plus fourteen sizes, adding the A4R, A3, A5R, B4,
                    // B5R, LTRR, STMTR and 11X17 entries to the six sizes of the other branch.
                    if (!"scanSetting_Auto".equals(item.getValue())
                            && !"SIZE_A4_PORTRAIT".equals(item.getValue())
                            && !"SIZE_A4R_PORTRAIT".equals(item.getValue())
                            && !"SIZE_A3_PORTRAIT".equals(item.getValue())
                            && !"SIZE_A5_PORTRAIT".equals(item.getValue())
                            && !"SIZE_A5R_PORTRAIT".equals(item.getValue())
                            && !"SIZE_B4_PORTRAIT".equals(item.getValue())
                            && !"SIZE_B5_PORTRAIT".equals(item.getValue())
                            && !"SIZE_B5R_PORTRAIT".equals(item.getValue())
                            && !"SIZE_LETTER_PORTRAIT".equals(item.getValue())
                            && !"SIZE_LTRR_PORTRAIT".equals(item.getValue())
                            && !"SIZE_LEGAL_PORTRAIT".equals(item.getValue())
                            && !"SIZE_STMT_PORTRAIT".equals(item.getValue())
                            && !"SIZE_STMTR_PORTRAIT".equals(item.getValue())
                            && !"SIZE_11X17_PORTRAIT".equals(item.getValue())) {
                        continue;
                    }
                } else {
                    // Here only Auto and six sizes survive, so for example SIZE_A3_PORTRAIT is
                    // dropped even if the map offers it.
                    if (!"scanSetting_Auto".equals(item.getValue())
                            && !"SIZE_A4_PORTRAIT".equals(item.getValue())
                            && !"SIZE_A5_PORTRAIT".equals(item.getValue())
                            && !"SIZE_B5_PORTRAIT".equals(item.getValue())
                            && !"SIZE_LETTER_PORTRAIT".equals(item.getValue())
                            && !"SIZE_LEGAL_PORTRAIT".equals(item.getValue())
                            && !"SIZE_STMT_PORTRAIT".equals(item.getValue())) {
                        continue;
                    }
                }
                // Items keep the order getContents returns them in; matching is by value, so
                // duplicates in the source stay duplicated.
                filterItems.add(item);
            }
            selectableItems = markCurrent(currVal, filterItems);
        } else if ("FileFormat".equals(key)) {
            // The FileFormat whitelist holds exactly the five formats that the two compact checks
            // test.
            ArrayList<CNMLSettingItem> filterItems = new ArrayList<>();
            List<CNMLSettingItem> items = scanSettings.getContents("FileFormat");
            String currVal = scanSettings.getValue("FileFormat");

            for (CNMLSettingItem item : items) {
                // 未対応キーは除外
                if (!"PDF".equals(item.getValue())
                        && !"JPEG".equals(item.getValue())
                        && !"OOXMLPPTX".equals(item.getValue())
                        && !"OOXML_WORD".equals(item.getValue())
                        && !"TIFF".equals(item.getValue())) {
                    continue;
                }
                filterItems.add(item);
            }
            selectableItems = markCurrent(currVal, filterItems);
        } else if ("Resolution".equals(key)) {
            // Only 150, 300 and 600 are offered, and of these only 150 and 600 can ever pass
            // isCompactResolutionAllowed.
            ArrayList<CNMLSettingItem> filterItems = new ArrayList<>();
            List<CNMLSettingItem> items = scanSettings.getContents("Resolution");
            String currVal = scanSettings.getValue("Resolution");

            for (CNMLSettingItem item : items) {
                // 未対応キーは除外
                if (!"150".equals(item.getValue())
                        && !"300".equals(item.getValue())
                        && !"600".equals(item.getValue())) {
                    continue;
                }
                filterItems.add(item);
            }
            selectableItems = markCurrent(currVal, filterItems);
        } else if ("ColorMode".equals(key)) {
            // ColorMode keeps exactly the five modes that isCompactFormatAllowed distinguishes.
            ArrayList<CNMLSettingItem> filterItems = new ArrayList<>();
            List<CNMLSettingItem> items = scanSettings.getContents("ColorMode");
            String currVal = scanSettings.getValue("ColorMode");

            for (CNMLSettingItem item : items) {
                // 未対応キーは除外
                if (!"AutoGrayScale".equals(item.getValue())
                        && !"AutoBinary".equals(item.getValue())
                        && !"Color".equals(item.getValue())
                        && !"GrayScale".equals(item.getValue())
                        && !"Binary".equals(item.getValue())) {
                    continue;
                }
                filterItems.add(item);
            }
            selectableItems = markCurrent(currVal, filterItems);
        } else if ("BothSize".equals(key)) {
            ArrayList<CNMLSettingItem> filterItems = new ArrayList<>();
            List<CNMLSettingItem> items = scanSettings.getContents("BothSize");
            String currVal = scanSettings.getValue("BothSize");

            for (CNMLSettingItem item : items) {
                // 未対応キーは除外
                if (!"OneSideOfPaper".equals(item.getValue())
                        && !"LongEdge".equals(item.getValue())
                        && !"ShortEdge".equals(item.getValue())) {
                    continue;
                }
                filterItems.add(item);
            }
            selectableItems = markCurrent(currVal, filterItems);
        } else if ("FileType".equals(key)) {
            ArrayList<CNMLSettingItem> filterItems = new ArrayList<>();
            List<CNMLSettingItem> items = scanSettings.getContents("FileType");
            String currVal = scanSettings.getValue("FileType");

            for (CNMLSettingItem item : items) {
                // 未対応キーは除外
                if (!"String".equals(item.getValue())
                        && !"StrAndPict".equals(item.getValue())
                        && !"Picture".equals(item.getValue())) {
                    continue;
                }
                filterItems.add(item);
            }
            selectableItems = markCurrent(currVal, filterItems);
        } else if ("Concentration".equals(key)) {
            ArrayList<CNMLSettingItem> filterItems = new ArrayList<>();
            List<CNMLSettingItem> items = scanSettings.getContents("Concentration");
            String currVal = scanSettings.getValue("Concentration");

            // Nine levels from Minus4 to Setting4 are kept; any other level the map holds is
            // hidden from the list.
            for (CNMLSettingItem item : items) {
                // 未対応キーは除外
                if (!"Minus4".equals(item.getValue())
                        && !"Minus3".equals(item.getValue())
                        && !"Minus2".equals(item.getValue())
                        && !"Minus1".equals(item.getValue())
                        && !"Setting0".equals(item.getValue())
                        && !"Setting1".equals(item.getValue())
                        && !"Setting2".equals(item.getValue())
                        && !"Setting3".equals(item.getValue())
                        && !"Setting4".equals(item.getValue())) {
                    continue;
                }
                filterItems.add(item);
            }
            selectableItems = markCurrent(currVal, filterItems);
        } else if ("Compact".equals(key)) {
            // This branch, OCR and PDFUserPasswordEnabled below share an On/Off whitelist, and any
            // other value in the map is hidden.
            ArrayList<CNMLSettingItem> filterItems = new ArrayList<>();
            List<CNMLSettingItem> items = scanSettings.getContents("Compact");
            String currVal = scanSettings.getValue("Compact");
            for (CNMLSettingItem item : items) {
                // 未対応キーは除外
                if (!"On".equals(item.getValue())
                        && !"Off".equals(item.getValue())) {
                    continue;
                }
                filterItems.add(item);
            }
            selectableItems = markCurrent(currVal, filterItems);
        } else if ("OCR".equals(key)) {
            ArrayList<CNMLSettingItem> filterItems = new ArrayList<>();
            List<CNMLSettingItem> items = scanSettings.getContents("OCR");
            String currVal = scanSettings.getValue("OCR");
            for (CNMLSettingItem item : items) {
                // 未対応キーは除外
                if (!"On".equals(item.getValue())
                        && !"Off".equals(item.getValue())) {
                    continue;
                }
                filterItems.add(item);
            }
            selectableItems = markCurrent(currVal, filterItems);
        } else if ("PDFUserPasswordEnabled".equals(key)) {
            ArrayList<CNMLSettingItem> filterItems = new ArrayList<>();
            List<CNMLSettingItem> items = scanSettings.getContents("PDFUserPasswordEnabled");
            String currVal = scanSettings.getValue("PDFUserPasswordEnabled");
            for (CNMLSettingItem item : items) {
                // 未対応キーは除外
                if (!"On".equals(item.getValue())
                        && !"Off".equals(item.getValue())) {
                    continue;
                }
                filterItems.add(item);
            }
            selectableItems = markCurrent(currVal, filterItems);
        } else {
            // 未対応の設定キー
            selectableItems = null;
        }
        // Holds the marked list, the empty list for a null key, or null.
        return selectableItems;
    }

    /**
     * position indexes the filtered list from getSelectableItems, not the raw map contents, so an
     * item's index can differ between them; a null list or an out-of-range position leaves
     * settings unchanged.
     */
    public void selectItem(int position, String key) {
        List<CNMLSettingItem> items = getSelectableItems(key);
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        // Only this value is written; the compact combination checks are not consulted here.
        String value = items.get(position).getValue();
        ((ScanSettingsMap) settings).setValue(key, value);
    }

    /**
     * Writes directly without the whitelists that selectItem goes through, so any string can be
     * stored under any key.
     */
    public void setSetting(String key, String value) {
        ((ScanSettingsMap) settings).setValue(key, value);
    }

}
