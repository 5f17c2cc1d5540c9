package d6;

import java.util.ArrayList;

import function.FunctionType;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import m4.AdditionalUpdater;

/**
 * Makes the additional updater of a device.
 */
public final class UpdaterFactory {
    private UpdaterFactory() {
    }

    /** Adds type to functions and makes an updater of device for the functions of updateList. */
    @SuppressWarnings("unchecked")
    public static AdditionalUpdater createUpdater(ArrayList functions, FunctionType type,
                                                  CNMLDevice device, ArrayList updateList) {
        functions.add(type);
        return new AdditionalUpdater(device, updateList);
    }
}
