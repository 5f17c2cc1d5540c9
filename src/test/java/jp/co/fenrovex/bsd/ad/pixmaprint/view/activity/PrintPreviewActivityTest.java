package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.di2.SettingsComponent;
import app.printsetting.dialogs.PrintMediaDialogFragment;
import app.exif.ImageData;
import app.webarchive.PrintJobInfo;
import app.printsettings.PrintSettings;
import app.printer.notify.SingleUseGate;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.network.print.PrintService;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.ijprintsetting.IJPrintSettingActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.printing.IJPrintingActivity;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPaperSizeInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterManager;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

@RunWith(RobolectricTestRunner.class)
public class PrintPreviewActivityTest {

    /** The selected printer and the print gate are statics that outlive the test's application. */
    @After
    public void resetStatics() {
        PrinterManager.currentPrinter = null;
        SingleUseGate.release();
    }

    private static Uri picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void twoPicturesGoFromThePreviewToPrintingAndThePreviewTellsThatThePrinterIsNotFound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IjCsPrinterExtension printer = new IjCsPrinterExtension();
        printer.setMacAddress("00:11:22:33:44:55");
        printer.setXmlCapDevice("<capability/>");
        printer.parseXmlCapDeviceIfNecessary();
        // Auto settings on: the print button of the settings prints at once.
        printer.setImgPrintAutoSetting(1);
        SettingsComponent.create(app).buildUseCase().register(printer);
        PhotoSelectActivity select = Robolectric.buildActivity(PhotoSelectActivity.class).setup().get();
        select.startPhotoPrint(new ArrayList<>(Arrays.asList(picture("1.png"), picture("2.png"))));
        // Not laid out: Robolectric's legacy graphics have no decoder for the pages' ImageViews.
        PrintPreviewActivity preview = Robolectric.buildActivity(PrintPreviewActivity.class,
                shadowOf(select).getNextStartedActivity()).create().start().resume().get();

        preview.findViewById(R.id.preview_print).performClick();
        Intent toSettings = shadowOf(preview).getNextStartedActivity();
        IJPrintSettingActivity settings = Robolectric.buildActivity(IJPrintSettingActivity.class, toSettings).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.auto_print_box).getVisibility());
        assertEquals(settings.getString(R.string.IDS_LBL_PRINT),
                ((TextView) settings.findViewById(R.id.custom_setting_auto_print_button)).getText().toString());
        settings.findViewById(R.id.custom_setting_auto_print_button).performClick();
        Intent toPrinting = shadowOf(settings).getNextStartedActivity();
        assertEquals(IJPrintingActivity.class.getName(), toPrinting.getComponent().getClassName());

        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PrintService.class),
                Robolectric.buildService(PrintService.class).create().get().onBind(null));
        IJPrintingActivity printing = Robolectric.buildActivity(IJPrintingActivity.class, toPrinting).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((AnimationDrawable) printing.photoAnimView.getBackground()).isRunning());

        // The stand-in printer never answers the print's search: the job ends on its communication error.
        for (int i = 0; i < 40 && !printing.isFinishing(); i++) {
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(shadowOf(printing).getResultIntent().getBooleanExtra("parms.NotCommunication", false));

        // The settings screen passes the result on to the preview, which tells the user.
        shadowOf(settings).receiveResult(toPrinting, shadowOf(printing).getResultCode(), shadowOf(printing).getResultIntent());
        shadowOf(preview).receiveResult(toSettings, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals(preview.getString(R.string.service_busy),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * A same-size print on a paper that the printer gives no margins for, and that has no default
     * ones (only sizes 4 and 1 have), can't be laid out: the printing screen is told of the error.
     */
    @Test
    public void aSameSizePrintThatCannotBeLaidOutEndsWithAnError() {
        Application app = RuntimeEnvironment.getApplication();
        IjCsPrinterExtension printer = new IjCsPrinterExtension();
        printer.setXmlCapPrint("<capability/>");
        printer.parseXmlCapPrintIfNecessary(1);
        printer.getCapPrint().sizeinfo = new CLSSPaperSizeInfo[0];
        PrintSettings settings = new PrintSettings();
        settings.sameSize = 1;
        settings.paperSize = 2;
        ArrayList<Integer> statuses = new ArrayList<>();
        BroadcastReceiver printing = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getIntExtra("extra.status", 0));
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(printing,
                new IntentFilter("action.print_service.notify_status"));

        PrintService service = Robolectric.buildService(PrintService.class).create().get();
        service.startPrint(printer, settings, new ArrayList<>(), null, null, -1, -1, false, "doc");
        shadowOf(Looper.getMainLooper()).idle();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(printing);

        assertEquals(Arrays.asList(15), statuses);
    }

    /** Without a printer the printing screen shows its error; a rotation and a cancel then close it. */
    @Test
    public void withoutAPrinterThePrintingScreenSurvivesARotationAndClosesOnTheError() {
        PrintJobInfo job = new PrintJobInfo();
        job.items = new ArrayList<>();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IJPrintingActivity.class).putExtra("params.PRINT", job);
        ActivityController<IJPrintingActivity> controller = Robolectric.buildActivity(IJPrintingActivity.class, intent).setup();
        IJPrintingActivity printing = controller.get();
        Configuration landscape = new Configuration(printing.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        printing.onConfigurationChanged(landscape);
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(printing.isFinishing());
        controller.destroy();
    }

    /** The paper cassette choice of the print settings is still there after a rotation. */
    @Test
    public void theCassetteChoiceOfThePrintSettingsSurvivesARotation() {
        PrintJobInfo job = new PrintJobInfo();
        job.items = new ArrayList<>();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IJPrintSettingActivity.class).putExtra("params.PRINT", job);
        ActivityController<IJPrintSettingActivity> controller = Robolectric.buildActivity(IJPrintSettingActivity.class, intent).setup();
        controller.get().showDialog(6);
        shadowOf(Looper.getMainLooper()).idle();

        IJPrintSettingActivity settings = controller.recreate().get();
        PrintMediaDialogFragment cassette = (PrintMediaDialogFragment)
                settings.getSupportFragmentManager().findFragmentByTag("dialog_cassette_information_dialog");
        assertSame(settings.cassetteSettings, cassette.presenter);
        controller.destroy();
    }
}
