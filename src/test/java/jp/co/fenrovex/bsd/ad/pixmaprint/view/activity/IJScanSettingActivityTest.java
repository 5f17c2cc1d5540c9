package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.di2.SettingsComponent;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterManager;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

@RunWith(RobolectricTestRunner.class)
public class IJScanSettingActivityTest {

    /** The selected printer is held in a static field that outlives the test's application. */
    @After
    public void forgetTheSelectedPrinter() {
        PrinterManager.currentPrinter = null;
    }

    @Test
    public void aFlatbedScannerListsFourRowsNotSet() {
        IjCsPrinterExtension printer = new IjCsPrinterExtension();
        printer.setMacAddress("00:11:22:33:44:55");
        printer.setModelName("TS8300");
        printer.setScannerType(0);
        SettingsComponent.create(RuntimeEnvironment.getApplication()).buildUseCase().register(printer);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IJScanSettingActivity.class);
        IJScanSettingActivity activity = Robolectric.buildActivity(IJScanSettingActivity.class, intent).setup().get();

        ListAdapter adapter = ((ListView) activity.findViewById(R.id.listview)).getAdapter();
        assertEquals(4, adapter.getCount());
        android.view.View row = adapter.getView(0, null, new FrameLayout(activity));
        assertEquals(activity.getString(R.string.label_scan_settings_scan_action),
                ((TextView) row.findViewById(R.id.list_text_left)).getText().toString());
        assertEquals(activity.getString(R.string.label_notset),
                ((TextView) row.findViewById(R.id.list_text_right)).getText().toString());
    }
}
