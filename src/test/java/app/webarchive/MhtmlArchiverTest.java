package app.webarchive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import kotlin.Pair;
import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MhtmlArchiverTest {

    @Test
    public void aPageScriptThatAnswersErrFailsTheArchive() {
        MhtmlArchiver archiver = new MhtmlArchiver(RuntimeEnvironment.getApplication());
        List<Throwable> failures = new ArrayList<>();
        boolean[] succeeded = {false};
        JsResultCheck check = new JsResultCheck("PREPARE_DOM_FOR_SAVE",
                () -> { succeeded[0] = true; return Unit.INSTANCE; },
                archiver,
                t -> { failures.add(t); return Unit.INSTANCE; });

        check.invoke("\"ERR:no head\"");

        assertFalse(succeeded[0]);
        assertTrue(archiver.getFailed());
        assertEquals(1, failures.size());
        assertEquals("JS returned error at PREPARE_DOM_FOR_SAVE: ERR:no head", failures.get(0).getMessage());
    }

    @Test
    public void stylesheetsAreTurnedIntoDataUrisAfterTheResourcesTheyName() {
        MhtmlArchiver archiver = new MhtmlArchiver(RuntimeEnvironment.getApplication());
        String css = "https://example.test/site.css";
        String png = "https://example.test/logo.png";
        archiver.getResources().put(new MhtmlArchiver.Resource(css, css, "text/css", "UTF-8", "a{}".getBytes()));
        archiver.getResources().put(new MhtmlArchiver.Resource(png, png, "image/png", null, new byte[] {1, 2}));

        List<String> order = new ArrayList<>();
        Iterator<Pair<String, String>> it =
                new BuildDataUriCssCoroutine(new LinkedHashSet<>(Arrays.asList(css, png)), archiver).build().iterator();
        while (it.hasNext()) {
            Pair<String, String> entry = it.next();
            order.add(entry.getFirst());
            assertTrue(entry.getSecond().startsWith("data:"));
        }

        assertEquals(Arrays.asList(png, css), order);
    }

    @Test
    public void theInjectStepSendsWhatThePageLacksToItsMapAndEndsOnce() throws Exception {
        MhtmlArchiver archiver = new MhtmlArchiver(RuntimeEnvironment.getApplication());
        String png = "https://example.test/logo.png";
        archiver.getResources().put(new MhtmlArchiver.Resource(png, png, "image/png", null, new byte[] {1, 2}));
        List<String> mapScripts = new ArrayList<>();
        WebView webView = new WebView(RuntimeEnvironment.getApplication()) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                if (script.contains("window.__WV_MAP=window.__WV_MAP||{};var c=")) {
                    mapScripts.add(script);
                    callback.onReceiveValue("\"1\"");
                } else {
                    callback.onReceiveValue("{\"ok\":true,\"miss\":[\"" + png + "\"]}");
                }
            }
        };
        MhtmlArchiver.InjectRequest request = new MhtmlArchiver.InjectRequest("POST_INJECT_IMG", "POST_INJECT_LIST_MISSING_IMG",
                "list", "POST_REINJECT_VERIFY_IMG", null, 20, 60_000, "image",
                (JSONObject json, Integer limit) -> Arrays.asList(new MhtmlArchiver.Candidate(null, png, png)), null);
        int[] done = {0};

        new ListInjectStep(() -> { done[0]++; return Unit.INSTANCE; }, webView, request, archiver, "https://example.test/").invoke();
        for (int i = 0; i < 100 && done[0] == 0; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(1, done[0]);
        assertEquals(1, mapScripts.size());
        assertTrue(mapScripts.get(0).contains("logo.png") && mapScripts.get(0).contains("base64,AQI="));
    }
    @Test
    public void aValueLargerThanAChunkReachesThePageMapInPieces() throws Exception {
        MhtmlArchiver archiver = new MhtmlArchiver(RuntimeEnvironment.getApplication());
        String png = "https://example.test/big.png";
        MhtmlArchiver.Resource big = new MhtmlArchiver.Resource(png, png, "image/png", null, new byte[200000]);
        archiver.getResources().put(big);
        List<String> pieces = new ArrayList<>();
        List<String> joins = new ArrayList<>();
        WebView webView = new WebView(RuntimeEnvironment.getApplication()) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                int push = script.indexOf(".push(");
                if (push >= 0) {
                    pieces.add(script.substring(push + 6, script.indexOf(");return", push)));
                } else if (script.contains(".join(")) {
                    joins.add(script);
                }
                callback.onReceiveValue("\"OK\"");
            }
        };
        MhtmlArchiver.InjectRequest request = new MhtmlArchiver.InjectRequest("POST_INJECT_IMG", "POST_INJECT_LIST_MISSING_IMG",
                "list", "POST_REINJECT_VERIFY_IMG", null, 20, 60_000, "image", null, null);
        int[] done = {0};

        archiver.injectItems(webView, request, Arrays.asList(new MhtmlArchiver.Candidate(null, png, png)), null,
                "https://example.test/", () -> { done[0]++; return Unit.INSTANCE; });
        for (int i = 0; i < 100 && done[0] == 0; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(1, done[0]);
        assertEquals(2, pieces.size());
        assertEquals(1, joins.size());
        StringBuilder sent = new StringBuilder();
        for (String piece : pieces) {
            sent.append(new JSONArray("[" + piece + "]").getString(0));
        }
        assertEquals(big.getDataUri(), sent.toString());
    }
}
