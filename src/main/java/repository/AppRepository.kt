package repository

import android.content.Context
import app.ixronex.PlayIntegrityService
import attestation.IntegrityToken
import attestation.RequestHash
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * The application's store-attestation provider; its calls run on the given dispatcher.
 * The Play Integrity service is not part of this build, so warm-up and token requests fail and
 * callers take their failure paths; no token is ever made up here.
 */
class AppRepository(private val context: Context, private val dispatcher: CoroutineDispatcher) :
    PlayIntegrityService {

    override suspend fun warmUp() = withContext(dispatcher) {
        throw IllegalStateException("Play Integrity is not available")
    }

    override suspend fun requestIntegrityToken(requestHash: RequestHash): IntegrityToken =
        withContext(dispatcher) {
            throw IllegalStateException("Play Integrity is not available")
        }
}
