package function

/**
 * The functions of the home menu. The order is fixed: resources and analytics labels are chosen
 * by ordinal.
 */
enum class FunctionItem {
    SERVICE_REGISTRATION,
    DOCUMENT_PRINT,
    PHOTO_PRINT,
    SCAN,
    SMARTPHONE_COPY,
    CLOUD,
    REMOTE_COPY,
    EPPE,
    FAQ,
    SELPHY_PHOTO_LAYOUT,
    PRINT_RELEASE,
    PROVIDE_ADDRESS,
    REMOTE_OPERATION,
    SCAN_AND_SEND_BY_EMAIL,
    FAX,
    COPY_JOB,
    HOW_TO_MANUAL,
    HAGAKI_CREATOR,
    DISC_LABEL_PRINT,
    MEMBERSHIP_SERVICE,
    EP_APP_MANUAL,
    PRINTER_SUBSCRIPTION,
    ENHANCED_SCAN,
    CREATIVE_PARK_WEB;

    /** The key under which the function is passed between screens. */
    val key: String
        get() = name

    /** Every function is kept in a printer's saved menu. */
    val isSavable: Boolean
        get() = true

    /** The app version code that brought the function; 0 for those of the first saved menus. */
    val versionCode: Int
        get() = 0

    companion object {
        @JvmField
        val ALL: List<FunctionItem> = entries.toList()

        @JvmStatic
        fun fromName(name: String?): FunctionItem? = entries.firstOrNull { it.name == name }

        @JvmStatic
        fun fromKey(key: String?): FunctionItem? = entries.firstOrNull { it.key == key }
    }
}
