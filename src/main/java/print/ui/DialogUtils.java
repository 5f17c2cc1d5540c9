package print.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.RequiresApi;

import java.util.List;
import java.util.Locale;

import util.ViewUtil;

/**
 * Helpers shared by the app's dialogs.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    /**
     * From API 33 the back key reaches a dialog through its OnBackInvokedDispatcher rather than
     * its key listener. With override set, back is taken over here: it cancels the dialog when
     * closeBack is set and is ignored otherwise. Without override, the default cancel path stays.
     */
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    public static void applyApi33Settings(Dialog dialog, boolean override, boolean closeBack) {
        if (dialog == null || !override) {
            return;
        }
        dialog.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT, () -> {
                    if (closeBack) {
                        dialog.cancel();
                    }
                });
    }

    /** True when a screen reader is on and the device language is not among supportedLanguages. */
    public static boolean isUnsupportedFunction(List<String> supportedLanguages) {
        return ViewUtil.isScreenReaderOn() && !supportedLanguages.contains(Locale.getDefault().getLanguage());
    }

    /**
     * Starts intent from activity, asked from view (which may be null). When no app handles it,
     * nothing is shown.
     */
    public static void startViewIntent(View view, Intent intent, Activity activity) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app opens the intent: the screen stays as it is.
        }
    }
}
