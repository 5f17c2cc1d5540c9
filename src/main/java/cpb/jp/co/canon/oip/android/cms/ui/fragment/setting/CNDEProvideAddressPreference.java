package cpb.jp.co.canon.oip.android.cms.ui.fragment.setting;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

/**
 * 選択中のプリンターへアドレスを提供するかの設定です。タップで "0"(Off) と "1"(On) を切り替えます。
 */
public class CNDEProvideAddressPreference extends CNDECustomPreference {
    public CNDEProvideAddressPreference(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CNDEProvideAddressPreference(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
    }

    public CNDEProvideAddressPreference(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onClick() {
        super.onClick();
        callChangeListener("0".equals(value) ? "1" : "0");
    }
}
