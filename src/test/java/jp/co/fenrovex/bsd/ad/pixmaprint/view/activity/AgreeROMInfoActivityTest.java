package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.di2.SettingsComponent;
import com.google.firebase.inappmessaging.internal.AgreeROMInfoMenuAction;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterManager;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

@RunWith(RobolectricTestRunner.class)
public class AgreeROMInfoActivityTest {

    @After
    public void forgetTheSelectedPrinter() {
        PrinterManager.currentPrinter = null;
    }

    /** Without a selected printer the agreement screen closes at once instead of failing. */
    @Test
    public void withoutAPrinterTheAgreementScreenCloses() {
        AgreeROMInfoActivity agreement = Robolectric.buildActivity(AgreeROMInfoActivity.class).create().get();
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void theAgreementOfThePrinterMenuIsSentToThePrinter() throws InterruptedException {
        IjCsPrinterExtension printer = new IjCsPrinterExtension();
        printer.setMacAddress("00:11:22:33:44:55");
        printer.setModelName("TS8300");
        printer.setNickname("TS8300 series");
        printer.setIpAddress("127.0.0.1");
        printer.setProtocolGettingStatus(0); // as the network search leaves it
        printer.setXmlCapDevice("<capability/>");
        printer.parseXmlCapDeviceIfNecessary();
        printer.setXmlConfDevice("<configuration/>");
        printer.parseXmlConfDeviceIfNecessary();
        // What the printer tells (the parsers are native): no remote UI links, an agreement of type 1.
        printer.getCapDevice().remoteui_link = new String[0];
        printer.setPliAgreementType(1);
        SettingsComponent.create(RuntimeEnvironment.getApplication()).buildUseCase().register(printer);

        PrinterFunctionMenuActivity menu = Robolectric.buildActivity(PrinterFunctionMenuActivity.class).setup().get();
        // The agreement item goes on here once the printer answered its connection check.
        new AgreeROMInfoMenuAction(menu, 1).dispatch();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(AgreeROMInfoActivity.class.getName(), next.getComponent().getClassName());

        AgreeROMInfoActivity agreement = Robolectric.buildActivity(AgreeROMInfoActivity.class, next).setup().get();
        assertEquals(agreement.getString(R.string.n54_4_rom_gather_agree),
                ((TextView) agreement.findViewById(R.id.title_text)).getText().toString());
        assertEquals("TS8300 series", ((TextView) agreement.findViewById(R.id.title_printer_name)).getText().toString());

        agreement.findViewById(R.id.btnAgree).performClick();
        // No printer answers here: the send ends in the message that the printer was not reached.
        for (int i = 0; i < 400 && agreement.getSupportFragmentManager().findFragmentByTag("dialog") == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(agreement.getSupportFragmentManager().findFragmentByTag("dialog")
                instanceof AgreeROMInfoActivity.DisconnectDialogFragment);
    }
}
