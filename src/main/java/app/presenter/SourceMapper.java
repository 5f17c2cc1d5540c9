package app.presenter;

import androidx.compose.ui.graphics.colorspace.DoubleFunction;
import androidx.compose.ui.graphics.colorspace.Rgb;
import androidx.compose.ui.graphics.colorspace.TransferParameters;

import app.print.model.DeviceStatus;
import app.print.model.PrinterCommand;
import app.state.StatusStore;

import functional.Function2;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponseDevice;

/**
 * source holds a StatusContext or TransferParameters, depending on the constructor. apply ignores
 * it, and invoke needs TransferParameters.
 */
public final class SourceMapper implements Function2, DoubleFunction {
	public final Object source;

	/**
	 * command is not stored; only the context is kept.
	 */
	public SourceMapper(StatusContext context, PrinterCommand command) {
		source = context;
	}

	@Override
	public Object apply(Object t) {
        CLSSStatusResponseDevice responseDevice = (CLSSStatusResponseDevice) t;
        return new DeviceStatus(responseDevice, StatusStore.details);
    }

	@Override
	public double invoke(double value) {
        // Throws ClassCastException when the object was built with the StatusContext constructor.
        return Rgb.Companion.c((TransferParameters) source, value);
    }

	public SourceMapper(TransferParameters parameters) {
		source = parameters;
	}
}
