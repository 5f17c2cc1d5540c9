package print.ui;

import android.app.Dialog;
import android.os.Build;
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
}
