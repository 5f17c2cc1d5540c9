package alviren

interface MidaNixInfoRepository {
    /**
     * Ends the job serviceId on the pdr's server, with a token of the scope info.
     */
    suspend fun startJob(
        serviceId: String,
        pdrID: String,
        info: String
    ) : Any
}
