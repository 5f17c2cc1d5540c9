package app.lantedor;

import androidx.annotation.Nullable;

import java.util.Map;

/** Told the scan capabilities a device check found; the map is null when the check failed. */
public interface DeviceCapabilityListener {
    void onCapabilityChecked(@Nullable Map<String, String> capabilities, int result);
}
