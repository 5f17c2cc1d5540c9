package app.cpc2

/**
 * The printer's marketing consent (catalog feature RenneRiaMarketingConsent) as the CPC catalog reports it;
 * stored by value.
 */
enum class ContractType(val value: String) {
    NONE("none"),
    OPTIONAL("optional"),
    REQUIRED("required");

    companion object {
        fun fromValue(value: String): ContractType? = entries.firstOrNull { it.value == value }
    }
}
