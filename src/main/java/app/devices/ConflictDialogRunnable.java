package app.devices;

import java.util.HashMap;

import app.navigation.FragmentTypes;

/**
 * Defers showing the screen. The activity is read when run() executes, not when this runnable is
 * built.
 */
public final class ConflictDialogRunnable implements Runnable {
    public final JobButtonFragment fragment;
    public final FragmentTypes.ScreenId dialogConfig;
    public final HashMap params;

    public ConflictDialogRunnable(JobButtonFragment fragment, FragmentTypes.ScreenId config, HashMap params) {
        this.fragment = fragment;
        this.dialogConfig = config;
        this.params = params;
    }

    @Override
    public void run() {
        FragmentTypes.ScreenNavigator.show(fragment.getActivity(), this.dialogConfig, this.params);
    }
}
