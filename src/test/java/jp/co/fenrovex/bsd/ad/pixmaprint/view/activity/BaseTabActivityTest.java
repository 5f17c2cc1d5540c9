package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

@RunWith(RobolectricTestRunner.class)
public class BaseTabActivityTest {

    @Test
    public void theHomeTabsOpenOnTheHomeTab() {
        BaseTabActivity activity = Robolectric.buildActivity(BaseTabActivity.class).setup().get();

        NavController controller = Navigation.findNavController(activity, R.id.fragment);
        assertEquals(R.id.homeFragment, controller.getCurrentDestination().getId());
    }

    @Test
    public void aNotificationOpensTheHelpTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseTabActivity.class)
                .putExtra("KEY_FROM_NOTIFICATION", "cloud");
        BaseTabActivity activity = Robolectric.buildActivity(BaseTabActivity.class, intent).setup().get();

        NavController controller = Navigation.findNavController(activity, R.id.fragment);
        assertEquals(R.id.help_destination, controller.getCurrentDestination().getId());
    }
}
