package cvstore

/** The print settings a CV tool launch asks for, kept until the print screen applies them. */
object CvSettingsHolder {
    /** paperSize: the index of the paper size among the printer's document paper sizes. */
    class CvPrintSettings(val paperSize: Int)

    @JvmStatic
    var settings: CvPrintSettings? = null

    @JvmStatic
    fun current(): CvPrintSettings? = settings
}
