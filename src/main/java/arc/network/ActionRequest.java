package arc.network;

/**
 * A request handed to a handler: its code, and the action that says what is to be done.
 */
public abstract class ActionRequest {
    public final int requestCode;

    /**
     * Set by the subclass or by the sender before the request is dispatched.
     */
    public Object action;

    public ActionRequest(int requestCode) {
        this.requestCode = requestCode;
    }
}
