package chipcheck;

import androidx.annotation.NonNull;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.data.CNDEBleLoginDataFragment;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import v6.PrefValueStore;

/**
 * The login scan's chip judgement, as ChipTypeCheckTask does it for the search scan: the result
 * is stored as AdvertiseBleChipType.
 */
public class ChipCheckTask extends java.util.TimerTask {
    @NonNull
    public final CNDEBleLoginDataFragment dataFragment;

    public ChipCheckTask(@NonNull CNDEBleLoginDataFragment dataFragment) {
        this.dataFragment = dataFragment;
    }

    @Override
    public void run() {
        boolean multiple = CNDEBleLoginDataFragment.hasEnoughAdvertiseData(dataFragment);
        String chipType = multiple ? "MULTI_NOTIFY_CHIP" : "NOTIFY_ONCE_CHIP";
        CNMLACmnLog.outObjectInfo(2, this, "run", "chipType:" + chipType);
        PrefValueStore.setValue("AdvertiseBleChipType", chipType);
    }
}
