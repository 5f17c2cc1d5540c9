package app.webarchive

/** The referenced-URL harvest is best effort: its failure leaves the archive to go on. */
class HarvestErrorCallback : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {}
}
