package app.state;

/**
 * The session of the Reins job server; the hub that receives the REST results implements it.
 */
public interface ReinsSessionHolder {
}
