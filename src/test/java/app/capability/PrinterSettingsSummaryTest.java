package app.capability;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import printer.PrinterSetting;

@RunWith(RobolectricTestRunner.class)
public class PrinterSettingsSummaryTest {

    /** The document list of an auto-set printer shows its stored same-size setting in the row after the paper size. */
    @Test
    public void documentListShowsTheStoredSameSizeSetting() {
        Context context = RuntimeEnvironment.getApplication();
        IjCsPrinterExtension printer = new IjCsPrinterExtension();
        printer.setXmlCapDevice("<capability/>");
        printer.parseXmlCapDeviceIfNecessary();
        printer.setDocPrintAutoSetting(1);
        printer.setDocSameSize(1);

        List<PrinterSetting> rows = printer.getSettings(context, 2);

        assertEquals(context.getString(R.string.printer_settings_summary_text), rows.get(2).label);
        assertEquals(context.getResources().getStringArray(R.array.print_scaling_labels)[1], rows.get(2).value);
    }
}
