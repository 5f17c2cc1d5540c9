/*
 * Runnable that opens a screen through ScreenRouter on the fragment's current activity, using the
 * screen type and parameter map fixed at construction, so it can be posted and run later.
 */
package app.devices;

import java.util.HashMap;

import l7.ScreenRouter;

public final class ConflictDialogRunnable implements Runnable {
    public final JobButtonFragment fragment;
    public final ScreenRouter.ScreenType dialogConfig;
    public final HashMap params;

    public ConflictDialogRunnable(JobButtonFragment fragment, ScreenRouter.ScreenType config, HashMap params) {
        this.fragment = fragment;
        this.dialogConfig = config;
        this.params = params;
    }

    @Override
    public void run() {
        ScreenRouter.ScreenNavigator.show(fragment.getActivity(), this.dialogConfig, this.params);
    }
}
