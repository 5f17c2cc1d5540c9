package jp.co.fenrovex.bsd.ad.pixmaprint;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's art shows: no drawable is a transparent colour, and the ones that code decodes are images. */
@RunWith(RobolectricTestRunner.class)
public class PlaceholderArtTest {

    @Test
    public void noDrawableIsATransparentColour() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        List<String> unseen = new ArrayList<>();
        for (Field field : R.drawable.class.getFields()) {
            TypedValue value = new TypedValue();
            resources.getValue(field.getInt(null), value, true);
            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT
                    && value.data >>> 24 == 0) {
                unseen.add(field.getName());
            }
        }
        assertEquals(new ArrayList<String>(), unseen);
    }

    @Test
    public void theDrawablesThatCodeDecodesAreImages() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        List<String> undecoded = new ArrayList<>();
        for (String name : new String[] {"ic_doc", "ic_folder", "ic_pdf", "ic_picture", "ic_ppt", "ic_preview_error",
                "ic_xls", "id0902_07", "id0902_08", "id0902_09", "id0902_10", "id1001_04_1", "ic_preview_pdf",
                "ic_preview_excel", "ic_preview_word", "ic_preview_ppt"}) {
            // BitmapFactory decodes image files alone; the preview casts the last four to BitmapDrawable.
            if (!(resources.getDrawable(resources.getIdentifier(name, "drawable", "jp.co.fenrovex.bsd.ad.pixmaprint"),
                    null) instanceof BitmapDrawable)) {
                undecoded.add(name);
            }
        }
        assertEquals(new ArrayList<String>(), undecoded);
    }
}
