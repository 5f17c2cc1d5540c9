package app.cpc2

/**
 * The printer's extended warranty offer (catalog feature ExtendedWarranty) as the CPC catalog reports it;
 * stored by value.
 */
enum class PrinterModel(val value: String) {
    NONE("none"),
    OPTIONAL("optional"),
    REQUIRED("required");

    companion object {
        fun fromValue(value: String): PrinterModel? = entries.firstOrNull { it.value == value }
    }
}
