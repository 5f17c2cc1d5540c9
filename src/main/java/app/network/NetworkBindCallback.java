/*
 * Binds the process to a network as soon as the system reports it available, so sockets and DNS
 * lookups opened afterward default to that network. Every other callback only writes a debug log
 * line and then delegates to the base class. None of them changes the binding, so it persists
 * after the network is lost until onAvailable runs again. The ConnectivityManager passed in at
 * construction is used only for this binding.
 */
package app.network;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

import androidx.annotation.NonNull;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * ネットワークコールバッククラス.
 * <p>
 * ネットワークが利用可能になった際に、プロセスをそのネットワークにバインドする.
 */
public final class NetworkBindCallback extends ConnectivityManager.NetworkCallback {
    /**
     * ConnectivityManager
     */
    public final ConnectivityManager connectivityManager;

    /**
     * コンストラクタ.
     *
     * @param cnx ConnectivityManager
     */
    public NetworkBindCallback(ConnectivityManager cnx) {
        super();
        // Stored once and used only by onAvailable; the callback never switches to a different
        // manager.
        connectivityManager = cnx;
    }

    /** {@inheritDoc} */
    @Override
    public final void onAvailable(@NonNull Network network) {
        CNMLACmnLog.outObjectInfo(Log.DEBUG, this, "setProcessDefaultNetwork", "call - onAvailable");
        super.onAvailable(network);
        // Each onAvailable call rebinds, so the network reported most recently becomes the process
        // default.
        connectivityManager.bindProcessToNetwork(network);

    }

    /** {@inheritDoc} */
    @Override
    public final void onBlockedStatusChanged(@NonNull Network network, boolean blocked) {
        // Blocked-status changes are logged with the network and flag but neither rebind nor
        // unbind the process.
        CNMLACmnLog.outObjectInfo(
                Log.DEBUG,
                this,
                "setProcessDefaultNetwork",
                "call - onBlockedStatusChanged:" + network + " blocked:" + blocked);
        super.onBlockedStatusChanged(network, blocked);
    }

    /** {@inheritDoc} */
    @Override
    public final void onCapabilitiesChanged(
            @NonNull Network network,
            @NonNull NetworkCapabilities networkCapabilities) {
        CNMLACmnLog.outObjectInfo(Log.DEBUG, this, "setProcessDefaultNetwork", "call - onCapabilitiesChanged:" + network);
        super.onCapabilitiesChanged(network, networkCapabilities);
    }

    /** {@inheritDoc} */
    @Override
    public final void onLinkPropertiesChanged(@NonNull Network network, @NonNull LinkProperties linkProperties) {
         CNMLACmnLog.outObjectInfo(
                Log.DEBUG,
                this,
                "setProcessDefaultNetwork",
                "call - onLinkPropertiesChanged:" + network);
        super.onLinkPropertiesChanged(network, linkProperties);
    }

    /** {@inheritDoc} */
    @Override
    public final void onLosing(@NonNull Network network, int maxMsToLive) {
         CNMLACmnLog.outObjectInfo(Log.DEBUG, this, "setProcessDefaultNetwork", "call - onLosing");
        super.onLosing(network, maxMsToLive);
    }

    /** {@inheritDoc} */
    @Override
    public final void onLost(@NonNull Network network) {
         // Losing the network only writes a log line; the binding made in onAvailable is not
         // undone.
         CNMLACmnLog.outObjectInfo(Log.DEBUG, this, "setProcessDefaultNetwork", "call - onLost");
        super.onLost(network);
    }

    /** {@inheritDoc} */
    @Override
    public final void onUnavailable() {
         CNMLACmnLog.outObjectInfo(Log.DEBUG, this, "setProcessDefaultNetwork", "call - onUnavailable");
        super.onUnavailable();
    }
}
