/*
 * Declares a setting session: initialize, read a setting as an int through a CNMLSettingInterface,
 * query its maximum, minimum and default, then terminate.
 */
package device.settings;

import jp.co.fenrovex.android.cnml.device.CNMLSettingInterface;

public interface SettingSession {

    void initialize();

    int getSetting(CNMLSettingInterface settingInterface);

    int getMaxValue();

    int getMinValue();

    int getDefaultValue();

    void terminate();
}
