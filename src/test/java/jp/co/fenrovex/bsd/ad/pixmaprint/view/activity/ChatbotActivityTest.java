package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.printer.ui.FunctionItemClickHandler;
import app.viewmodel2.SelectFragmentViewModel;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment;

@RunWith(RobolectricTestRunner.class)
public class ChatbotActivityTest {

    @Test
    public void theLaunchChecksEndOnTheHomeTabOpenTheChat() {
        // Only activities that the manifest declares can be started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        BaseTabActivity tabs = Robolectric.buildActivity(BaseTabActivity.class).setup().get();
        SelectFragment home = FunctionItemClickHandler.findSelectFragment(tabs);

        // The chatbot launch checks end with this event when the chat may open.
        home.printerListViewModel.sendEvent(
                new SelectFragmentViewModel.ChatbotEvent.OpenChat("TS8300 series", "device-1", "1"));
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf(tabs).getNextStartedActivity();
        assertEquals(ChatbotActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("device-1", next.getStringExtra("CPC_PRINTER_DEVICE_ID"));
    }
}
