package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import app.di2.SettingsComponent;
import function.FunctionItem;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterManager;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

@RunWith(RobolectricTestRunner.class)
public class HomeCustomizeActivityTest {

    @After
    public void forgetTheSelectedPrinter() {
        PrinterManager.currentPrinter = null;
    }

    @Test
    public void aFunctionTickedOnTheAddScreenJoinsTheHomeMenu() {
        IjCsPrinterExtension printer = new IjCsPrinterExtension();
        printer.setMacAddress("00:11:22:33:44:66");
        printer.setModelName("TS8300");
        printer.setXmlCapDevice("<capability/>");
        printer.parseXmlCapDeviceIfNecessary();
        printer.setXmlCapPrint("<capability/>");
        printer.parseXmlCapPrintIfNecessary(1);
        SettingsComponent.create(RuntimeEnvironment.getApplication()).buildUseCase().register(printer);
        HomeCustomizeActivity home = Robolectric.buildActivity(HomeCustomizeActivity.class).setup().get();
        int before = home.getFunctions().size();
        home.getFunctions().remove(FunctionItem.PHOTO_PRINT);

        home.findViewById(R.id.add_button).performClick();
        ShadowActivity.IntentForResult add = shadowOf(home).getNextStartedActivityForResult();
        AddFunctionActivity screen = Robolectric.buildActivity(AddFunctionActivity.class, add.intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = screen.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        CheckBox tick = list.getChildAt(1).findViewById(R.id.check_box_188);
        tick.performClick();
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.done_button).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(screen.isFinishing());
        shadowOf(home).receiveResult(add.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(before, home.getFunctions().size());
        assertTrue(home.getFunctions().contains(FunctionItem.PHOTO_PRINT));
    }
}
