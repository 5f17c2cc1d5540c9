package app.state;

/**
 * The session of the Fenvoria job server; the hub that receives the REST results implements it.
 */
public interface SessionHolder {
}
