package jp.co.fenrovex.bsd.ad.pixmaprint.view.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProgressIndicatorTest {

    private ProgressIndicator indicator;

    @Before
    public void setUp() {
        indicator = new ProgressIndicator(RuntimeEnvironment.getApplication(), null);
    }

    @Test
    public void progressLightsTheFullSegmentsAndAnimatesTheNextOne() {
        // 10000 over 5 segments is 2000 each: 4001 fills two and animates the third.
        indicator.setProgress(4001);

        assertEquals(2, indicator.segmentLevel);
        assertEquals(4001, indicator.getCurrentPercentage());
        assertNotNull(indicator.currentAnimation);
        assertEquals(View.VISIBLE, indicator.idleView.getVisibility());
    }

    @Test
    public void progressAtMaxFillsEverySegmentAndHidesTheIdleView() {
        indicator.setProgress(2500);
        indicator.setProgress(20000);

        assertEquals(5, indicator.segmentLevel);
        assertEquals(10000, indicator.getCurrentPercentage());
        assertEquals(View.INVISIBLE, indicator.idleView.getVisibility());
    }
}
