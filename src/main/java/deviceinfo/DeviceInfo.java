package deviceinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The advertisement reports received from one BLE device: each received signal strength, in order.
 */
public final class DeviceInfo {
    public final List<Integer> items = new ArrayList<>();
}
