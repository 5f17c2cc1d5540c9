package app.printer.discovery2;

/**
 * The shared instance that device discovery names at each step of a search. It holds no state.
 */
final class Authenticator {
    static final Authenticator INSTANCE = new Authenticator();

    private Authenticator() {
    }
}
