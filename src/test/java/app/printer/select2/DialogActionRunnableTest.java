package app.printer.select2;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.eula.SwitchFunction;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.BaseTabActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterManager;

@RunWith(RobolectricTestRunner.class)
public class DialogActionRunnableTest {

    @After
    public void forgetTheSelectedPrinter() {
        PrinterManager.currentPrinter = null;
    }

    private static SelectFragment find(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof SelectFragment) {
                return (SelectFragment) fragment;
            }
            SelectFragment child = find(fragment.getChildFragmentManager());
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** A cancelled search on the home tab shows its connect dialog; a second cancel shows the same dialog again. */
    @Test
    public void cancelledSearchShowsTheSameConnectDialogAgain() {
        BaseTabActivity activity = Robolectric.buildActivity(BaseTabActivity.class).setup().visible().get();
        SelectFragment fragment = find(activity.getSupportFragmentManager());

        new SwitchFunction(fragment, 1).invoke("top");
        ShadowLooper.idleMainLooper();
        AlertDialog first = fragment.getConnectDialog();
        assertTrue(first.isShowing());

        new SwitchFunction(fragment, 1).invoke("top");
        ShadowLooper.idleMainLooper();
        assertSame(first, fragment.getConnectDialog());
        assertTrue(first.isShowing());
    }
}
