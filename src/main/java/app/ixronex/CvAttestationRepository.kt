/*
 * Calls a credential server at a caller-given base URL in three steps. It fetches a challenge
 * nonce, then issues a client certificate from a store attestation plus the exported public key,
 * then issues a delegation code over a separately built HTTP client. The first two turn HTTP,
 * network and other failures into a StoreException whose StoreError names the phase. The
 * delegation call reports its outcomes as a DelegationResult instead of throwing. All three let
 * coroutine cancellation pass through unchanged.
 */
package app.ixronex

import retrofit2.HttpException
import attestation.ClientCertificateIssueRequest
import attestation.ClientCertificateIssueResponse
import attestation.DelegationResult
import attestation.IssueDelegationCodeRequest
import attestation.IssueDelegationCodeResponse
import attestation.Nonce
import attestation.StoreError
import attestation.StoreException
import app.lordatro.CvClientProvider
import app.lordatro.ServiceFactory
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.midanix.CvAuthClientCredentialApiService
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.midanix.CvAuthDefaultCredentialApiService

class CvAttestationRepository {

    suspend fun issueChallenge(pdrBaseUrl: String): Nonce {
        // The catch order matters: HttpException and IOException come before Exception, which
        // would otherwise take them. HttpException supplies the code and message.
        try {
            val credentialService = ServiceFactory.createCredentialService(pdrBaseUrl)
            // The response's nonce and expires_at are copied field for field into the domain
            // Nonce.
            val response = credentialService.fetchChallenge()
            return Nonce(
                value = response.nonce,
                expiresAt = response.expires_at,
            )
        } catch (e: HttpException) {
            // The phase string tells callers which step failed; issueClientCertificate uses
            // client_credential for the same kinds of error.
            throw StoreException(StoreError.ApiError(phase = "challenge", code = e.code(), message = e.message()))
        } catch (e: java.io.IOException) {
            throw StoreException(StoreError.NetworkError(phase = "challenge", cause = e))
        } catch (e: kotlin.coroutines.cancellation.CancellationException) {
            // CancellationException is itself an Exception, so without this rethrow the last catch
            // would wrap cancellation into an UnexpectedError and the coroutine would not stop
            // cleanly.
            throw e
        } catch (e: Exception) {
            // A null exception message becomes "Unknown error", so the StoreError message is never
            // null.
            throw StoreException(StoreError.UnexpectedError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    suspend fun issueClientCertificate(request: ClientCertificateIssueRequest, pdrBaseUrl: String): ClientCertificateIssueResponse {
        try {
            val storeAttestation = CvAuthDefaultCredentialApiService.StoreAttestation(
                integrity_token = request.androidStoreAttestation.integrityToken.value,
                request_hash = request.androidStoreAttestation.requestHash.value,
            )

            // The key manager is constructed before exportPublicKeyPem is called on its companion;
            // the exported PEM is sent as public_key next to the nonce and both signatures.
            CvClientKeyManager()
            val publicKeyPem = CvClientKeyManager.exportPublicKeyPem()

            val credentialService = ServiceFactory.createCredentialService(pdrBaseUrl)
            val response = credentialService.issueClient(CvAuthDefaultCredentialApiService.IssueClientRequest(
                store_attestation = storeAttestation,
                nonce = request.nonce.value,
                nonce_signature = request.nonceSignature,
                public_key = publicKeyPem,
                pop_signature = request.popSignature,
            ))
            // The server's snake_case fields map to clientId, certificatePem and expiresAt.
            return ClientCertificateIssueResponse(
                clientId = response.client_id,
                certificatePem = response.client_certificate,
                expiresAt = response.expires_at,
            )
        } catch (e: HttpException) {
            throw StoreException(StoreError.ApiError(phase = "client_credential", code = e.code(), message = e.message()))
        } catch (e: java.io.IOException) {
            throw StoreException(StoreError.NetworkError(phase = "client_credential", cause = e))
        } catch (e: kotlin.coroutines.cancellation.CancellationException) {
            throw e
        } catch (e: Exception) {
            throw StoreException(StoreError.UnexpectedError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    suspend fun issueDelegationCode(request: IssueDelegationCodeRequest, pdrBaseUrl: String): DelegationResult {
        try {
            // Unlike the other two calls, this builds its own Retrofit instance from a dedicated
            // client instead of using ServiceFactory.createCredentialService.
            val client = CvClientProvider.buildHttpClient(true, true)
            val retrofit = ServiceFactory.buildRetrofit(client, pdrBaseUrl)
            val service = retrofit.create(CvAuthClientCredentialApiService::class.java)

            val result = service.issueDelegationCode(CvAuthClientCredentialApiService.IssueDelegationCodeRequest(
                request.deviceSerialNumber,
                request.toolId,
                request.jobId,
                request.redirectUri,
                request.scope,
            ))
            // The call returns a Retrofit Response, so non-2xx statuses arrive here as values
            // rather than as an HttpException.
            if (!result.isSuccessful) {
                val httpCode = result.code()
                // For example, 503 yields RetryError(503), while 404 or 401 yields Failure with
                // that code.
                return if (httpCode in 500..599) {
                    DelegationResult.RetryError(httpResultCode = httpCode)
                } else {
                    DelegationResult.Failure(httpResultCode = httpCode)
                }
            }
            // A successful status with a null body is reported as Failure with no HTTP code.
            val responseBody = result.body()?.let {
                IssueDelegationCodeResponse(
                    code = it.code,
                    expiresIn = it.expires_in,
                )
            } ?: return DelegationResult.Failure(httpResultCode = null)
            return DelegationResult.Success(responseBody)
        } catch (e: StoreException) {
            // A StoreException raised inside the block is mapped by error kind. Certificate and
            // crypto errors are attributed to the client_credential phase, and an unexpected error
            // carries neither phase nor code.
            return when (val error = e.error) {
                is StoreError.IntegrityError -> DelegationResult.StoreAttestationError
                is StoreError.NetworkError -> DelegationResult.ConnectionError(phase = error.phase)
                is StoreError.ApiError -> DelegationResult.AttestationError(phase = error.phase, httpResultCode = error.code)
                is StoreError.CertificateError, is StoreError.CryptoError ->
                    DelegationResult.AttestationError(phase = "client_credential", httpResultCode = null)
                is StoreError.UnexpectedError ->
                    DelegationResult.AttestationError(phase = null, httpResultCode = null)
            }
        } catch (e: kotlin.coroutines.cancellation.CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any other exception, including a network IOException, is reported as a connection
            // error in the delegation phase.
            return DelegationResult.ConnectionError(phase = "delegation")
        }
    }
}
