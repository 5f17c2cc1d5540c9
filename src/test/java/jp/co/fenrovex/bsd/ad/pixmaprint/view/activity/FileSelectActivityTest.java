package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import app.webarchive.MenuCategoryStore;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

@RunWith(RobolectricTestRunner.class)
public class FileSelectActivityTest {

    @Test
    public void listsTheDocumentOfTheChosenFolder() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Docs");
        folder.mkdirs();
        new File(folder, "report.pdf").createNewFile();
        MenuCategoryStore store = new MenuCategoryStore(1);
        store.prefs.edit().putInt(store.getCategoryKey(), 5).putString(store.getPathKey(), folder.getPath()).commit();

        FileSelectActivity activity = Robolectric.buildActivity(FileSelectActivity.class).setup().get();
        activity.loadThread.join(10000);
        ShadowLooper.idleMainLooper();

        assertEquals(1, activity.fileListView.getAdapter().getCount());
        View row = activity.fileListView.getAdapter().getView(0, null, activity.fileListView);
        assertEquals("report.pdf", ((TextView) row.findViewById(R.id.file_name)).getText().toString());
        assertEquals(folder.getPath(), activity.folderText.getText().toString());
    }
}
