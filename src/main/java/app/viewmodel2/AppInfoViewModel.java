package app.viewmodel2;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.model.ModeSelector;
import app.version.AppVersionUtil;
import appinfo.AppInfoService;
import printer.Printer;

/**
 * After a job, either asks for the rating prompt (showEventAlias) or lets the screen close
 * (finishEventAlias).
 */
public final class AppInfoViewModel extends ViewModel {
    public final AppInfoService appInfoService;
    public final MutableLiveData<Void> showEventAlias = new MutableLiveData<>();
    public final MutableLiveData<Void> finishEventAlias = new MutableLiveData<>();

    public AppInfoViewModel(@NonNull AppInfoService appInfoService) {
        this.appInfoService = appInfoService;
    }

    /**
     * The prompt is shown when the job ended without an error report or dialog, the cloud asks
     * for it ("show" 1) from a version code this app has reached, and it was not shown yet for
     * that minimum version.
     */
    public final void checkAppInfo(@NonNull ModeSelector mode, @Nullable Printer printer) {
        SharedPreferences preferences = appInfoService.cloudSaver.preferenceStore.preferences;
        int minVersionCode = preferences.getInt("app_info_cloud.min_version_code", Integer.MAX_VALUE);
        boolean shown = preferences.getBoolean("app_info_cloud.show_app", false)
                && preferences.getInt("app_info_cloud.min_version_code_app", Integer.MAX_VALUE) == minVersionCode;
        if (mode.mode == 0 && printer != null && preferences.getInt("app_info_cloud.show", 0) == 1
                && AppVersionUtil.getVersionCode() >= minVersionCode && !shown) {
            showEventAlias.setValue(null);
        } else {
            finishEventAlias.setValue(null);
        }
    }

    public static final class Factory implements ViewModelProvider.Factory {
        private final AppInfoService appInfoService;

        public Factory(@NonNull AppInfoService appInfoService) {
            this.appInfoService = appInfoService;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new AppInfoViewModel(appInfoService);
        }
    }
}
