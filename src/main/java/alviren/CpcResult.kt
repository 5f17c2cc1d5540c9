package alviren

/** Whether the printer is registered for CPC, as the probe found it. */
enum class CpcResult {
    CpcRegistered,
    NotCpcRegistered,
    NotConnected,
}
