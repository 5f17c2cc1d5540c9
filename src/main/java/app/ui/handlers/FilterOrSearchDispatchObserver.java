/*
 * Void LiveData observer whose kind picks the target type: 0 shows a SettingsFragment's calendar,
 * and any other value reloads a SearchPrinterActivity presenter.
 */
package app.ui.handlers;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.FilterActivity.SettingsFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;

public final class FilterOrSearchDispatchObserver implements Observer<Void> {
    public final int kind;
    public final Object target;
    public FilterOrSearchDispatchObserver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
    @Override
    public final void onChanged(Void unused) {
        switch (this.kind) {
            case 0: {
                ((SettingsFragment) target).showCalendar();
                return;
            }
            // The casts are unchecked, so kind must match the target's real type or onChanged
            // throws ClassCastException.
            default:
                ((SearchPrinterActivity) target).presenter.onReload();
                return;
        }
    }
}
