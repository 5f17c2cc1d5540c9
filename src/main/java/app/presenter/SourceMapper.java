/*
 * Turns a device status response into a DeviceStatus paired with the shared StatusStore.details,
 * like the default branch of KindMapper. The stored context is never read.
 */
package app.presenter;

import app.print.model.DeviceStatus;
import app.print.model.PrinterCommand;
import app.state.StatusStore;

import functional.Function2;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponseDevice;

/**
 * source holds a StatusContext; apply ignores it.
 */
public final class SourceMapper implements Function2 {
	public final Object source;

	public SourceMapper(StatusContext context, PrinterCommand command) {
		source = context;
	}

	@Override
	public Object apply(Object t) {
        CLSSStatusResponseDevice responseDevice = (CLSSStatusResponseDevice) t;
        // StatusStore.details is read at each call, so the details current when a response arrives
        // are used, not those at construction.
        return new DeviceStatus(responseDevice, StatusStore.details);
    }
}
