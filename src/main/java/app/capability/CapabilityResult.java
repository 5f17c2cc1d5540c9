package app.capability;

/**
 * Capability of the provide address service, a set of flags given as bit numbers.
 */
public final class CapabilityResult {

    /*** Capability bits */
    public final long value;

    public CapabilityResult(final long value) {
        this.value = value;
    }

    /**
     * @param flag Bit number
     * @return true when the bit is set
     */
    public final boolean contains(final int flag) {
        return (value & (1L << flag)) != 0;
    }
}
