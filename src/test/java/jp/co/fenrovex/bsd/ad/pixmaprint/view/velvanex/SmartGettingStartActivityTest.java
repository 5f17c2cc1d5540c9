package jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import app.di2.SettingsComponent;
import app.print.model.IconItem;
import app.print.model.InkSetItem;
import app.print.model.InkSetsItem;
import app.print.model.SectionItem;
import app.ui.binding.ScrollContentBinding;
import app.ui.binding.VisibilityBinding;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterManager;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

@RunWith(RobolectricTestRunner.class)
public class SmartGettingStartActivityTest {

    @After
    public void forgetTheSelectedPrinter() {
        PrinterManager.currentPrinter = null;
    }

    /** The home tab opens the guide for its selected printer. */
    private static ActivityController<SmartGettingStartActivity> openForAPrinter() {
        IjCsPrinterExtension printer = new IjCsPrinterExtension();
        printer.setMacAddress("00:11:22:33:44:55");
        printer.setModelName("TS8300");
        SettingsComponent.create(RuntimeEnvironment.getApplication()).buildUseCase().register(printer);
        return Robolectric.buildActivity(SmartGettingStartActivity.class, new Intent()).setup();
    }

    @Test
    public void backIsIgnoredAndComingBackToTheGuideClosesIt() {
        ActivityController<SmartGettingStartActivity> controller = openForAPrinter();
        SmartGettingStartActivity activity = controller.get();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        controller.pause().resume();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSectionPageKeepsItsOwnItemWhenTheNextPageIsCreatedAhead() {
        Fragment host = new Fragment();
        Robolectric.buildActivity(FragmentActivity.class).setup().get()
                .getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
        SectionItem section = new SectionItem(null);
        section.items = new ArrayList<>();
        for (String title : new String[] {"Open the cover", "Load paper"}) {
            IconItem item = new IconItem(null);
            item.title = title;
            section.items.add(item);
        }
        ContentPagerAdapter adapter = new ContentPagerAdapter(host, host, section);
        Fragment first = adapter.createFragment(0);
        adapter.createFragment(1);
        host.getChildFragmentManager().beginTransaction().add(first, "f0").commitNow();

        TextView title = ((VisibilityBinding) DataBindingUtil.getBinding(first.requireView())).titleView;
        assertEquals("Open the cover", title.getText().toString());
    }

    @Test
    public void anInkSetPageKeepsItsOwnItemWhenTheNextPageIsCreatedAhead() {
        Fragment guide = openForAPrinter().get().getSupportFragmentManager().findFragmentById(R.id.fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        ArrayList<InkSetItem> inkSets = new ArrayList<>();
        for (String label : new String[] {"Black", "Color"}) {
            inkSets.add(new InkSetItem(label, null, new ArrayList(), null, label, null));
        }
        GuidePagerAdapter adapter = new GuidePagerAdapter((SmartGettingStartFragment) guide, guide, new InkSetsItem("Ink", inkSets));
        Fragment first = adapter.createFragment(0);
        adapter.createFragment(1);
        guide.getChildFragmentManager().beginTransaction().add(first, "f0").commitNow();

        TextView label = ((ScrollContentBinding) DataBindingUtil.getBinding(first.requireView())).titleView;
        assertEquals("Black", label.getText().toString());
    }
}
