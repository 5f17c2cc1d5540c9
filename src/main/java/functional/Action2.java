package functional;

/**
 * Work that takes no value and returns none.
 */
public interface Action2 extends io.reactivex.functions.Action {

    void run();
}
