package cpb.jp.co.canon.oip.android.cms.ui.fragment.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import lifecycle.ActivityTracker;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDECustomDialog;
import dialoglistener.BaseDialogListener;

/**
 * 入力ダイアログで値を編集する設定項目です。OK で入力値を変更リスナへ渡します。
 */
public class CNDESendmailPreference extends CNDECustomPreference {
    public AlertDialog dialog = null;

    public CNDESendmailPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CNDESendmailPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CNDESendmailPreference(Context context) {
        super(context);
    }

    @Override
    public void onClick() {
        FragmentManager gFM = ActivityTracker.INSTANCE.getFragmentManager();
        if (gFM != null && gFM.findFragmentByTag("SET002_TAG") == null) {
            CNDECustomDialog.newInstanceById(new InputDialogListener(), R.string.gl_SendmailSetting, 0, R.string.gl_Ok,
                    R.string.gl_Cancel, R.layout.set002_sendmail_dialog, true).addFragmentAllowingStateLoss(gFM, "SET002_TAG");
        }
        super.onClick();
    }

    public class InputDialogListener extends BaseDialogListener implements CNDECustomDialog.DialogListener {
        @Override
        public void onDialogShown(String tag, AlertDialog gDialog) {
            CNDESendmailPreference.this.dialog = gDialog;
            EditText edit = gDialog.findViewById(R.id.set002_edit_sendmail);
            edit.setText(CNDESendmailPreference.this.value);
            edit.selectAll();
            CNDESendmailPreference.this.focusEditText(gDialog, R.id.set002_edit_sendmail);
        }

        @Override
        public void onDialogDismissed(String tag, int gResult) {
            if ("SET002_TAG".equals(tag) && gResult == 1 && CNDESendmailPreference.this.dialog != null) {
                EditText edit = CNDESendmailPreference.this.dialog.findViewById(R.id.set002_edit_sendmail);
                CNDESendmailPreference.this.callChangeListener(edit.getText().toString());
            }
            CNDESendmailPreference.this.dialog = null;
        }
    }
}
