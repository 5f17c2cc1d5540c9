package cpb.jp.co.canon.oip.android.cms.ui.fragment.setting;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

/**
 * WIFI-DIRECT setting preference.
 */
public class CNDEWifiDirectSettingPreference extends CNDECustomPreference {
    /**
     * Constructor.
     *
     * @param context      Context.
     * @param attrs        Attributes.
     * @param defStyleAttr Style attribute.
     */
    public CNDEWifiDirectSettingPreference(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr) {
        // All three constructors only pass through to CNDECustomPreference, so this preference
        // behaves exactly as that class does.
        super(context, attrs, defStyleAttr);
    }

    /**
     * Constructor.
     *
     * @param context Context.
     * @param attrs   Attributes.
     */
    public CNDEWifiDirectSettingPreference(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor.
     *
     * @param context Context.
     */
    public CNDEWifiDirectSettingPreference(@NonNull Context context) {
        super(context);
    }
}
