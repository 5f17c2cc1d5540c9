/*
 * Extension predicates that classify a failed probe by pairing its cpcResult with its
 * genuineIneligibleResult. When state is null, each safe-call comparison sees null, which matches
 * no enum constant, so every check returns false.
 */
package alviren

/**
 * Both conditions must hold, so CpcRegistered paired with any other genuine result gives false.
 */
fun ProbeResult.Failed.isCpcRegisteredConfirming(): Boolean {
    return state?.cpcResult == CpcResult.CpcRegistered &&
        state?.genuineIneligibleResult == GenuineIneligibleResult.Confirming
}

fun ProbeResult.Failed.isNotCpcRegistered(): Boolean {
    return state?.cpcResult == CpcResult.NotCpcRegistered
}

/**
 * This is the only check joined by OR, so either field reporting NotConnected is enough.
 */
fun ProbeResult.Failed.isNotConnected(): Boolean {
    return state?.cpcResult == CpcResult.NotConnected ||
        state?.genuineIneligibleResult == GenuineIneligibleResult.NotConnected
}

fun ProbeResult.Failed.isCpcRegisteredNotGenuine(): Boolean {
    return state?.cpcResult == CpcResult.CpcRegistered &&
        state?.genuineIneligibleResult == GenuineIneligibleResult.NotGenuineConsumables
}

fun ProbeResult.Failed.isCpcRegisteredProcessError(): Boolean {
    return state?.cpcResult == CpcResult.CpcRegistered &&
        state?.genuineIneligibleResult == GenuineIneligibleResult.ProcessError
}

fun ProbeResult.Failed.isCpcRegisteredUnsupported(): Boolean {
    return state?.cpcResult == CpcResult.CpcRegistered &&
        state?.genuineIneligibleResult == GenuineIneligibleResult.Unsupported
}
