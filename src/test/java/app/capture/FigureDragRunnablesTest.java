package app.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.capture.CEDECaptureTrapezoidReviseFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FigureDragRunnablesTest {

    private CEDECaptureTrapezoidReviseFragment screen;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        screen = new CEDECaptureTrapezoidReviseFragment();
        screen.areaSelectButton = new ImageView(context);
        screen.reselectButton = new ImageView(context);
        screen.aspectText = new TextView(context);
        screen.nextText = new TextView(context);
    }

    @Test
    public void dragOfTheWholeImageSelectionTurnsItIntoAnAdjustedOneWithButtonsLocked() {
        screen.mode = 2;
        screen.areaSelectButton.setVisibility(View.INVISIBLE);
        screen.reselectButton.setVisibility(View.VISIBLE);

        new ReselectRunnable(screen).run();

        assertEquals(1, screen.mode);
        assertEquals(View.VISIBLE, screen.areaSelectButton.getVisibility());
        assertEquals(View.INVISIBLE, screen.reselectButton.getVisibility());
        assertFalse(screen.aspectText.isEnabled());
        assertFalse(screen.nextText.isEnabled());
    }

    @Test
    public void dragEndingOnAnInvalidQuadrangleKeepsNextDisabled() {
        new ReselectRunnable(screen).run();

        new RefreshRunnable(screen, 1).run();
        assertTrue(screen.aspectText.isEnabled());
        assertTrue(screen.areaSelectButton.isEnabled());
        assertFalse(screen.nextText.isEnabled());

        new RefreshRunnable(screen, 0).run();
        assertTrue(screen.nextText.isEnabled());
    }

    @Test
    public void nextWithNoImageToCorrectHidesTheWaitAndTakesTapsAgain() {
        Context context = RuntimeEnvironment.getApplication();
        screen.waitLayout = new LinearLayout(context);
        View next = new View(context);
        next.setId(R.id.set_trapezoid_revise_text_next);

        screen.onClick(next);

        assertEquals(View.INVISIBLE, screen.waitLayout.getVisibility());
        assertFalse(screen.mClickedFlg);
    }
}
