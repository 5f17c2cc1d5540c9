/*
 * Holds a delta, a maximum allowed delay and a flag set behind the getters of
 * SchedulerConfigBase.ConfigValueBase. Equality and hashing use all three values, and equals reads
 * the other side through those getters, not through its fields.
 */
package R;

import java.util.Set;

public final class ConfigValue extends SchedulerConfigBase.ConfigValueBase {
    public final long delta;
    public final long maxAllowedDelay;
    public final Set<SchedulerConfigBase.ConfigFlag> flags;

    public ConfigValue(long delta, long maxAllowedDelay, Set<SchedulerConfigBase.ConfigFlag> flags) {
        this.delta = delta;
        this.maxAllowedDelay = maxAllowedDelay;
        this.flags = flags;
    }

    @Override
    public final long getDelta() {
        return this.delta;
    }

    @Override
    public final Set<SchedulerConfigBase.ConfigFlag> getFlags() {
        return this.flags;
    }

    @Override
    public final long getMaxAllowedDelay() {
        return this.maxAllowedDelay;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SchedulerConfigBase.ConfigValueBase)) {
            return false;
        }
        SchedulerConfigBase.ConfigValueBase configValueBase = (SchedulerConfigBase.ConfigValueBase) obj;
        // Any ConfigValueBase subtype with the same delta, delay and flags compares equal, so
        // instances of other subclasses can match this one.
        return this.delta == configValueBase.getDelta() && this.maxAllowedDelay == configValueBase.getMaxAllowedDelay() && this.flags.equals(configValueBase.getFlags());
    }

    @Override
    public final int hashCode() {
        long delta = this.delta;
        long maxDelay = this.maxAllowedDelay;
        // Each long is folded to an int by XOR of its high and low halves, then mixed with
        // 1000003; for example delta 0x100000001 folds to 1 ^ 1 = 0.
        return ((((((int) (delta ^ (delta >>> 32))) ^ 1000003) * 1000003) ^ ((int) (maxDelay ^ (maxDelay >>> 32)))) * 1000003) ^ this.flags.hashCode();
    }

    @Override
    public final String toString() {
        return "ConfigValue{delta=" + this.delta + ", maxAllowedDelay=" + this.maxAllowedDelay + ", flags=" + this.flags + "}";
    }
}
