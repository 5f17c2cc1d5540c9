package n7;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.ble.CNDEBleLoginSensitivitySettingGuideFragment;

/**
 * Sets the visibility of the login sensitivity guide's explanation area (main thread).
 */
public class SettingExplanationTask implements Runnable {
    public final CNDEBleLoginSensitivitySettingGuideFragment owner;
    public final int visibility;

    public SettingExplanationTask(CNDEBleLoginSensitivitySettingGuideFragment owner, int visibility) {
        this.owner = owner;
        this.visibility = visibility;
    }

    @Override
    public void run() {
        if (owner.explanationLayout != null) {
            owner.explanationLayout.setVisibility(visibility);
        }
    }
}
