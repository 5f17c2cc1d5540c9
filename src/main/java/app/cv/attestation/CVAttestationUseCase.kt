/*
 * Issues a client certificate for the printer's pdrID and keeps it as the device credential,
 * returning a Result instead of throwing. One challenge from the repository feeds the request
 * hash, the nonce field and both signatures, so all of them must come from the same issueChallenge
 * call. The steps run strictly in sequence, and any step that throws ends the run, so nothing is
 * saved unless every earlier step returned normally.
 */
package app.cv.attestation

import app.ixronex.CredentialMapper
import app.ixronex.CvAttestationRepository
import app.ixronex.CvCredentialStorage
import app.ixronex.PlayIntegrityService
import attestation.AndroidStoreAttestation
import attestation.ClientCertificateIssueRequest
import attestation.ClientCredential
import attestation.StoreError
import attestation.StoreException
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlin.coroutines.cancellation.CancellationException

/**
 * 端末証明書を発行して保存する UseCase。
 *
 * 発行 flow：
 * 1. Nonce を取得 ([CvAttestationRepository.issueChallenge])
 * 2. Nonce から requestHash を生成 ([CredentialMapper.toRequestHash])
 * 3. Google Play Integrity token を取得 ([PlayIntegrityService.requestIntegrityToken])
 *    取得に失敗した場合は [PlayIntegrityService.warmUp] を行ってから再取得する
 * 4. Nonce 署名・公開鍵署名を生成 ([CredentialMapper.nonceSignature], [CredentialMapper.popSignature])
 * 5. 証明書発行を申請 ([CvAttestationRepository.issueClientCertificate])
 * 6. 証明書を検証 ([CvCredentialStorage.verifyCertificate])
 * 7. 端末資格を保存 ([CvCredentialStorage.save])
 */
public class CVAttestationUseCase(
    private val repository: CvAttestationRepository,
    private val playIntegrityService: PlayIntegrityService,
    private val credentialMapper: CredentialMapper,
    private val credentialStore: CvCredentialStorage,
    private val printer: IjCsPrinterExtension,
) {

    /**
     * Callers handle exactly these two cases; a Failure carries either the StoreError taken from a
     * StoreException or an UnexpectedError wrapping any other throwable.
     */
    public sealed interface Result {
        public data class Success(public val clientCredential: ClientCredential) : Result

        public data class Failure(public val error: StoreError) : Result
    }

    /**
     * 端末証明書発行を行う suspend 関数。
     *
     * @return 成功時は [Result.Success]、失敗時は [Result.Failure]
     */
    public suspend operator fun invoke(): Result =
        try {
            // Every throwable except cancellation, including one from reading pdrID, ends in a
            // Failure, so invoke throws to its caller only when cancelled.
            val pdrId: String = printer.pdrID
            val challenge = repository.issueChallenge(pdrId)
            val requestHash = credentialMapper.toRequestHash(challenge)

            // token 取得に失敗した場合は warm-up をやり直してから一度だけ再取得する
            val playIntegrityToken = runCatching { playIntegrityService.requestIntegrityToken(requestHash) }
                .onFailure { if (it is CancellationException) throw it }
                .recoverCatching {
                    // If this warm-up throws, the token is not requested again and that throwable,
                    // not the first failure, reaches getOrThrow; a failure of the second request
                    // likewise replaces the first one.
                    playIntegrityService.warmUp()
                    playIntegrityService.requestIntegrityToken(requestHash)
                }
                .getOrThrow()

            val certificateRequest = ClientCertificateIssueRequest(
                nonce = challenge,
                androidStoreAttestation = AndroidStoreAttestation(
                    integrityToken = playIntegrityToken,
                    requestHash = requestHash,
                ),
                nonceSignature = credentialMapper.nonceSignature(challenge),
                popSignature = credentialMapper.popSignature(challenge),
            )

            val response = repository.issueClientCertificate(certificateRequest, printer.pdrID)
            // save is reached only if verifyCertificate returns without throwing, so a certificate
            // it rejects by throwing is never stored.
            credentialStore.verifyCertificate(response.certificatePem)

            val credential = ClientCredential(
                clientId = response.clientId,
                pem = response.certificatePem,
                expiresAt = response.expiresAt,
            )
            // A throw here still yields a Failure even though the certificate has already been
            // issued by the repository call above.
            credentialStore.save(credential)

            Result.Success(credential)
        } catch (e: StoreException) {
            // This catch precedes the Throwable one, so a StoreException from any step passes its
            // own StoreError through unchanged instead of being wrapped as UnexpectedError.
            Result.Failure(error = e.error)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // For example, an exception whose message is null becomes UnexpectedError with message
            // "Unknown error" and the exception itself kept as cause.
            Result.Failure(
                error = StoreError.UnexpectedError(
                    message = e.message ?: "Unknown error",
                    cause = e,
                ),
            )
        }
}
