package app.event;

import jp.co.fenrovex.android.cnml.common.event.CNMLJCmnEventBase;

/**
 * Event of the CNML common event framework.
 */
public final class StatusEvent extends CNMLJCmnEventBase {

    /**
     * Constructor of the event
     * @param eventId first event value
     * @param printResult second event value
     */
	public StatusEvent(int eventId, int printResult) {
        // Both values go to the base event unchanged, with printResult second.
        super(eventId, printResult);
    }
}
