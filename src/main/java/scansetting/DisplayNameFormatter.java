package scansetting;

import java.util.List;

import app.scansettings.ScanSettingsFilter;
import app.scansettings.ScanSettingsMap;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;

/** The MEAP scan screen's settings: the settings filter over the scan's settings map. */
public final class DisplayNameFormatter {
    public final ScanSettingsFilter filter = new ScanSettingsFilter();
    public final ScanSettingsMap config;
    public final int type;

    public DisplayNameFormatter(ScanSettingsMap config, int type) {
        filter.settings = config;
        this.config = config;
        this.type = type;
    }

    public ScanSettingsMap getConfig() {
        return config;
    }

    public String getValue(String key) {
        return getConfig().getValue(key);
    }

    public void setValue(String key, String value) {
        filter.setSetting(key, value);
    }

    public List<CNMLSettingItem> getOptions(String key) {
        return filter.getSelectableItems(key);
    }

    public void setIndex(int index, String key) {
        filter.selectItem(index, key);
    }

    /** The colour mode does not go with the file format (and compact choice). */
    public boolean needsGrayScale() {
        return filter.isCompactFormatAllowed();
    }

    /** The resolution does not go with the file format (and compact choice). */
    public boolean needsResolution300() {
        return filter.isCompactResolutionAllowed();
    }

    /** The format, colour mode, resolution and compact choices don't go together. */
    public boolean hasConflict() {
        return needsGrayScale() || needsResolution300();
    }
}
