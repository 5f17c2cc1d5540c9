package cpb.jp.co.canon.oip.android.cms.ui.fragment.setting;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

public class CNDEProxyPreference extends CNDECustomPreference {
    public CNDEProxyPreference(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CNDEProxyPreference(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
    }

    public CNDEProxyPreference(@NonNull Context context) {
        super(context);
    }
}
