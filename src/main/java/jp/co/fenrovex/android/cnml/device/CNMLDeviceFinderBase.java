/*
 * Holds the state that device finders share: the receiver to notify, the devices found so far, and
 * the factory, update-key source and filter they may use. Each is protected and starts empty or
 * null.
 */
package jp.co.fenrovex.android.cnml.device;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class CNMLDeviceFinderBase implements CNMLDeviceFinderInterface {

    @Nullable
    protected CNMLDeviceFinderReceiverInterface mFindReceiver = null;
    @NonNull
    protected final List<CNMLDevice> mFoundDevices = new ArrayList<>();

    @Nullable
    protected CNMLDeviceFactoryInterface mDeviceFactory = null;

    @Nullable
    protected CNMLDeviceUpdateKeyInterface mDeviceUpdateKey = null;

    @Nullable
    protected CNMLDeviceFilterInterface mDeviceFilter = null;
}
