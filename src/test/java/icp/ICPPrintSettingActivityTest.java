package icp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import app.di2.SettingsComponent;
import app.obratia.PrinterDevice;
import app.printer.notify.SingleUseGate;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PhotoSelectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterMainActivity;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterManager;

@RunWith(RobolectricTestRunner.class)
public class ICPPrintSettingActivityTest {

    /** The selected printer, the print gate and the service's job flag are statics that outlive the test's application. */
    @After
    public void resetStatics() {
        PrinterManager.currentPrinter = null;
        SingleUseGate.release();
        ICPService.runningPrintTask = false;
    }

    @Test
    public void aCompactPrinterOpensItsSettingsAndItsPrintingFromThePrintScreen() throws Exception {
        PrinterDevice printer = new PrinterDevice();
        printer.setMacAddress("00:11:22:33:44:66");
        printer.setModelName("Compact");
        SettingsComponent.create(RuntimeEnvironment.getApplication()).buildUseCase().register(printer);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "1.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotoSelectActivity select = Robolectric.buildActivity(PhotoSelectActivity.class).setup().get();
        select.startPhotoPrint(new ArrayList<>(Collections.singletonList(Uri.fromFile(picture))));
        PrinterMainActivity main = Robolectric.buildActivity(PrinterMainActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();

        main.findViewById(R.id.button_container).performClick();
        ICPPrintSettingActivity settings = Robolectric.buildActivity(ICPPrintSettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = settings.findViewById(R.id.settings_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        assertEquals("3", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.list_text_right)).getText().toString());

        main.findViewById(R.id.imageBtn).performClick();
        ICPService service = Robolectric.buildService(ICPService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ICPService.class), service.onBind(null));
        ICPPrintingActivity printing = Robolectric.buildActivity(ICPPrintingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertFalse(printing.isFinishing());
        assertFalse(printing.getSupportActionBar().getTitle().toString().isEmpty());
        assertFalse(printing.titleText.getText().toString().isEmpty());
        assertEquals(printing.getString(R.string.ij_printing_activity_cancel), printing.cancelButton.getText().toString());

        // The stand-in printer never answers the job's search: it ends at "printer not found" (11), told in a dialog.
        for (int i = 0; i < 40 && !ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(11, service.status.copies);
        AlertDialog notFound = (AlertDialog) ShadowDialog.getLatestDialog();
        String title = shadowOf(notFound).getTitle().toString();
        String message = shadowOf(notFound).getMessage().toString();
        assertFalse(title.isEmpty() || message.isEmpty() || title.equals(message));
    }
}
