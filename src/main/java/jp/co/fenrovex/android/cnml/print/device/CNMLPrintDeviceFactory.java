/*
 * Supplies the device layer with printer objects, one new CNMLPrinter for each createDevice call.
 */
package jp.co.fenrovex.android.cnml.print.device;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceFactoryInterface;

/**
 * デバイス生成クラス
 *    Factoryを生成する。
 */
public class CNMLPrintDeviceFactory implements CNMLDeviceFactoryInterface {

    /**
     * コンストラクタ
     */
    public CNMLPrintDeviceFactory() {
    }

    @Override
    @NonNull
    public CNMLDevice createDevice(@Nullable HashMap<String, String> map) {
        // The map, which may be null, goes to the CNMLPrinter constructor unchanged, and no
        // instance is cached or reused.
        return new CNMLPrinter(map);
    }
}
