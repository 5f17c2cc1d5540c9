package app.request;

/**
 * The load request that an image target is bound to.
 */
public interface Request {
}
