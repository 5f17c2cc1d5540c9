package app.webarchive

/**
 * The format takes three %s values in order: SNO, DEV, OSV.
 */
object CloudPrintUrls {
    /** Cloud print landing page URL format. */
    val cloudPrintUrl: String = "https://www.vendor.example/product/printer/function/cloudprint.html?SNO=%s&DEV=%s&OSV=%s&FIN=PrinterReady"
}
