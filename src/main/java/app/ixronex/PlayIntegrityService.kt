package app.ixronex

import attestation.IntegrityToken
import attestation.RequestHash

/**
 * Store attestation: warmUp prepares the token provider, requestIntegrityToken asks it for a token
 * bound to the request hash. Both throw on failure.
 */
interface PlayIntegrityService {
    suspend fun warmUp()

    suspend fun requestIntegrityToken(requestHash: RequestHash): IntegrityToken
}
