/*
 * Keeps the selectable scan settings in memory and serves them through CNMLSettingInterface. The
 * constructor copies the holder's lists into settingLists, one CNMLSettingItem list per key with
 * the selection marked by the current flag, and puts free-text settings into defaultValues.
 * Callers use generic names such as DocSize or ColorMode, which resolveKey turns into feeder or
 * platen keys according to the current InputSetting, so that setting decides which side a lookup
 * reaches. setValue selects an item, reports a switch of input side and mirrors color mode to the
 * other side; terminate empties both maps.
 */
package app.scansettings;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.device.CNMLSettingInterface;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;

public final class ScanSettingsMap implements CNMLSettingInterface {
    /**
     * Maps a key to its list of CNMLSettingItem; the selection is the isCurrent flag on the items,
     * not a separate field.
     */
    public final HashMap settingLists = new HashMap();
    /**
     * Holds settings with a single free value, such as the password or input size offsets;
     * getCurrentValue looks here only for keys absent from settingLists.
     */
    public final HashMap defaultValues = new HashMap();

    public ScanSettingsMap(ScanSettingsHolder scanSettingsHolder) {
        // A null holder leaves both maps empty, so every lookup returns null or false.
        if (scanSettingsHolder == null) {
            return;
        }
        // Null formats fall back to PDF and JPEG, with PDF selected as the first entry.
        if (scanSettingsHolder.fileFormats != null) {
            putItems("FileFormat", null, scanSettingsHolder.fileFormats);
        } else {
            ArrayList<String> formats = new ArrayList<>();
            formats.add("PDF");
            formats.add("JPEG");
            putItems("FileFormat", null, formats);
        }
        // A null list makes putItems store nothing, so that setting is then reported as not
        // enabled.
        putItems("PDFUserPasswordEnabled", null, scanSettingsHolder.pdfUserPasswordEnabled);
        putItems("Compact", null, scanSettingsHolder.compact);
        putItems("OCR", null, scanSettingsHolder.ocr);
        putItems("PDFUserPassword", "", null);
        putItems("scanSetting_DocumentSizeADF", null, scanSettingsHolder.docSizeAdf);
        putItems("scanSetting_DocumentSizePlaten", null, scanSettingsHolder.docSizePlaten);
        // Numbers become decimal strings, so resolution 300 is stored and selected as "300",
        // matching the label keys in SettingLabels.
        putItems("scanSetting_ResolutionADF", null, toStringList(scanSettingsHolder.resolutionAdf));
        putItems("scanSetting_ResolutionPlaten", null, toStringList(scanSettingsHolder.resolutionPlaten));
        putItems("scanSetting_ColorModeADF", null, scanSettingsHolder.colorModeAdf);
        putItems("scanSetting_ColorModePlaten", null, scanSettingsHolder.colorModePlaten);
        putItems("scanSetting_GradationColorADF", null, toStringList(scanSettingsHolder.gradationColorAdf));
        putItems("scanSetting_GradationColorPlaten", null, toStringList(scanSettingsHolder.gradationColorPlaten));
        putItems("scanSetting_GradationGrayScaleADF", null, toStringList(scanSettingsHolder.grayScaleAdf));
        putItems("scanSetting_GradationGrayScalePlaten", null, toStringList(scanSettingsHolder.grayScalePlaten));
        ArrayList<String> inputSettings = scanSettingsHolder.inputSettings;
        // "Auto" is offered only when both the feeder and the platen are available
        if (inputSettings.contains("ADF") && inputSettings.contains("Platen")) {
            // This inserts into the holder's own list, so the holder changes too, and since Auto
            // becomes the first entry it is the initial selection.
            inputSettings.add(0, "Auto");
        }
        putItems("InputSetting", null, inputSettings);
        ArrayList<String> fileTypes = scanSettingsHolder.fileTypes;
        // The holder's list is changed in place and must not be null; StrAndPict is appended if
        // absent, so it is the default only when it was already first.
        if (!fileTypes.contains("StrAndPict")) {
            fileTypes.add("StrAndPict");
        }
        putItems("FileType", null, fileTypes);
        putItems("InputSizeEnabled", "false", null);
        putItems("InputSizeOffsetX", "0", null);
        putItems("InputSizeOffsetY", "0", null);
        putItems("InputSizeWidth", "0", null);
        putItems("InputSizeHeight", "0", null);
        if (scanSettingsHolder.bothSizes != null) {
            putItems("BothSize", null, scanSettingsHolder.bothSizes);
        } else {
            ArrayList<String> bothSizes = new ArrayList<>();
            bothSizes.add("LongEdge");
            bothSizes.add("ShortEdge");
            putItems("BothSize", null, bothSizes);
        }
        putItems("Concentration", null, scanSettingsHolder.concentration);
        putItems("WebdavHostName", "", null);
    }

    /**
     * A null list yields an empty list, not null, so putItems still stores an empty list and the
     * key counts as enabled.
     */
    public static ArrayList<String> toStringList(ArrayList<Integer> numbers) {
        ArrayList<String> strings = new ArrayList<>();
        if (numbers != null) {
            Iterator<Integer> it = numbers.iterator();
            while (it.hasNext()) {
                strings.add(String.valueOf(it.next().intValue()));
            }
        }
        return strings;
    }

    /**
     * Stores a list setting (first value selected unless {@code initialValue} is given)
     * or, when {@code values} is null, a single-value setting.
     */
    public final void putItems(String key, String initialValue, ArrayList<String> values) {
        HashMap lists = this.settingLists;
        boolean isCurrent = false;
        if (values != null) {
            // Without an initial value the first entry is selected; an empty list keeps it null,
            // so no item becomes current.
            if (initialValue == null && values.size() > 0) {
                initialValue = values.get(0);
            }
            ArrayList items = new ArrayList();
            Iterator<String> it = values.iterator();
            while (it.hasNext()) {
                String next = it.next();
                // Every entry equal to the initial value is flagged, so duplicates give several
                // current items; getCurrentValue then reads the first.
                if (next != null && initialValue != null && initialValue.equals(next)) {
                    isCurrent = true;
                }
                items.add(new CNMLSettingItem(key, next, true, isCurrent));
                isCurrent = false;
            }
            lists.put(key, items);
            lists.containsKey(key);
            return;
        }
        // With both values and initialValue null nothing is stored, and a second call for the same
        // key overwrites the earlier value.
        if (initialValue != null) {
            this.defaultValues.put(key, initialValue);
            lists.containsKey(key);
        }
    }

    /**
     * Maps a generic setting key to its feeder or platen specific key,
     * depending on the currently selected input.
     */
    public final String resolveKey(String key) {
        if (key == null) {
            return key;
        }
        // Reads the selection straight from settingLists, so resolving does not recurse;
        // InputSetting itself is passed through unchanged.
        String currentValue = getCurrentValue("InputSetting");
        // ADF, ADFDuplex and Auto all resolve to the ADF keys and Platen to the platen keys; any
        // other or missing input leaves the key as given, e.g. DocSize stays DocSize and then
        // matches no list.
        if (!"ADF".equals(currentValue) && !"ADFDuplex".equals(currentValue) && !"Auto".equals(currentValue)) {
            if ("Platen".equals(currentValue)) {
                if ("DocSize".equals(key)) {
                    key = "scanSetting_DocumentSizePlaten";
                } else if ("Resolution".equals(key)) {
                    key = "scanSetting_ResolutionPlaten";
                } else if ("ColorMode".equals(key)) {
                    key = "scanSetting_ColorModePlaten";
                } else if ("GradationColor".equals(key)) {
                    key = "scanSetting_GradationColorPlaten";
                } else if ("GradationGrayScale".equals(key)) {
                    key = "scanSetting_GradationGrayScalePlaten";
                }
            }
        } else if ("DocSize".equals(key)) {
            key = "scanSetting_DocumentSizeADF";
        } else if ("Resolution".equals(key)) {
            key = "scanSetting_ResolutionADF";
        } else if ("ColorMode".equals(key)) {
            key = "scanSetting_ColorModeADF";
        } else if ("GradationColor".equals(key)) {
            key = "scanSetting_GradationColorADF";
        } else if ("GradationGrayScale".equals(key)) {
            key = "scanSetting_GradationGrayScaleADF";
        }
        return key;
    }

    public final String getCurrentValue(String key) {
        String value = null;
        if (key == null) {
            return null;
        }
        HashMap lists = this.settingLists;
        // List settings answer with the value of the first current item, or null if none is
        // flagged; only keys absent from settingLists fall back to defaultValues.
        if (lists.containsKey(key)) {
            Iterator it = ((List) lists.get(key)).iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                CNMLSettingItem item = (CNMLSettingItem) it.next();
                if (item != null && item.isCurrent()) {
                    value = item.getValue();
                    break;
                }
            }
        } else {
            HashMap values = this.defaultValues;
            if (values.containsKey(key)) {
                return (String) values.get(key);
            }
        }
        return value;
    }

    public final void selectItem(String key, String value) {
        if (key == null || value == null) {
            return;
        }
        HashMap lists = this.settingLists;
        boolean found = false;
        // Builds a new list with the flag moved to the matching item and stores it only if some
        // item matched, so an unknown value leaves the old selection intact.
        if (lists.containsKey(key)) {
            ArrayList items = new ArrayList();
            for (CNMLSettingItem item : getContents(key)) {
                boolean isCurrent = value.equals(item.getValue());
                items.add(new CNMLSettingItem(item.getKey(), item.getValue(), item.isEnabled(), isCurrent));
                if (isCurrent) {
                    found = true;
                }
            }
            if (found) {
                lists.put(key, items);
                return;
            }
            return;
        }
        HashMap values = this.defaultValues;
        if (values.containsKey(key)) {
            values.put(key, value);
        }
    }

    @Override
    public final List<CNMLSettingItem> getContents(@Nullable String name) {
        // Returns null for an unknown or unresolved name; the list returned is the one held in the
        // map.
        return (List) this.settingLists.get(resolveKey(name));
    }

    @Override
    public final String getValue(@Nullable String name) {
        if (name == null) {
            return null;
        }
        return getCurrentValue(resolveKey(name));
    }

    @Override
    public final boolean isEnabled(@Nullable String name) {
        if (CNMLJCmnUtil.isEmpty(name)) {
            return false;
        }
        String key = resolveKey(name);
        // A setting counts as enabled once its resolved key exists in either map, even with an
        // empty list.
        return this.settingLists.containsKey(key) || this.defaultValues.containsKey(key);
    }

    /**
     * Returns true when the input setting switched between the feeder and the platen side.
     */
    @Override
    public final boolean setValue(@Nullable String name, @Nullable String value) {
        boolean inputSideChanged = false;
        if (name == null && value == null) {
            return false;
        }
        // An unknown setting has no current value, so this returns false before anything is
        // selected; that also rejects a null name with a non-null value.
        String previousValue = getValue(name);
        if (previousValue == null) {
            return false;
        }
        String key = resolveKey(name);
        selectItem(key, value);
        // Example: with Platen selected, setting InputSetting to ADF returns true, while ADF to
        // ADFDuplex returns false because both use the feeder keys.
        if (key != null && "InputSetting".equals(key)) {
            String newInput = getValue("InputSetting");
            if ("ADF".equals(newInput) || "ADFDuplex".equals(newInput)) {
                inputSideChanged = "Platen".equals(previousValue) || "Auto".equals(previousValue);
            } else if ("Platen".equals(newInput)) {
                inputSideChanged = "ADF".equals(previousValue) || "ADFDuplex".equals(previousValue) || "Auto".equals(previousValue);
            } else {
                inputSideChanged = "Auto".equals(newInput)
                        && ("ADFDuplex".equals(previousValue) || "ADF".equals(previousValue) || "Platen".equals(previousValue));
            }
        }
        if (key == null) {
            return inputSideChanged;
        }
        // Keep the color mode of the feeder and the platen in sync
        String otherKey = null;
        if ("scanSetting_ColorModeADF".equals(key)) {
            otherKey = "scanSetting_ColorModePlaten";
        } else if ("scanSetting_ColorModePlaten".equals(key)) {
            otherKey = "scanSetting_ColorModeADF";
        }
        if (otherKey == null) {
            return inputSideChanged;
        }
        // The value is read back after selection, so if the requested mode was not in the list the
        // other side gets this side's unchanged mode.
        String colorMode = getValue(key);
        if (colorMode != null) {
            selectItem(otherKey, colorMode);
        }
        return inputSideChanged;
    }

    @Override
    public final void terminate() {
        // Each list is cleared before the maps, so lists already handed out by getContents become
        // empty as well.
        Iterator it = ((Collection) this.settingLists.values()).iterator();
        while (it.hasNext()) {
            ((List) it.next()).clear();
        }
        this.settingLists.clear();
        this.defaultValues.clear();
    }
}
