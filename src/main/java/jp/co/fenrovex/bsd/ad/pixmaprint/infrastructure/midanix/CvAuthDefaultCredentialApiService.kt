/*
 * Declares Retrofit calls that register a client: fetch a nonce from the challenge endpoint, then
 * send it back with its signature, a store attestation, a public key and a proof-of-possession
 * signature to receive a client id and certificate.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.midanix

import androidx.annotation.Keep
import retrofit2.http.Body
import retrofit2.http.POST

interface CvAuthDefaultCredentialApiService {

    @POST("v1/client/challenge")
    suspend fun fetchChallenge(): ChallengeResponse

    @POST("v1/client")
    suspend fun issueClient(
        @Body request: IssueClientRequest
    ): IssueClientResponse

    @Keep
    data class ChallengeResponse(
        val nonce: String,
        val expires_at: String
    )

    @Keep
    data class IssueClientRequest(
        val store_attestation: StoreAttestation,
        val nonce: String,
        val nonce_signature: String,
        val public_key: String,
        val pop_signature: String
    )

    /**
     * Sent nested under store_attestation in the issue-client body.
     */
    @Keep
    data class StoreAttestation(
        val integrity_token: String,
        val request_hash: String
    )

    @Keep
    data class IssueClientResponse(
        val client_id: String,
        val client_certificate: String,
        val expires_at: String
    )
}
