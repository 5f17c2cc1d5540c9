/*
 * Supplies a list of key names, or null.
 */
package jp.co.fenrovex.android.cnml.device;

import androidx.annotation.Nullable;

import java.util.List;

public interface CNMLDeviceUpdateKeyInterface {

    @Nullable
    List<String> get();
}
