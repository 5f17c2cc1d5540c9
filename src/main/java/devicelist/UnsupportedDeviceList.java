package devicelist;

import jp.co.fenrovex.android.cnml.common.plist.CNMLPListLoader;

/**
 * The models the scan top screen shows its message for, loaded once from the asset
 * AutoOnlineUnSupportDeviceList.plist; null until loaded.
 */
public final class UnsupportedDeviceList {
    public static CNMLPListLoader.ArrayItem items = null;

    private UnsupportedDeviceList() {
    }
}
