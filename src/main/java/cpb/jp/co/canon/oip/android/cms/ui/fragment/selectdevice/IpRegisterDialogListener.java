package cpb.jp.co.canon.oip.android.cms.ui.fragment.selectdevice;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDECustomDialog;
import dialoglistener.BaseDialogListener;
import j8.AppContextHolder;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import l7.ScreenRouter;

/**
 * 見つからなかったアドレスを手動登録の機器として登録するダイアログ（名称、LPR キュー名、ポート、
 * バイトカウント）です。登録すると機器一覧へ戻ります。
 */
public class IpRegisterDialogListener extends BaseDialogListener implements CNDECustomDialog.DialogListener {

    private final CNDEManualSearchFragment fragment;

    private final CNMLDevice device;

    private AlertDialog dialog;

    public IpRegisterDialogListener(CNDEManualSearchFragment fragment, CNMLDevice device) {
        this.fragment = fragment;
        this.device = device;
    }

    @Override
    public void onDialogShown(String tag, AlertDialog alertDialog) {
        dialog = alertDialog;
        ((EditText) alertDialog.findViewById(R.id.custom_name_edit_text)).setText(device.getAddress());
        ((RadioGroup) alertDialog.findViewById(R.id.port_number_radio_group)).check(R.id.port_value_0_radio_button);
    }

    @Override
    public void onDialogDismissed(String tag, int result) {
        if (result == 1 && dialog != null) {
            device.setCustomName(((EditText) dialog.findViewById(R.id.custom_name_edit_text)).getText().toString());
            device.setLPRQueueName(((EditText) dialog.findViewById(R.id.lpr_queue_edit_text)).getText().toString());
            device.setPrintPort(((RadioGroup) dialog.findViewById(R.id.port_number_radio_group))
                    .getCheckedRadioButtonId() == R.id.port_value_0_radio_button ? "0" : "1");
            device.setUseByteCountType(((CheckBox) dialog.findViewById(R.id.byte_count_checkbox)).isChecked() ? "1" : "0");
            AppContextHolder.registerDevice(device);
            fragment.switchFragment(ScreenRouter.ScreenType.DTC001_SELECT_DEVICE);
        }
        dialog = null;
        fragment.setClickedFlg(false);
    }
}
