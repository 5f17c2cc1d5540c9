package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.di2.SettingsComponent;
import app.state.SelectionStore;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.network.copy.CopyService;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterManager;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import print.xmlresponse.XmlResponseParser;

@RunWith(RobolectricTestRunner.class)
public class IJCopyActivityTest {

    @After
    public void forgetTheSelectedPrinter() {
        PrinterManager.currentPrinter = null;
        SelectionStore.printer = null;
    }

    /** The copy's start reply gives its job ID even when the printer puts another child first. */
    @Test
    public void theStartReplyGivesTheJobIdAfterAnUnknownChild() {
        XmlResponseParser.ExecuteResult result = (XmlResponseParser.ExecuteResult) XmlResponseParser.parseResponse(
                "<cmd><response><Execute><Info>x</Info><JobID>7</JobID><MFPBscc>3</MFPBscc></Execute></response></cmd>");
        assertEquals(7, result.jobId);
        assertEquals(3, result.bscc);
    }

    /**
     * A granted permission resumes the copy of the button that asked for it, once the result has
     * been handled. Offline, the resumed mono copy stops at its network check and says so.
     */
    @Test
    public void aGrantedPermissionResumesTheCopyOnceTheResultIsHandled() {
        IJCopyActivity copy = Robolectric.buildActivity(IJCopyActivity.class).get();
        shadowOf((ConnectivityManager) copy.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();

        copy.onPermissionsGranted(5502, null);
        assertNull(ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();

        assertEquals(copy.getString(R.string.error_please_check_network_status), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The copy screen (the one the copy card opens once the printer answered) lists the copy
     * settings by their names, and its settings screen offers the printer's choices and takes one.
     * The copies offered stop at the printer's maximum, 99 for this model: 100 is not a choice.
     */
    @Test
    public void theCopySettingsListThePrintersChoicesAndTakeAChange() {
        IJCopyActivity copy = openTheCopyScreen();
        ListView summary = copy.findViewById(R.id.id_copy_copy_setting_list);
        assertEquals("A4", rowValue(summary, 1));
        assertEquals("PLAIN", rowValue(summary, 2));
        assertEquals("AUTO", rowValue(summary, 3));

        summary.performItemClick(summary.getAdapter().getView(1, null, summary), 1, 1);
        IJCopySettingActivity settings = Robolectric.buildActivity(IJCopySettingActivity.class,
                shadowOf(copy).getNextStartedActivityForResult().intent).setup().visible().get();
        ListView rows = settings.findViewById(R.id.listView);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        AlertDialog copies = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(99, copies.getListView().getAdapter().getCount());
        shadowOf(copies).clickOnItem(2);
        assertEquals(3, settings.copyParams.getCopyCopies());
        ShadowLooper.idleMainLooper();
        assertTrue(rowValue(settings.findViewById(R.id.listView), 0).contains("3"));

        rows = settings.findViewById(R.id.listView);
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        AlertDialog sizes = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(10, sizes.getListView().getAdapter().getCount());
        shadowOf(sizes).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        assertEquals("B5", rowValue(settings.findViewById(R.id.listView), 1));
        assertEquals(5, settings.copyParams.getCopyPaperSize());
    }

    /** The copy screen as the copy card opens it, for a registered printer with its stored copy settings. */
    private static IJCopyActivity openTheCopyScreen() {
        IjCsPrinterExtension printer = new IjCsPrinterExtension();
        printer.setMacAddress("00:11:22:33:44:55");
        printer.setModelName("TS8300 series");
        printer.setNickname("TS8300 series");
        printer.setIpAddress("127.0.0.1");
        printer.setXmlCapDevice("<capability/>");
        printer.parseXmlCapDeviceIfNecessary();
        // The copy settings its registration stores (the defaults of this model's copy table): A4
        // plain paper, automatic magnification and density, normal quality.
        printer.setCopyPaperSize(2);
        printer.setCopyPaperType(1);
        printer.setCopyMagnification(3);
        printer.setCopyDensity(2);
        printer.setCopyQuality(2);
        SettingsComponent.create(RuntimeEnvironment.getApplication()).buildUseCase().register(printer);
        CopyService service = Robolectric.buildService(CopyService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), CopyService.class), service.binder);

        return Robolectric.buildActivity(IJCopyActivity.class).setup().visible().get();
    }

    /**
     * The printer's answers to a copy come over HTTPS, which the stand-in doesn't serve: the screen is handed
     * them as its copy thread sends them (password checked, then the settings mismatch).
     */
    @Test
    public void aSettingsMismatchNamesThePaperTypeAndSize() {
        IJCopyActivity copy = openTheCopyScreen();
        copy.messageHandler.dispatchMessage(Message.obtain(null, 11));
        copy.messageHandler.dispatchMessage(Message.obtain(null, 7));
        String error = copy.errorText.getText().toString();
        assertTrue(error, error.contains("PLAIN") && error.contains("A4"));
    }

    private static String rowValue(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text2))
                .getText().toString();
    }
}
