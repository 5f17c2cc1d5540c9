package app.event;

import jp.co.fenrovex.android.cnml.common.event.CNMLJCmnEventBase;

/**
 * Event of the CNML common event framework.
 */
public final class ConnectionEvent extends CNMLJCmnEventBase {

    /**
     * Constructor of the event
     * @param eventId first event value
     * @param reason second event value
     */
	public ConnectionEvent(int eventId, int reason) {
        // Both values go to the base event unchanged and in this order.
        super(eventId, reason);
    }

    /** The event id: 0 when the preview files are ready. */
    public int getResultType() {
        return mGroup;
    }
}
