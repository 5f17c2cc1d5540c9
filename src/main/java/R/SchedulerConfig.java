/*
 * Pairs a TimeProvider with a map from DeliveryMode to ConfigValueBase under the
 * SchedulerConfigBase getters. equals accepts any SchedulerConfigBase and compares clock and map
 * through its getters.
 */
package R;

import app.time2.TimeProvider;
import app.transport.event.DeliveryMode;

import java.util.HashMap;
import java.util.Map;

public final class SchedulerConfig extends SchedulerConfigBase {
    public final TimeProvider clock;
    public final HashMap<DeliveryMode, SchedulerConfigBase.ConfigValueBase> values;

    public SchedulerConfig(TimeProvider timeProvider, HashMap<DeliveryMode, SchedulerConfigBase.ConfigValueBase> map) {
        this.clock = timeProvider;
        this.values = map;
    }

    @Override
    public final TimeProvider getClock() {
        return this.clock;
    }

    @Override
    public final Map<DeliveryMode, SchedulerConfigBase.ConfigValueBase> getValues() {
        // Returns the stored map itself, so changes made through it change this config and its
        // hash.
        return this.values;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SchedulerConfigBase)) {
            return false;
        }
        SchedulerConfigBase schedulerConfigBase = (SchedulerConfigBase) obj;
        return this.clock.equals(schedulerConfigBase.getClock()) && this.values.equals(schedulerConfigBase.getValues());
    }

    @Override
    public final int hashCode() {
        // Same mixing scheme as ConfigValue: clock hash XOR 1000003, times 1000003, XOR the map
        // hash.
        return ((this.clock.hashCode() ^ 1000003) * 1000003) ^ this.values.hashCode();
    }

    @Override
    public final String toString() {
        return "SchedulerConfig{clock=" + this.clock + ", values=" + this.values + "}";
    }
}
