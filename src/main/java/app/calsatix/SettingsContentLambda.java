/*
 * Holds the arguments for one ConfirmDialog call. invoke receives a composer and a boxed changed
 * value, unboxes that value without using it, and calls DialogCommonKt.ConfirmDialog with the
 * stored title, subtitle, tag, settings and callbacks.
 */
package app.calsatix;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.dialog3.ConfirmPositiveAction;

public final class SettingsContentLambda implements I8.p_2 {
    public final String title;
    public final String subtitle;
    public final ConfirmPositiveAction settings;
    public final DialogCallbacks callbacks;
    public final int changedFlags;
    public final String tag;

    public SettingsContentLambda(String title, String subtitle, String tag, ConfirmPositiveAction settings, DialogCallbacks callbacks, int changedFlags) {
        this.title = title;
        this.subtitle = subtitle;
        this.tag = tag;
        this.settings = settings;
        this.callbacks = callbacks;
        this.changedFlags = changedFlags;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        ((Integer) changed).intValue();
        // The stored changed flags are ORed with 1 and passed through updateChangedFlags before
        // the call, so the low bit is always set in what ConfirmDialog receives. The method
        // returns Unit on every path.
        DialogCommonKt.ConfirmDialog(this.title, this.subtitle, this.tag, this.settings, this.callbacks, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
        return kotlin.Unit.INSTANCE;
    }
}
