package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.printer.select3.PrinterSelectPresenter;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

@RunWith(RobolectricTestRunner.class)
public class SearchPrinterActivityTest {

    @Test
    public void aPrinterFoundByTheSearchIsListedWithItsAddress() {
        SearchPrinterActivity activity =
                Robolectric.buildActivity(SearchPrinterActivity.class, new Intent()).setup().get();
        IjCsPrinterExtension found = new IjCsPrinterExtension();
        found.setMacAddress("00:11:22:33:44:55");
        found.setModelName("TS8300");
        found.setNickname("TS8300 series");
        found.setIpAddress("192.168.0.5");
        // The search sources are native; the presenter's callback is where they report a printer.
        ((PrinterSelectPresenter) activity.presenter).searchCallback.onPrinterFound(found);
        ShadowLooper.idleMainLooper();

        ListView list = activity.findViewById(R.id.printerListView);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("TS8300 series (192.168.0.5)",
                ((TextView) row.findViewById(R.id.registListItemLabel)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.printerListTitle).getVisibility());
    }
}
