package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.di2.SettingsComponent;
import app.dialog4.DeleteWifiClickListener;
import app.obratia.PrinterDevice;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.MenuFragment;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterManager;

@RunWith(RobolectricTestRunner.class)
public class BaseTabActivityTest {

    @After
    public void forgetTheSelectedPrinter() {
        PrinterManager.currentPrinter = null;
    }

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

    @Test
    public void aTappedRowOfTheHelpTabRunsItsFunction() {
        PrinterDevice selphy = new PrinterDevice();
        selphy.setMacAddress("00:11:22:33:44:66");
        selphy.setModelName("SELPHY photo printer");
        SettingsComponent.create(RuntimeEnvironment.getApplication()).buildUseCase().register(selphy);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseTabActivity.class)
                .putExtra("KEY_FROM_NOTIFICATION", "cloud");
        BaseTabActivity activity = Robolectric.buildActivity(BaseTabActivity.class, intent).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.dialogFunctionSelectList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }

        // The first row of a SELPHY's list is photo print.
        list.getChildAt(0).performClick();

        assertEquals(PhotoSelectActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSettingsTabKeepsItsDeleteQuestionWhenTheAppGoesToTheBackground() {
        ActivityController<BaseTabActivity> tabs = Robolectric.buildActivity(BaseTabActivity.class).setup().visible();
        BaseTabActivity activity = tabs.get();
        activity.findViewById(R.id.nav_view).findViewById(R.id.lifeFragment).performClick();
        ShadowLooper.idleMainLooper();
        MenuFragment menu = (MenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();

        // The row that deletes the saved network setting asks first.
        new DeleteWifiClickListener(menu, 1).onClick(null);
        ShadowLooper.idleMainLooper();
        assertNotNull(menu.getChildFragmentManager().findFragmentByTag("dialog_delete_wifi_setting"));
        Bundle state = new Bundle();
        tabs.pause().stop().saveInstanceState(state);

        // Android writes the saved state to a parcel once the screen has stopped.
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.recycle();
    }
}
