package app.presenter;

import androidx.annotation.NonNull;

import app.print.model.DeviceDetails;
import app.state.StatusStore;

import printer.connection.PrinterConnector;

/**
 * Pairs a status store with a connector; both are fixed at construction.
 */
public final class StatusContext {
	public final StatusStore printerRepository;
	public final PrinterConnector printerStore;

	public StatusContext(@NonNull StatusStore printerRepository, @NonNull PrinterConnector printerStore) {
		this.printerRepository = printerRepository;
		this.printerStore = printerStore;
	}

	/**
	 * Returns StatusStore's shared static details, not state held by this instance.
	 */
	public final DeviceDetails getStatus() {
		return StatusStore.details;
	}
}
