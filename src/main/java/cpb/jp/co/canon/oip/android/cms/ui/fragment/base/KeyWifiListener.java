package cpb.jp.co.canon.oip.android.cms.ui.fragment.base;

/**
 * Callbacks for back and menu keys, Wi‑Fi enable changes and BSSID changes; CmsListFragment
 * implements them.
 */
public interface KeyWifiListener {

    public boolean onBackKey();

    public void onMenuKey();

    public void onWifiStateChanged(boolean enabled);

    public void onBssidChanged();

}
