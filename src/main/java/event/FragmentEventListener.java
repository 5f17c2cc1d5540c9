package event;

import androidx.annotation.NonNull;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.KeyWifiListener;

/**
 * The events the business-printer module's host passes to its screens: keys, network and
 * Bluetooth state changes, and the answer to a permission request.
 */
public interface FragmentEventListener extends KeyWifiListener {

    /** The back key; true when the screen handled it. */
    boolean onBackKey();

    void onMenuKey();

    void onWifiStateChanged(boolean isEnabled);

    void onWifiDirectStateChanged(boolean isEnabled);

    void onBleStateChanged(boolean isEnabled);

    void onBssidChanged();

    void onRequestPermissionsUserResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults);
}
