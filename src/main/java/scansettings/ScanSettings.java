package scansettings;

import java.util.List;

import app.scan.control.ScanSettingsController;
import app.scansettings.ScanSettingsMap;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;

/** The scan top screen's settings: the settings controller over the device's settings map. */
public final class ScanSettings {
    public final ScanSettingsController controller = new ScanSettingsController();
    public final int type;

    public ScanSettings(ScanSettingsMap settings, int type) {
        controller.settingsSource = settings;
        this.type = type;
    }

    public ScanSettingsMap getScanParams() {
        return (ScanSettingsMap) controller.settingsSource;
    }

    public String getCurrentValue(String key) {
        return getScanParams().getValue(key);
    }

    public void setCurrentValue(String key, String value) {
        controller.setSetting(key, value);
    }

    public List<CNMLSettingItem> getSettingItems(String key) {
        return controller.getOptions(key);
    }

    public void setCurrentIndex(int index, String key) {
        controller.selectOption(index, key);
    }
}
