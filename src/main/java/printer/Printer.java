package printer;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every printer kind: address, MAC address, model name, nickname and device category
 * (1 inkjet, 2 CAPM, 3 NMP, 4 print server), kept in a "common_printer" SharedPreferences file
 * under the keys that PrinterManager.loadPrinter reads.
 */
public class Printer {

    private String mIpAddress;
    private String mMacAddress;
    private String mModelName;
    private String mNickname;
    private int mDeviceCategory;
    private String mNsdUuid;
    private String mNsdMdl;

    public String getIpAddress() {
        return mIpAddress;
    }

    public void setIpAddress(String ipAddress) {
        mIpAddress = ipAddress;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public void setMacAddress(String macAddress) {
        mMacAddress = macAddress;
    }

    public String getModelName() {
        return mModelName;
    }

    public void setModelName(String modelName) {
        mModelName = modelName;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        mNickname = nickname;
    }

    public int getDeviceCategory() {
        return mDeviceCategory;
    }

    public void setDeviceCategory(int deviceCategory) {
        mDeviceCategory = deviceCategory;
    }

    public String getNsdUuid() {
        return mNsdUuid;
    }

    public void setNsdUuid(String nsdUuid) {
        mNsdUuid = nsdUuid;
    }

    public String getNsdMdl() {
        return mNsdMdl;
    }

    public void setNsdMdl(String nsdMdl) {
        mNsdMdl = nsdMdl;
    }

    public List<Object> getFunctions(Context context) {
        return new ArrayList<>();
    }

    public List<PrinterSetting> getSettings(Context context, int functionType) {
        return new ArrayList<>();
    }

    public Class<?> getFunctionClass(int functionType) {
        return null;
    }

    public Class<?> getSettingClass(int settingType) {
        return null;
    }

    public boolean supports(int functionType) {
        return false;
    }

    public void save(SharedPreferences pref) {
        pref.edit()
                .putInt("key_device_category", mDeviceCategory)
                .putString("key_ip_address", mIpAddress)
                .putString("key_mac_address", mMacAddress)
                .putString("key_model_name", mModelName)
                .putString("key_nickname", mNickname)
                .commit();
    }

    public void load(SharedPreferences pref) {
        mDeviceCategory = pref.getInt("key_device_category", 0);
        mIpAddress = pref.getString("key_ip_address", null);
        mMacAddress = pref.getString("key_mac_address", null);
        mModelName = pref.getString("key_model_name", null);
        mNickname = pref.getString("key_nickname", null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        String mac = getMacAddress();
        return mac != null && mac.equalsIgnoreCase(((Printer) o).getMacAddress());
    }

    @Override
    public int hashCode() {
        String mac = getMacAddress();
        return mac == null ? 0 : mac.toLowerCase(java.util.Locale.ROOT).hashCode();
    }
}
