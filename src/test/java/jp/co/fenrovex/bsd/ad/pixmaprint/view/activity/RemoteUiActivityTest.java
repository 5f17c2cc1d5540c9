package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.di2.SettingsComponent;
import app.webarchive.ModeSelectListener;
import app.webarchive.RemoteUiController;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterManager;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

@RunWith(RobolectricTestRunner.class)
public class RemoteUiActivityTest {

    @After
    public void forgetTheSelectedPrinter() {
        PrinterManager.currentPrinter = null;
    }

    @Test
    public void theRemoteUiItemOpensThePrintersPageOnceTheCertificateIsAccepted() {
        IjCsPrinterExtension printer = new IjCsPrinterExtension();
        printer.setMacAddress("00:11:22:33:44:55");
        printer.setModelName("TS8300");
        printer.setIpAddress("127.0.0.1");
        printer.setXmlCapDevice("<capability/>");
        printer.parseXmlCapDeviceIfNecessary();
        printer.setXmlConfDevice("<configuration/>");
        printer.parseXmlConfDeviceIfNecessary();
        // What the printer's capability tells (the parser is native): a remote UI shown in the app.
        printer.getCapDevice().flg_remote_ui = true;
        printer.getCapDevice().flg_showable_webview = true;
        printer.getCapDevice().remoteui_link = new String[]{"rui/index.html", "rui/maintenance.html"};
        SettingsComponent.create(RuntimeEnvironment.getApplication()).buildUseCase().register(printer);

        PrinterFunctionMenuActivity menu = Robolectric.buildActivity(PrinterFunctionMenuActivity.class).setup().get();
        // The remote UI item goes on here once the printer answered its connection check.
        menu.proceed();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(RemoteUiActivity.class.getName(), next.getComponent().getClassName());

        RemoteUiActivity remoteUi = Robolectric.buildActivity(RemoteUiActivity.class, next).setup().get();
        Fragment question = remoteUi.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(question instanceof RemoteUiActivity.SelfSignedCertDialog);
        assertNull(shadowOf(remoteUi.webView).getLastLoadedUrl());

        ((AlertDialog) ((DialogFragment) question).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("https://127.0.0.1/rui/index.html", shadowOf(remoteUi.webView).getLastLoadedUrl());
    }

    /**
     * A printer without the certificate guide flag asks first (the setup help); its continue opens the page of the
     * item chosen, the printer's second one here.
     */
    @Test
    public void theSetupHelpsContinueOpensThePageOfTheChosenItem() {
        IjCsPrinterExtension printer = new IjCsPrinterExtension();
        printer.setMacAddress("00:11:22:33:44:55");
        printer.setModelName("TS8300");
        printer.setIpAddress("127.0.0.1");
        printer.setXmlCapDevice("<capability/>");
        printer.parseXmlCapDeviceIfNecessary();
        printer.setXmlConfDevice("<configuration/>");
        printer.parseXmlConfDeviceIfNecessary();
        printer.getCapDevice().flg_remote_ui = true;
        printer.getCapDevice().flg_showable_webview = true;
        printer.getCapDevice().remoteui_link = new String[]{"rui/index.html", "rui/maintenance.html"};
        printer.getCapDevice().remoteui_link_typeb = new String[0];
        SettingsComponent.create(RuntimeEnvironment.getApplication()).buildUseCase().register(printer);
        PrinterFunctionMenuActivity menu = Robolectric.buildActivity(PrinterFunctionMenuActivity.class).setup().get();
        RemoteUiController controller = new RemoteUiController(menu.printerRepository);
        controller.activity = menu;
        controller.tabIndex = 1;

        // As the printer answers its connection check.
        new ModeSelectListener(controller, 1, true, printer).onResult(printer);
        ShadowLooper.idleMainLooper();
        DialogFragment help = (DialogFragment) menu.getSupportFragmentManager()
                .findFragmentByTag("TAG_DIALOG_GUIDE_REMOTEUI_FRAGMENT");
        ((android.app.AlertDialog) help.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(RemoteUiActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://127.0.0.1/rui/maintenance.html", next.getStringExtra("INTENT_KEY_URL_REMOTE_UI"));
    }
}
