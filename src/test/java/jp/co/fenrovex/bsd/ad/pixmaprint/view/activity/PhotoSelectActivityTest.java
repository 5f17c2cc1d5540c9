package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.di2.SettingsComponent;
import app.print.intent.PrintIntentHelper;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterManager;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

@RunWith(RobolectricTestRunner.class)
public class PhotoSelectActivityTest {

    /** The selected printer is held in a static field that outlives the test's application. */
    @After
    public void forgetTheSelectedPrinter() {
        PrinterManager.currentPrinter = null;
    }

    @Test
    public void picturesPickedForAnInkjetPrinterGoToThePrintPreview() {
        IjCsPrinterExtension printer = new IjCsPrinterExtension();
        printer.setMacAddress("00:11:22:33:44:55");
        printer.setXmlCapDevice("<capability/>");
        printer.parseXmlCapDeviceIfNecessary();
        SettingsComponent.create(RuntimeEnvironment.getApplication()).buildUseCase().register(printer);
        PhotoSelectActivity activity = Robolectric.buildActivity(PhotoSelectActivity.class).setup().get();

        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(Uri.parse("content://media/external/images/media/1"));
        picked.add(Uri.parse("content://media/external/images/media/2"));
        activity.startPhotoPrint(picked);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrintPreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, PrintIntentHelper.getPrintParams(next).items.size());
        assertEquals(picked.get(1), PrintIntentHelper.getPrintParams(next).items.get(1).uri);
    }
}
