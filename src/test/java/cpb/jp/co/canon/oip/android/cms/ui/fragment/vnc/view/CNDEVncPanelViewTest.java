package cpb.jp.co.canon.oip.android.cms.ui.fragment.vnc.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CNDEVncPanelViewTest {

    @Test
    public void theRemoteScreenIsFittedWholeOnceAndCentredVertically() {
        Context context = RuntimeEnvironment.getApplication();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        CNDEVncPanelView panel = new CNDEVncPanelView(context, null);
        panel.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        // A wide remote screen: the width limits the scale.
        int width = metrics.widthPixels * 2;
        int height = width / 4;
        panel.setImageBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));

        panel.layoutListener.onGlobalLayout();

        assertTrue(panel.suppressed);
        int imageWidth = panel.getDrawable().getIntrinsicWidth();
        int imageHeight = panel.getDrawable().getIntrinsicHeight();
        float scale = Math.min((float) metrics.widthPixels / imageWidth, (float) metrics.heightPixels / imageHeight);
        assertEquals(scale, panel.baseScale, 0.0001f);
        int scaledHeight = (int) (imageHeight * scale);
        assertEquals(scaledHeight, panel.scaledImageHeight);
        float[] values = new float[9];
        panel.getImageMatrix().getValues(values);
        assertEquals(scale, values[Matrix.MSCALE_X], 0.0001f);
        assertEquals((metrics.heightPixels - scaledHeight) / 2, values[Matrix.MTRANS_Y], 0.5f);

        // A later layout pass keeps the matrix that the user may have zoomed since.
        Matrix zoomed = new Matrix();
        zoomed.setScale(2f, 2f);
        panel.setImageMatrix(zoomed);
        panel.layoutListener.onGlobalLayout();
        panel.getImageMatrix().getValues(values);
        assertEquals(2f, values[Matrix.MSCALE_X], 0.0001f);
    }
}
