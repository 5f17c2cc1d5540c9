package dispatch;

import java.util.concurrent.ConcurrentLinkedQueue;

import jobcommand.SylphStartCommand;

/**
 * Holds the start commands of the Fenvoria sessions whose device passed the availability check, in
 * the order they were queued.
 */
public final class SylphManager {
    private static SylphManager instance;

    public final CommandQueue commandQueue = new CommandQueue();

    public static synchronized SylphManager getInstance() {
        if (instance == null) {
            instance = new SylphManager();
        }
        return instance;
    }

    public static final class CommandQueue {
        public final ConcurrentLinkedQueue<SylphStartCommand> commands = new ConcurrentLinkedQueue<>();

        public void enqueue(SylphStartCommand command) {
            commands.add(command);
        }
    }
}
