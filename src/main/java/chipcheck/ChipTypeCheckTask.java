package chipcheck;

import androidx.annotation.NonNull;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.data.CNDEBleLollipopDataFragment;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import v6.PrefValueStore;

/**
 * Judges the phone's BLE chip 100 ms after the first advertisement of a scan: a chip that has
 * reported the first device more than once keeps reporting it (MULTI_NOTIFY_CHIP); one that has
 * not reports each device once per scan (NOTIFY_ONCE_CHIP). The result is stored as
 * AdvertiseBleChipType.
 */
public class ChipTypeCheckTask extends java.util.TimerTask {
    @NonNull
    public final CNDEBleLollipopDataFragment dataFragment;

    public ChipTypeCheckTask(@NonNull CNDEBleLollipopDataFragment dataFragment) {
        this.dataFragment = dataFragment;
    }

    @Override
    public void run() {
        boolean multiple = CNDEBleLollipopDataFragment.hasMultipleInfoItems(dataFragment);
        String chipType = multiple ? "MULTI_NOTIFY_CHIP" : "NOTIFY_ONCE_CHIP";
        CNMLACmnLog.outObjectInfo(2, this, "run", "chipType:" + chipType);
        PrefValueStore.setValue("AdvertiseBleChipType", chipType);
    }
}
