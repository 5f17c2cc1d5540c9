package printer.flow;

import app.print.model.DeviceStatus;
import app.state.StatusStore;
import functional.Function2;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponseDevice;

/**
 * Makes the DeviceStatus of a status response with the details StatusStore holds, as the
 * connection stream does.
 */
public final class ComposeNodeFactory implements Function2 {
    @Override
    public Object apply(Object t) {
        return new DeviceStatus((CLSSStatusResponseDevice) t, StatusStore.details);
    }
}
