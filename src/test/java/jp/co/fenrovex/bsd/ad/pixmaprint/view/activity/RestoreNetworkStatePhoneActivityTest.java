package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.di2.SettingsComponent;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

@RunWith(RobolectricTestRunner.class)
public class RestoreNetworkStatePhoneActivityTest {

    @Test
    public void withWifiOffTheRestoreAsksToTurnItOn() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        IjCsPrinterExtension printer = new IjCsPrinterExtension();
        printer.setMacAddress("00:11:22:33:44:55");
        printer.setModelName("TS8300");
        // As its registration leaves it: with the capabilities read from the printer.
        printer.setXmlCapDevice("<capability/>");
        printer.parseXmlCapDeviceIfNecessary();
        printer.setXmlCapPrint("<capability/>");
        printer.parseXmlCapPrintIfNecessary(1);
        SettingsComponent.create(app).buildUseCase().register(printer);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);

        ActivityController<RestoreNetworkStatePhoneActivity> controller =
                Robolectric.buildActivity(RestoreNetworkStatePhoneActivity.class, new Intent()).setup();
        RestoreNetworkStatePhoneActivity activity = controller.get();
        // The task first waits up to 10 s for a Wi-Fi network to bind, which never comes with Wi-Fi off.
        for (int i = 0; i < 300 && activity.mSetupDialog == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.mSetupDialog != null && activity.mSetupDialog.isShowing());
        controller.pause();
    }
}
