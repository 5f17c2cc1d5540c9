package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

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

    @Test
    public void aTappedTabOpensItsScreenUnderItsTitle() {
        BaseTabActivity activity = Robolectric.buildActivity(BaseTabActivity.class).setup().visible().get();
        BottomNavigationView tabs = activity.findViewById(R.id.nav_view);
        NavController controller = Navigation.findNavController(activity, R.id.fragment);
        Toolbar toolbar = activity.findViewById(R.id.toolbar_6b0);
        assertEquals(4, tabs.getMenu().size());

        tabs.findViewById(R.id.lifeFragment).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(R.id.lifeFragment, controller.getCurrentDestination().getId());
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(activity.getString(R.string.bn_settings), toolbar.getTitle().toString());
    }
}
