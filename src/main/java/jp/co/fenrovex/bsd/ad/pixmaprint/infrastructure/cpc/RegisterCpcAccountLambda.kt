/*
 * Registers a CPC account for this device and retries transient failures. Each attempt makes a
 * fresh nonce from store, hashes it with the colon-free MAC, device uuid, model and zero-prefixed
 * id, and posts the account name, country code, nonce and hash. When registration fails after at
 * least one response has arrived, that response goes to store.parseRegisterCpcAccountResponse
 * before Failure is returned.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc

import app.renneria.cpc.CpcAuthUtils
import app.renneria.cpc.CpcLazyServices
import kotlinx.coroutines.delay
import retrofit2.Response

internal class RegisterCpcAccountLambda(
    private val idSuffix: String,
    private val macAddress: String,
    private val store: CpcAuthUtils,
    private val deviceUuid: String,
    private val deviceModel: String,
    private val accountName: String,
    private val countryCode: String?,
    private val accessToken: String,
) {
    /**
     * Tries up to 4 times; returns Success as soon as the response status is 201 or 409,
     * waits 1 second and retries on 412, 429, 500 or an exception, and returns Failure
     * on any other status or when all 4 attempts fail.
     */
    suspend operator fun invoke(): RegisterCpcAccountResult {
        // For example, idSuffix "123" becomes "0123", which is used both as the first request
        // argument and as the last hash field.
        val prefixedId = "0" + idSuffix
        // "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF"; only colons are removed, so letter case is
        // kept.
        val authId = macAddress.replace(":", "")
        var lastResponse: Response<*>? = null
        repeat(4) {
            try {
                val requestNonce = store.generateNonce()
                // Hash input: nonce#mac#uuid#model#prefixed id
                val hashCpcAuth = with(store) { (
                    requestNonce + "#" + authId + "#" + deviceUuid + "#" + deviceModel + "#" + prefixedId
                ).sha256Hex() }
                val body = CpcApiService.RequestBodyRegisterCpcAccount(
                    accountName,
                    countryCode,
                    requestNonce,
                    hashCpcAuth,
                )
                val cpcApiService = CpcLazyServices.cpcApiService.value as CpcApiService
                // If the call returns null, the !! throws and the catch handles it like any other
                // exception: wait, then retry.
                val response = cpcApiService.registerCpcAccount(
                    prefixedId,
                    deviceUuid,
                    "Bearer $accessToken",
                    "application/json",
                    body,
                )!!
                lastResponse = response
                when (response.code()) {
                    201, 409 -> {
                        return RegisterCpcAccountResult.Success
                    }
                    412, 429, 500 -> {
                        delay(1000L)
                    }
                    else -> {
                        // A status that is not retried is parsed at once, and Failure always
                        // carries 0.
                        store.parseRegisterCpcAccountResponse(response)
                        return RegisterCpcAccountResult.Failure(0)
                    }
                }
            } catch (e: Exception) {
                delay(1000L)
            }
        }
        // lastResponse is null only when every attempt threw, and then nothing is parsed.
        lastResponse?.let { store.parseRegisterCpcAccountResponse(it) }
        return RegisterCpcAccountResult.Failure(0)
    }
}
