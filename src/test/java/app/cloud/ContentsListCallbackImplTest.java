package app.cloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.concurrent.JobRepository;
import app.printer.select3.BaseLoader;
import app.printer.select3.ParentHolder;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.helper.FileListAdapter;

@RunWith(RobolectricTestRunner.class)
public class ContentsListCallbackImplTest {

    @Test
    public void aPageFromTheLibraryThreadReachesTheAdapterOnlyOnTheUiThread() throws Exception {
        BaseLoader loader = new BaseLoader();
        loader.fileListAdapter = new FileListAdapter();
        loader.fileListAdapter.items = loader.items;
        CloudSession session = new CloudSession();
        session.holder = new ParentHolder(loader);
        CloudParser parser = new CloudParser(RuntimeEnvironment.getApplication());
        final ContentsListCallbackImpl callback = new ContentsListCallbackImpl(parser, 0, new JobRepository(session), "", "", 0);

        Map<String, Object> child = new HashMap<>();
        child.put("entryId", "e1");
        child.put("hasChildren", false);
        child.put("mimeType", "image/png");
        child.put("name", "a.png");
        child.put("thumbnail", new ArrayList<String>());
        List<Object> children = new ArrayList<>();
        children.add(child);
        Map<String, String> paging = new HashMap<>();
        paging.put("nextToken", "next");
        final Map<String, Object> page = new HashMap<>();
        page.put("hasChildren", true);
        page.put("children", children);
        page.put("paging", paging);

        Thread library = new Thread(() -> callback.success(page));
        library.start();
        library.join();

        assertEquals(0, loader.fileListAdapter.getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loader.fileListAdapter.getCount());
    }
}
