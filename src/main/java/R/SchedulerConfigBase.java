package R;

import app.time2.TimeProvider;
import app.transport.event.DeliveryMode;

import java.util.Map;
import java.util.Set;

/** A scheduler's clock and, for each delivery mode, its delay settings. */
public abstract class SchedulerConfigBase {
    public abstract TimeProvider getClock();

    public abstract Map<DeliveryMode, ConfigValueBase> getValues();

    /** The delay settings of one delivery mode. */
    public abstract static class ConfigValueBase {
        public abstract long getDelta();

        public abstract Set<ConfigFlag> getFlags();

        public abstract long getMaxAllowedDelay();
    }

    /** A condition that a scheduled job waits for. */
    public enum ConfigFlag {
    }
}
