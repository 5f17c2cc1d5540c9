/*
 * Void LiveData observer whose kind selects the action on the target: with 0 the target is a
 * SettingsFragment that gets one NotificationReceiver registered with its activity, and with any
 * other value a SearchPrinterActivity presenter receives onSelectDuplex(-3).
 */
package app.ui.handlers;

import android.os.Build;

import androidx.lifecycle.Observer;

import com.google.android.gms.internal.measurement.CompanionAppInstallCallback;

import app.webarchive.NotificationReceiver;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.FilterActivity.SettingsFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;

public final class FilterRegisterObserver implements Observer<Void> {
    public final int kind;
    public final Object target;
    public FilterRegisterObserver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
    @Override
    public final void onChanged(Void unused) {
        switch (this.kind) {
            case 0: {
                SettingsFragment settingsFragment = (SettingsFragment) target;
                // The null check limits registration to the first emission: later emissions find
                // settings already set and return without registering another receiver.
                if (settingsFragment.settings == null) {
                    settingsFragment.settings = new NotificationReceiver(new CompanionAppInstallCallback());
                    // From API 33 the receiver is registered with an export flag; on earlier
                    // versions the two-argument overload is used.
                    if (Build.VERSION.SDK_INT >= 33) {
                        // 4 = Context.RECEIVER_NOT_EXPORTED
                        settingsFragment.getActivity().registerReceiver(settingsFragment.settings, NotificationReceiver.createIntentFilter(), 4);
                        return;
                    } else {
                        settingsFragment.getActivity().registerReceiver(settingsFragment.settings, NotificationReceiver.createIntentFilter());
                        return;
                    }
                }
                return;
            }
            default:
                ((SearchPrinterActivity) target).presenter.onSelectDuplex(-3);
                return;
        }
    }
}
