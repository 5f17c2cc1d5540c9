package functional;

/**
 * Work that takes no value and returns none.
 */
public interface Action {

    void run();
}
