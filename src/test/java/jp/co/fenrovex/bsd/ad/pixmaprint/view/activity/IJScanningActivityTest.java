package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.di2.SettingsComponent;
import function.FunctionItem;
import function.FunctionResources;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterManager;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import jp.co.fenrovex.bsd.ad.sdk.extension.service.ScanService;

@RunWith(RobolectricTestRunner.class)
public class IJScanningActivityTest {

    @After
    public void forgetTheSelectedPrinter() {
        PrinterManager.currentPrinter = null;
    }

    /**
     * Home tab, scan card, folder, a settings change, start: the scanning screen runs the scan
     * service, which cannot reach the printer. The printer is attached by USB, so that the
     * service's printer search sends nothing from this machine: it fails at once, as it does for a
     * printer that does not answer, and the screen tells so.
     */
    @Test
    public void aScanFromTheHomeTabRunsTheScanServiceUpToThePrinter() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        IjCsPrinterExtension printer = new IjCsPrinterExtension();
        printer.setMacAddress("00:11:22:33:44:55");
        printer.setModelName("TS8300 series");
        printer.setNickname("TS8300 series");
        printer.setInterfaceType(PrinterDevice.INTERFACE_TYPE_USB);
        printer.setXmlCapDevice("<capability/>");
        printer.parseXmlCapDeviceIfNecessary();
        printer.setXmlConfDevice("<configuration/>");
        printer.parseXmlConfDeviceIfNecessary();
        // What the printer reports and its registration stores (the parsers are native): a flatbed
        // scanner and the default scan settings, JPEG text in color on A4.
        printer.setScannerType(1);
        printer.setScanFormat(0);
        printer.setScanType(0);
        printer.setScanColor(0);
        printer.setScanPaperSizeForBook(11);
        printer.setScanPaperSizeForAdf(0);
        printer.setScanDuplex(0);
        SettingsComponent.create(app).buildUseCase().register(printer);

        BaseTabActivity home = Robolectric.buildActivity(BaseTabActivity.class).setup().visible().get();
        View root = home.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        View card = findText(root, home.getString(FunctionResources.INSTANCE.getTitleResId(FunctionItem.SCAN, printer)));
        while (!card.hasOnClickListeners()) {
            card = (View) card.getParent();
        }
        card.performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult folderPicker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, folderPicker.intent.getAction());
        Uri folder = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AScans");
        shadowOf(home).receiveResult(folderPicker.intent, Activity.RESULT_OK, new Intent().setData(folder));
        ShadowLooper.idleMainLooper();

        ScannerMainActivity scanner = Robolectric.buildActivity(ScannerMainActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().visible().get();
        ListView settingList = scanner.findViewById(R.id.setting_list);
        assertEquals(4, settingList.getAdapter().getCount());
        assertEquals("JPEG", rowValue(settingList, 0));
        assertEquals("A4", rowValue(settingList, 3));

        settingList.performItemClick(settingList.getAdapter().getView(0, null, settingList), 0, 0);
        IJScanSettingActivity settings = Robolectric.buildActivity(IJScanSettingActivity.class,
                shadowOf(scanner).getNextStartedActivity()).setup().visible().get();
        ListView rows = settings.findViewById(R.id.listview);
        // The scanner screen's rows are named as the scan settings screen names them.
        for (int i = 0; i < 4; i++) {
            assertEquals(rowLabel(rows, i), rowLabel(settingList, i));
        }
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        ShadowLooper.idleMainLooper();
        AlertDialog formats = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, formats.getListView().getAdapter().getCount());
        shadowOf(formats).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals("PDF", rowValue(rows, 0));

        scanner.findViewById(R.id.start).performClick();
        ScanService service = Robolectric.buildService(ScanService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, ScanService.class), service.binder);
        ActivityController<IJScanningActivity> controller = Robolectric.buildActivity(IJScanningActivity.class,
                shadowOf(scanner).getNextStartedActivity()).setup().visible();
        IJScanningActivity scanning = controller.get();
        assertEquals(1, scanning.scanState.step);
        assertEquals(ScanService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // Android starts only the services its manifest declares.
        app.getPackageManager().getServiceInfo(new ComponentName(app, ScanService.class), 0);

        // The host's part: Android reports the Wi-Fi network that the scan asks for.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int i = 0; i < 100 && service.status != 7; i++) {
            for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
                callback.onAvailable(connectivity.getActiveNetwork());
            }
            sleep();
        }
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((PrinterDevice) scanning.printer).getScanFormat());
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(scanning.getString(R.string.alert_can_not_scan), shadowOf(error).getMessage().toString());
        assertEquals(scanning.getString(R.string.n24_5_msg_scan_failed),
                ((TextView) scanning.findViewById(R.id.scanning_msg)).getText().toString());

        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(scanning.isFinishing());
        controller.destroy();
    }

    private static String rowValue(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.list_text_right)).getText().toString();
    }

    private static String rowLabel(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.list_text_left)).getText().toString();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void sleep() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
