package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.lantedor.ScanSupportFactory;
import app.printer.discovery2.PrinterDeviceInfo;
import app.printer.ui.CloudProcedureTask;
import app.printer.ui.FunctionItemClickHandler;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import print.ui.AdminUtils;
import settings.PrefStore;

@RunWith(RobolectricTestRunner.class)
public class EPRemoteUiActivityTest {

    @After
    public void forgetTheSettings() {
        PrefStore.prefs = null;
    }

    @Test
    public void theAdminProcedureOpensThePrintersRemoteUiPage() {
        // The administrator setting that gates the cloud function of an office printer.
        PrefStore.prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Opal", Context.MODE_PRIVATE);
        PrefStore.prefs.edit().putBoolean(AdminUtils.KEY_ADMIN_REQUIRED, true).commit();
        HashMap<String, String> found = new HashMap<>();
        found.put("MACAddress", "00:11:22:33:44:77");
        found.put("ModelName", "Office MFP");
        found.put("Address", "127.0.0.2");
        found.put("IPAddress", "127.0.0.2");
        CNMLDevice device = new ScanSupportFactory().createDevice(found);
        BaseTabActivity home = Robolectric.buildActivity(BaseTabActivity.class).setup().visible().get();

        // The home tab's cloud function for that printer: the administrator procedure comes first.
        new CloudProcedureTask(new FunctionItemClickHandler(home), new PrinterDeviceInfo(device)).run();
        ShadowLooper.idleMainLooper();
        DialogFragment procedure = (DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("tag_dialog_procedure_for_admin_nca");
        procedure.getDialog().findViewById(R.id.manual_text_view).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();

        EPRemoteUiActivity remoteUi = Robolectric.buildActivity(EPRemoteUiActivity.class, next).setup().get();
        assertEquals("http://127.0.0.2", remoteUi.getHttpBaseUrl());
        assertEquals("http://127.0.0.2", shadowOf((WebView) remoteUi.findViewById(R.id.remoteUiWebView)).getLastLoadedUrl());
    }
}
