package g5;

/**
 * A running stream subscription or scheduled task that can be cancelled.
 */
public interface b_2 {
    void dispose();
}
