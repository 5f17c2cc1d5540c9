package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;

import java.util.List;

import java.util.Map;

import app.cpc2.AccessTokenHolder;
import app.viewmodel2.CpcNavigationViewModel;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CpcNavigationActivityTest {

    private static ViewRootForTest root(View view) {
        if (view instanceof ViewRootForTest) {
            return (ViewRootForTest) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewRootForTest found = root(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void texts(SemanticsNode node, StringBuilder out) {
        for (Map.Entry<?, ?> entry : node.getConfig()) {
            out.append(entry.getValue()).append('\n');
        }
        for (SemanticsNode child : node.getChildren()) {
            texts(child, out);
        }
    }

    private static SemanticsNode clickable(SemanticsNode node, String text) {
        List<?> texts = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
        if (texts != null && texts.toString().equals("[" + text + "]")
                && node.getConfig().contains(SemanticsActions.INSTANCE.getOnClick())) {
            return node;
        }
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = clickable(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the navigation screen with the given screen id and lets its composition settle. */
    private static CpcNavigationActivity open(String screenId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CpcNavigationActivity.class);
        intent.putExtra("SCREEN_ID", screenId);
        CpcNavigationActivity activity = Robolectric.buildActivity(CpcNavigationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        return activity;
    }

    @Test
    public void cancelClosesTheLinkingScreen() {
        // As the home tab's chat guide (SelectNavigationRunnable) opens it.
        CpcNavigationActivity activity = open("chatUi");

        SemanticsNode cancel = clickable(root(activity.getWindow().getDecorView()).getSemanticsOwner().getRootSemanticsNode(),
                activity.getString(R.string.cancel));
        ((AccessibilityAction<kotlin.jvm.functions.Function0<Boolean>>) cancel.getConfig()
                .get(SemanticsActions.INSTANCE.getOnClick())).getAction().invoke();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        assertTrue(activity.isFinishing());
    }

    @Test
    public void theDetailButtonOfTheLinkingScreenIsEnabled() {
        // The screen passes false as primaryButton's enabled argument; the button must still work.
        CpcNavigationActivity activity = open("chatUi");

        SemanticsNode detail = clickable(root(activity.getWindow().getDecorView()).getSemanticsOwner().getRootSemanticsNode(),
                activity.getString(R.string.detail));
        assertTrue(detail != null && !detail.getConfig().contains(SemanticsProperties.INSTANCE.getDisabled()));
    }

    @Test
    public void outsideCelNavigationTheSetupScreenShowsTheTermsOfUseLink() {
        // As SetGuideEventsHandlingCoroutine builds it.
        CpcNavigationActivity activity = open("setup");

        StringBuilder shown = new StringBuilder();
        texts(root(activity.getWindow().getDecorView()).getSemanticsOwner().getUnmergedRootSemanticsNode(), shown);
        assertTrue(shown.toString(), shown.toString().contains("[" + activity.getString(R.string.cpc_navigation_tou_link_text_abp) + "]"));
    }

    @Test
    public void aFailedStartPageFetchEndsTheProgress() {
        // The registered printer has no stored account details, so the start page fetch fails.
        PrinterFunctionMenuActivityTest.registerPrinter("127.0.0.1");
        try {
            CpcNavigationViewModel viewModel =
                    new CpcNavigationViewModel(RuntimeEnvironment.getApplication(), AccessTokenHolder.SETUP);
            viewModel.onStartRenneRiaClick();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

            CpcNavigationViewModel.UiState state = viewModel.getUiStateFlow().getValue();
            assertEquals(CpcNavigationViewModel.DialogState.GetRenneRiaPageUrlFailure.INSTANCE, state.getDialogState());
            assertFalse(state.getGettingPrs());
        } finally {
            PrinterManager.currentPrinter = null;
        }
    }
}
