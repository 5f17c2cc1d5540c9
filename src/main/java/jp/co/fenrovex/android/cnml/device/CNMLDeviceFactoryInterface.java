/*
 * Builds a CNMLDevice from a string map that may be null, and may itself return null.
 */
package jp.co.fenrovex.android.cnml.device;

import androidx.annotation.Nullable;

import java.util.HashMap;

public interface CNMLDeviceFactoryInterface {

    @Nullable CNMLDevice createDevice(@Nullable HashMap<String, String> map);
}
