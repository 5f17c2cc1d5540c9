package printer.flow;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponseDevice;

/** Turns the start tick into the sender's stream of status reads. */
public final class ConfigRequestMapper implements Function<Long, ObservableSource<CLSSStatusResponseDevice>> {
    public final ConfigSender sender;

    public ConfigRequestMapper(ConfigSender sender) {
        this.sender = sender;
    }

    @Override
    public ObservableSource<CLSSStatusResponseDevice> apply(Long tick) {
        return sender.requestStatus();
    }
}
