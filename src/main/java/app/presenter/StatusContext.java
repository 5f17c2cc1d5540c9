/*
 * Bundles a status store and a printer connector. getStatus returns the static StatusStore.details
 * rather than anything from the held store, so every StatusContext reports the same details.
 */
package app.presenter;

import androidx.annotation.NonNull;

import app.print.model.DeviceDetails;
import app.state.StatusStore;

import printer.connection.PrinterConnector;

public final class StatusContext {
	public final StatusStore statusStore;
	public final PrinterConnector printerConnector;

	public StatusContext(@NonNull StatusStore statusStore, @NonNull PrinterConnector printerConnector) {
		this.statusStore = statusStore;
		this.printerConnector = printerConnector;
	}

	public final DeviceDetails getStatus() {
		return StatusStore.details;
	}
}
