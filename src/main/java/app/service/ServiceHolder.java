package app.service;

import androidx.annotation.Nullable;

import app.addressservice.CapabilityInfoRequest;
import app.addressservice.LoginStatusRequest;
import app.addressservice.MobileSendRequest;
import device.session.RemotePrinter;

import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;

/**
 * Starts the provide address service requests of a remote printer and receives their results.
 */
public final class ServiceHolder implements MobileSendRequest.SendListener {

    /*** Base URL of the printer's service */
    @Nullable
    public String address;

    /*** Printer that is notified of the results */
    @Nullable
    public RemotePrinter printer;

    /**
     * Requests the capability of the printer.
     *
     * @return 0 when the request was queued, else 1
     */
    public final int pollStatus() {
        if (address == null) {
            return 1;
        }
        CapabilityInfoRequest request = new CapabilityInfoRequest(
                androidx.compose.runtime.changelist.PairConcat.concat(address, "/MobileSendLauncher"));
        request.mCallback = this;
        return CNMLOperationManager.addOperation("ProvideAddressService", request) != null ? 0 : 1;
    }

    /**
     * Requests the login status of the printer.
     *
     * @return 0 when the request was queued, else 1
     */
    public final int requestLoginStatus() {
        if (address == null) {
            return 1;
        }
        LoginStatusRequest request = new LoginStatusRequest(
                androidx.compose.runtime.changelist.PairConcat.concat(address, "/MobileSendLauncher"));
        request.mCallback = this;
        return CNMLOperationManager.addOperation("ProvideAddressService", request) != null ? 0 : 1;
    }
}
