package U4;

/**
 * Intercepts the calls that a channel makes: a returns the call to use.
 */
public interface f {
    e a(O_2 method, b_2 callOptions, c_2 channel);
}
