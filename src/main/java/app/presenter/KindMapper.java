package app.presenter;

import androidx.compose.ui.graphics.colorspace.DoubleFunction;
import androidx.compose.ui.graphics.colorspace.Rgb;
import androidx.compose.ui.graphics.colorspace.TransferParameters;

import app.print.model.DeviceStatus;
import app.print.model.PrinterCommand;
import app.state.StatusStore;

import com.google.firebase.inappmessaging.internal.RateLimitProto;
import com.google.firebase.inappmessaging.internal.RateLimiterClient;

import functional.Function2;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponseDevice;

/**
 * kind picks the apply branch. 0 builds a DeviceStatus from a status response; any other value
 * delegates to RateLimiterClient, with owner cast to it.
 */
public final class KindMapper implements Function2, DoubleFunction {
	public final Object owner;
	public final int kind;

	/**
	 * command is not stored, and this constructor always sets kind to 0.
	 */
	public KindMapper(StatusContext owner, PrinterCommand command) {
		kind = 0;
		this.owner = owner;
	}

	@Override
	public Object apply(Object t) {
        switch (kind) {
		 	case 0:
				CLSSStatusResponseDevice responseDevice = (CLSSStatusResponseDevice) t;
				return new DeviceStatus(responseDevice, StatusStore.details);
			default:
                return RateLimiterClient.g((RateLimiterClient) owner, (RateLimitProto.RateLimit) t);
        }
    }

	@Override
	public double invoke(double value) {
        // Needs owner to be TransferParameters, whatever kind is.
        return Rgb.Companion.f((TransferParameters) owner, value);
    }

	public KindMapper(Object owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}
}
