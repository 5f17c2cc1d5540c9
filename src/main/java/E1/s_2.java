package E1;

/**
 * Base of scheduling.DispatcherPool; its one caller gives an initial capacity and reads nothing back.
 */
public class s_2 {
    public final int initialCapacity;

    public s_2(int initialCapacity) {
        this.initialCapacity = initialCapacity;
    }
}
