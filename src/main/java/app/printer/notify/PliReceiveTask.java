/*
 * Runnable that starts a PLI receive for one printer, passing its IP address, MAC and key bytes
 * along with a callback that points back to this task.
 */
package app.printer.notify;

import jp.co.fenrovex.bsd.ad.libpli.PliReceiver;

public final class PliReceiveTask implements Runnable {
    public final PliManager manager;
    public final String ipAddress;
    public final String macAddress;
    public final byte[] publicKey;
    public final String modelName;
    public final String token;
    public final String seed;

    public PliReceiveTask(PliManager manager, String ipAddress, String macAddress, byte[] publicKey, String modelName, String token, String seed) {
        this.manager = manager;
        this.ipAddress = ipAddress;
        this.macAddress = macAddress;
        this.publicKey = publicKey;
        this.modelName = modelName;
        this.token = token;
        this.seed = seed;
    }

    @Override
    public final void run() {
        // Priority 10 is Process.THREAD_PRIORITY_BACKGROUND, keeping the receive below foreground
        // work.
        android.os.Process.setThreadPriority(10);
        PliReceiver.getInstance().receivePli(this.ipAddress, this.macAddress, this.publicKey, new PliReceiveCallbackImpl(this));
    }

    /**
     * Holds the owning task, so the values captured there stay reachable from the callback.
     */
    public static final class PliReceiveCallbackImpl implements PliReceiver.ReceiveCallback {
        public final PliReceiveTask owner;

        public PliReceiveCallbackImpl(PliReceiveTask owner) {
            this.owner = owner;
        }
    }
}
