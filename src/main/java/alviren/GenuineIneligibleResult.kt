package alviren

/** What the genuine-consumables check found, as the probe reports it. */
enum class GenuineIneligibleResult {
    GenuineConsumables,
    NotGenuineConsumables,
    Confirming,
    NotConnected,
    ProcessError,
    Unsupported,
}
