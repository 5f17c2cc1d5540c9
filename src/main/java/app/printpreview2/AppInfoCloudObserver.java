package app.printpreview2;

import androidx.lifecycle.Observer;

import app.consent.DefaultPrefs;
import app.viewmodel2.AppInfoViewModel;

/**
 * The rating prompt was answered: it is marked shown for the current minimum version code, so
 * checkAppInfo does not ask again until the cloud raises it.
 */
public final class AppInfoCloudObserver implements Observer<Void> {
    public final AppInfoViewModel viewModel;

    public AppInfoCloudObserver(AppInfoViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void onChanged(Void ignored) {
        DefaultPrefs store = viewModel.appInfoService.cloudSaver.preferenceStore;
        store.put(Boolean.TRUE, "app_info_cloud.show_app");
        store.put(store.preferences.getInt("app_info_cloud.min_version_code", Integer.MAX_VALUE), "app_info_cloud.min_version_code_app");
    }
}
