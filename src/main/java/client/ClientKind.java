package client;

/**
 * The kind of client a registration is made for.
 */
public enum ClientKind {
    DEFAULT
}
