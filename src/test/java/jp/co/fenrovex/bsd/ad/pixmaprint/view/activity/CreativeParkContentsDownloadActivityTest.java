package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.DialogFragment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import app.di2.SettingsComponent;
import app.print.intent.PrintIntentHelper;
import cpc.ContentsServer;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterManager;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

@RunWith(RobolectricTestRunner.class)
public class CreativeParkContentsDownloadActivityTest {

    private HttpServer server;

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("cpc.contents.port");
        System.clearProperty("cpc.contents.file");
        PrinterManager.currentPrinter = null;
    }

    @Test
    public void anAgreedDownloadOfADocumentGoesOnToTheDocumentConverter() throws Exception {
        File data = File.createTempFile("craft", ".pdf");
        Files.write(data.toPath(), new byte[] {37, 80, 68, 70});
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("cpc.contents.port", String.valueOf(socket.getLocalPort()));
        }
        System.setProperty("cpc.contents.file", data.getPath());
        server = ContentsServer.start();
        IjCsPrinterExtension printer = new IjCsPrinterExtension();
        printer.setMacAddress("00:11:22:33:44:55");
        SettingsComponent.create(RuntimeEnvironment.getApplication()).buildUseCase().register(printer);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreativeParkContentsDownloadActivity.class)
                .putExtra("CONTENTS_ID", "c1").putExtra("FILE_ID", data.getName());
        CreativeParkContentsDownloadActivity activity =
                Robolectric.buildActivity(CreativeParkContentsDownloadActivity.class, intent).setup().get();
        DialogFragment confirm =
                (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_download_confirm");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ShadowActivity.IntentForResult next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            next = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertEquals(LocalFileConverterActivity.class.getName(), next.intent.getComponent().getClassName());
        Uri file = PrintIntentHelper.getPrintParams(next.intent).imageUri;
        assertArrayEquals(Files.readAllBytes(data.toPath()), Files.readAllBytes(new File(file.getPath()).toPath()));
        data.delete();
    }
}
