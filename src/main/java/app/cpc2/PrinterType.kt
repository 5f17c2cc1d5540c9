package app.cpc2

/**
 * The printer's product registration (catalog feature RenneRiaProductRegistration) as the CPC catalog reports it;
 * stored by value.
 */
enum class PrinterType(val value: String) {
    NONE("none"),
    OPTIONAL("optional"),
    REQUIRED("required");

    companion object {
        fun fromValue(value: String): PrinterType? = entries.firstOrNull { it.value == value }
    }
}
