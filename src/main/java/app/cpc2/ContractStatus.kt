package app.cpc2

/**
 * The printer's CPC contract as the printer reports it; stored by name (valueOf/toString).
 */
enum class ContractStatus {
    REGISTERED,
    NOT_REGISTERED,
    UNKNOWN,
}
