package feature;

import arc.network.ArcSystemUtils;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

/** Device-dependent switches of the file screens. */
public final class FeatureFlags {
    private FeatureFlags() {
    }

    /** No long press on list rows on Arc devices (which also hide the cloud entries). */
    public static boolean isLongPressDisabled() {
        return ArcSystemUtils.hasArcFeature(MyApplication.getAppContext());
    }
}
