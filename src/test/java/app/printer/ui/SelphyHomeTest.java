package app.printer.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.di2.SettingsComponent;
import app.obratia.PrinterDevice;
import function.FunctionItem;
import function.FunctionResources;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.BaseTabActivity;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterManager;

@RunWith(RobolectricTestRunner.class)
public class SelphyHomeTest {

    @After
    public void forgetTheSelectedPrinter() {
        PrinterManager.currentPrinter = null;
    }

    /** The home tab's function cards for a stored SELPHY, laid out on a phone-sized screen. */
    private static RecyclerView homeCards(PrinterDevice selphy) {
        selphy.setMacAddress("00:11:22:33:44:66");
        selphy.setModelName("SELPHY photo printer");
        SettingsComponent.create(RuntimeEnvironment.getApplication()).buildUseCase().register(selphy);
        // As on the next start: the selection is read back from what registration stored.
        PrinterManager.currentPrinter = null;

        BaseTabActivity activity = Robolectric.buildActivity(BaseTabActivity.class).setup().visible().get();
        RecyclerView menu = activity.findViewById(R.id.menu);
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 1080, 1920);
        return menu;
    }

    @Test
    public void aStoredSelphyShowsItsPhotoLayoutItemOnTheHomeTab() {
        PrinterDevice selphy = new PrinterDevice();
        RecyclerView menu = homeCards(selphy);

        List<String> labels = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView label = menu.getChildAt(i).findViewById(R.id.card_item_label);
            if (label != null) {
                labels.add(label.getText().toString());
            }
        }
        String photoLayout = menu.getContext().getString(
                FunctionResources.INSTANCE.getTitleResId(FunctionItem.SELPHY_PHOTO_LAYOUT, selphy));
        assertTrue(labels.toString(), labels.contains(photoLayout));
    }

    @Test
    public void aHomeCardsLabelLeavesItsIconClear() {
        RecyclerView menu = homeCards(new PrinterDevice());
        View card = menu.getChildAt(0);
        Rect icon = new Rect();
        Rect label = new Rect();
        card.findViewById(R.id.card_item_icon).getHitRect(icon);
        card.findViewById(R.id.card_item_label).getHitRect(label);
        assertFalse(icon.isEmpty() || label.isEmpty() || Rect.intersects(icon, label));
    }
}
