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
public class CNDESNMPPreference extends CNDECustomPreference {
    public AlertDialog dialog = null;

    public CNDESNMPPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CNDESNMPPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CNDESNMPPreference(Context context) {
        super(context);
    }

    @Override
    public void onClick() {
        FragmentManager gFM = ActivityTracker.INSTANCE.getFragmentManager();
        if (gFM != null && gFM.findFragmentByTag("SET004_TAG") == null) {
            CNDECustomDialog.newInstanceById(new InputDialogListener(), R.string.gl_SnmpCommunityNameSetting, 0, R.string.gl_Ok,
                    R.string.gl_Cancel, R.layout.set004_snmp_dialog, true).addFragmentAllowingStateLoss(gFM, "SET004_TAG");
        }
        super.onClick();
    }

    public class InputDialogListener extends BaseDialogListener implements CNDECustomDialog.DialogListener {
        @Override
        public void onDialogShown(String tag, AlertDialog gDialog) {
            CNDESNMPPreference.this.dialog = gDialog;
            EditText edit = gDialog.findViewById(R.id.set004_edit_snmp);
            edit.setText(CNDESNMPPreference.this.value);
            edit.selectAll();
            CNDESNMPPreference.this.focusEditText(gDialog, R.id.set004_edit_snmp);
        }

        @Override
        public void onDialogDismissed(String tag, int gResult) {
            if ("SET004_TAG".equals(tag) && gResult == 1 && CNDESNMPPreference.this.dialog != null) {
                EditText edit = CNDESNMPPreference.this.dialog.findViewById(R.id.set004_edit_snmp);
                CNDESNMPPreference.this.callChangeListener(edit.getText().toString());
            }
            CNDESNMPPreference.this.dialog = null;
        }
    }
}
