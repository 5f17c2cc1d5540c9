package p2p;

import android.content.Context;

import app.wifidirect.P2pChannelHolder;

/**
 * The Wi-Fi Direct connection of this device, on the shared P2P manager and channel.
 */
public final class P2pConnection {

    public final P2pChannelHolder holder = P2pChannelHolder.instance;

    public P2pConnection(Context context, int mode, boolean keep) {
        synchronized (holder) {
            if (holder.manager == null || holder.channel == null) {
                holder.resetChannel(context);
            }
        }
    }

    /**
     * Leaves the current P2P group and refreshes the state kept in NetworkState.
     */
    public void disconnect() throws InterruptedException {
        synchronized (holder) {
            if (holder.manager == null || holder.channel == null) {
                return;
            }
            holder.manager.removeGroup(holder.channel, null);
        }
        holder.refreshInfo();
    }
}
