package app.cpc2

object CpcList {
    /**
     * Process-wide list whose entries may be null; nothing here synchronizes access.
     */
    val cpcList: MutableList<GetCpcStatusResponses?> = mutableListOf()

    /** MAC addresses of the printers whose CPC support has been fetched in this process. */
    val macAddresses: MutableSet<String?> = mutableSetOf()
}
