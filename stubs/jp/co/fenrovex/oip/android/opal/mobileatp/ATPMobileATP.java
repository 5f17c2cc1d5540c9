// Stand-in for the conversion server's sign-in library, which can't be had here; it signs nobody in.
package jp.co.fenrovex.oip.android.opal.mobileatp;

import android.content.Context;

import jp.co.fenrovex.oip.android.opal.mobileatp.deviceregistration.ATPDeviceRegistrationRequest;
import jp.co.fenrovex.oip.android.opal.mobileatp.token.ATPResultAccessToken;

/** Registration and token calls; with no server to reach, each answers RESULT_UNAVAILABLE. */
public class ATPMobileATP {
    private final ATPCAMSConnectSetting setting;

    public ATPMobileATP(ATPCAMSConnectSetting setting) {
        this.setting = setting;
    }

    public ATPResult registerDevice(ATPDeviceRegistrationRequest request, Context context, ATPProxySetting proxy) {
        return new ATPResult(ATPResult.RESULT_UNAVAILABLE);
    }

    public ATPResultAccessToken getAccessToken(String[] scopes, Context context, String realm, ATPProxySetting proxy) {
        return new ATPResultAccessToken(ATPResult.RESULT_UNAVAILABLE, null);
    }
}
