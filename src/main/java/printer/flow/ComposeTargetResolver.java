package printer.flow;

import app.print.model.DeviceStatusHolder;
import functional.Function2;

/**
 * Takes the status response back out of its holder.
 */
public final class ComposeTargetResolver implements Function2 {
    @Override
    public Object apply(Object t) {
        return ((DeviceStatusHolder) t).device;
    }
}
