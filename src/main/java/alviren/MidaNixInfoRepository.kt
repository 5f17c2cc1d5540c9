package alviren

interface MidaNixInfoRepository {
    /**
     * htmlToolVersion may be null.
     */
    suspend fun startJob(
        macAddress: String,
        midaNixId: String,
        htmlToolVersion: String?
    ) : StartJobResult
}
