/*
 * Maps a device status response to a DeviceStatus built with the shared StatusStore.details.
 */
package app.presenter;

import app.print.model.DeviceStatus;
import app.print.model.PrinterCommand;
import app.state.StatusStore;

import functional.Function2;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponseDevice;

/**
 * kind picks the apply branch; 0 builds a DeviceStatus from a status response.
 */
public final class KindMapper implements Function2 {
	public final Object owner;
	public final int kind;

	public KindMapper(StatusContext owner, PrinterCommand command) {
		// The command argument is not stored. The owner is kept, but apply never reads it.
		kind = 0;
		this.owner = owner;
	}

	@Override
	public Object apply(Object t) {
        // With only a default branch, any kind builds a DeviceStatus. An input that is not a
        // CLSSStatusResponseDevice throws ClassCastException.
        switch (kind) {
		 	default:
				CLSSStatusResponseDevice responseDevice = (CLSSStatusResponseDevice) t;
				return new DeviceStatus(responseDevice, StatusStore.details);
        }
    }

	public KindMapper(Object owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}
}
