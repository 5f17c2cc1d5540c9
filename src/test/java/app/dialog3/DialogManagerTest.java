package app.dialog3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {

    @Test
    public void theInputAndPageRangeDialogsShowWithTheViewsTheirShowListenersSet() {
        PrinterConnectActivity activity = Robolectric.buildActivity(PrinterConnectActivity.class).setup().get();
        DialogManager manager = new DialogManager(activity);

        manager.inputDialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((EditText) manager.inputDialog.findViewById(R.id.numberInputTxt)).getText().toString());

        manager.showListDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DialogManager.lastTitle,
                ((android.widget.TextView) manager.confirmDialog.findViewById(R.id.dialog_title)).getText().toString());
    }
}
