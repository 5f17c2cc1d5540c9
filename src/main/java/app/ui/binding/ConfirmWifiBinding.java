package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Holds the SSID and the three choice buttons of layout confirm_wifi.
 * getRoot() returns the LinearLayout.
 */
public final class ConfirmWifiBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView ssid;

    @NonNull
    public final TextView confirmWifiSettingsButton;

    @NonNull
    public final TextView confirmWifiRouterButton;

    @NonNull
    public final TextView tryOtherConnectionButton;

    public ConfirmWifiBinding(@NonNull LinearLayout rootView, @NonNull TextView ssid,
            @NonNull TextView confirmWifiSettingsButton, @NonNull TextView confirmWifiRouterButton,
            @NonNull TextView tryOtherConnectionButton) {
        this.rootView = rootView;
        this.ssid = ssid;
        this.confirmWifiSettingsButton = confirmWifiSettingsButton;
        this.confirmWifiRouterButton = confirmWifiRouterButton;
        this.tryOtherConnectionButton = tryOtherConnectionButton;
    }

    @Override
    @NonNull
    public final LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ConfirmWifiBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ConfirmWifiBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.confirm_wifi, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ConfirmWifiBinding bind(@NonNull View rootView) {
        TextView ssid = rootView.findViewById(R.id.ssid);
        TextView confirmWifiSettingsButton = rootView.findViewById(R.id.confirm_wifi_settings_button);
        TextView confirmWifiRouterButton = rootView.findViewById(R.id.confirm_wifi_router_button);
        TextView tryOtherConnectionButton = rootView.findViewById(R.id.try_other_connection_button);
        if (ssid == null || confirmWifiSettingsButton == null || confirmWifiRouterButton == null
                || tryOtherConnectionButton == null) {
            throw new NullPointerException("Missing required view in confirm_wifi");
        }
        return new ConfirmWifiBinding((LinearLayout) rootView, ssid, confirmWifiSettingsButton,
                confirmWifiRouterButton, tryOtherConnectionButton);
    }
}
