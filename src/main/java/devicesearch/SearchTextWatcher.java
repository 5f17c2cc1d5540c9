package devicesearch;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.selectdevice.CNDEManualSearchFragment;

/**
 * 検索アドレスの入力中、入力が空のあいだは OK ボタンを無効にします。
 */
public class SearchTextWatcher implements TextWatcher {

    private final CNDEManualSearchFragment fragment;

    private final Button okButton;

    public SearchTextWatcher(CNDEManualSearchFragment fragment, Button okButton) {
        this.fragment = fragment;
        this.okButton = okButton;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (okButton != null) {
            okButton.setEnabled(s.toString().trim().length() > 0);
        }
    }
}
