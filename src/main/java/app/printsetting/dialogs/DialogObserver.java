/*
 * Observes LiveData for one of two activities, selected by kind. Kind 0 receives an IntPair of
 * (paper position, auto-setting method). It shows the media confirmation dialog over the
 * print-setting activity's cassette settings. Any other kind receives a Void event and shows the
 * rating dialog on the printing activity.
 */
package app.printsetting.dialogs;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import app.printing.IntPair;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.ijprintsetting.IJPrintSettingActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.printing.IJPrintingActivity;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.rating.RatingDialogFragment;

public final class DialogObserver implements Observer {
    public final int kind;
    public final PrinterConnectActivity owner;

    public DialogObserver(PrinterConnectActivity activity, int kind) {
        this.kind = kind;
        this.owner = activity;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                IntPair intPair = (IntPair) obj;
                int selectedPaperPos = intPair.first;
                IJPrintSettingActivity iJPrintSettingActivity = (IJPrintSettingActivity) this.owner;
                // Passing the settings to the constructor lets onCreateDialog use them directly. A
                // recreated fragment reads them from the host activity instead.
                PrintMediaDialogFragment printMediaDialogFragment = new PrintMediaDialogFragment(iJPrintSettingActivity.cassetteSettings);
                Bundle bundle = new Bundle();
                // fragment_tag selects the confirm-face branch in
                // PrintMediaDialogFragment.onCreateDialog. args_position is the index into the
                // media items loaded there.
                bundle.putString("fragment_tag", "dialog_confirm_face_dialog");
                bundle.putInt("args_auto_setting_method", intPair.second);
                bundle.putInt("args_position", selectedPaperPos);
                printMediaDialogFragment.setArguments(bundle);
                printMediaDialogFragment.show(iJPrintSettingActivity.getSupportFragmentManager(), "dialog_confirm_face_dialog");
                return;
            default:
                Void value = (Void) obj;
                FragmentManager supportFragmentManager = ((IJPrintingActivity) this.owner).getSupportFragmentManager();
                new RatingDialogFragment().show(supportFragmentManager, "fragment_rating_dialog");
                return;
        }
    }
}
