package lifecycle;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;

/**
 * 前面にあるActivityを追跡する。
 */
public final class ActivityTracker {
    public static final ActivityTracker INSTANCE = new ActivityTracker();
    @Nullable
    private WeakReference<Activity> resumed;

    private ActivityTracker() {
    }

    public void onActivityResumed(@NonNull Activity activity) {
        resumed = new WeakReference<>(activity);
    }

    public void onActivityPaused(@NonNull Activity activity) {
        if (getResumedActivity() == activity) {
            resumed = null;
        }
    }

    @Nullable
    public Activity getResumedActivity() {
        WeakReference<Activity> ref = resumed;
        return ref != null ? ref.get() : null;
    }

    /** The fragment manager of the resumed activity; null when none is resumed. */
    @Nullable
    public FragmentManager getFragmentManager() {
        Activity activity = getResumedActivity();
        return activity instanceof FragmentActivity ? ((FragmentActivity) activity).getSupportFragmentManager() : null;
    }
}
