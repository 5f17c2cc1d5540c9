package app.viewmodel2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.aoa.AoaResult
import app.analytics.AnalyticsLogger
import app.renneria.cpc.CpcAuthUtils
import app.cpc2.RenneRia
import app.webarchive.AoaAuthClient
import app.webarchive.ServiceUrlFetcher
import app.webarchive.createAoa
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.ProductInfoMapper
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import printer.Printer
import java.security.KeyFactory
import java.security.spec.MGF1ParameterSpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource

/**
 * Drives the AOA flow: reuse or create this printer's credentials, fetch the service URL, then
 * post either the URL or one failure result. The lateinit fields must be set before createAoa or
 * getServiceUrl, or reading them throws UninitializedPropertyAccessException.
 */
class PpclProcessingViewModel : ViewModel() {

    internal val resultLiveData = MutableLiveData<AoaResult>()
    val resultData: LiveData<AoaResult> = resultLiveData

    private val finishedSignal = MutableLiveData<Void?>()
    val finished: LiveData<Void?> = finishedSignal

    val loadingState = MutableLiveData<Void?>()

    internal val serviceErrorState = MutableLiveData<EisState?>()
    val serviceErrorStateView: LiveData<EisState?> = serviceErrorState

    private val serviceUrl = MutableLiveData<String?>()
    val serviceUrlView: LiveData<String?> = serviceUrl

    internal val connected = MutableLiveData<Boolean?>()
    val connectedView: LiveData<Boolean?> = connected

    lateinit var mPpclProcessingApplicationService: AoaAuthClient
    /**
     * Allows one retry after InvalidAppToken. Nothing in this class sets it back to true, so any
     * later InvalidAppToken ends the flow.
     */
    var firstRun: Boolean = true
    lateinit var mConnectId: String
    var scanFlow: Boolean = false
    lateinit var mPrinter: Printer
    internal val retryEvent = MutableLiveData<Void?>()
    val retryEventView: LiveData<Void?> = retryEvent

    var serviceUrlJob: Job? = null

    /** Why the connect ID step failed: the printer refused it, the request failed, or another error. */
    sealed class ConnectError {
        data class Rejected(val value: Printer) : ConnectError()
        data class Failed(val value: Printer) : ConnectError()
        object Generic : ConnectError()
    }

    sealed class EisState {
        object Idle : EisState()
        data class EisServerError(val isCalledEnhancedScan: Boolean) : EisState()
        data class EisSeverDisconnected(val isCalledEnhancedScan: Boolean) : EisState()
    }

    /**
     * Handles every non-success result. All branches except the first InvalidAppToken log a
     * failure reason, post finished and then set resultData.
     */
    fun handleResult(result: AoaResult) {
        when (result) {
            is AoaResult.Success -> {
                // Success is handled by the callers
            }
            is AoaResult.InvalidAoaAuthInfo -> {
                // Clear credentials
                val macAddress = mPpclProcessingApplicationService.printer.macAddress
                // Only this printer's entry, keyed by MAC address, is removed. Without it,
                // createAoa's contains check fails and credentials are created again. A null
                // encryptedPreferences clears nothing.
                val storage = mPpclProcessingApplicationService.storage
                val editor = storage.encryptedPreferences?.edit()
                editor?.remove(macAddress)?.apply()
                // Track end with failure
                AnalyticsLogger.logAoaProcessEnd(mPrinter, "failure", "invalid_aoa_auth_info")
                // Signal finished
                finishedSignal.postValue(null)
                // Post result to LiveData
                resultLiveData.setValue(result)
            }
            is AoaResult.InvalidAppToken -> {
                // First InvalidAppToken: drop the stored token and fetch the URL once more. A
                // second one ends the flow.
                if (firstRun) {
                    firstRun = false
                    // Clear token
                    val macAddress = mPpclProcessingApplicationService.printer.macAddress
                    val storage = mPpclProcessingApplicationService.storage
                    val preferences = storage.preferences
                    // With no token stored under this MAC address nothing is cleared, but the
                    // retry still runs.
                    preferences.getString(macAddress, null)?.let { token ->
                        storage.clearCredentials(token)
                    }
                    // Retry once
                    serviceUrlJob = viewModelScope.launch {
                        getServiceUrl()
                    }
                } else {
                    // Second attempt, track end with failure
                    AnalyticsLogger.logAoaProcessEnd(mPrinter, "failure", "invalid_app_token")
                    // setValue delivers resultData at once, while postValue queues finished on the
                    // main thread, so observers see the result before finished.
                    finishedSignal.postValue(null)
                    resultLiveData.setValue(result)
                }
            }
            is AoaResult.ServerMaintenance -> {
                // Track end with failure
                AnalyticsLogger.logAoaProcessEnd(mPrinter, "failure", "server_maintenance")
                // Signal finished
                finishedSignal.postValue(null)
                // Post result to LiveData
                resultLiveData.setValue(result)
            }
            is AoaResult.ServerConnection -> {
                // Track end with failure
                AnalyticsLogger.logAoaProcessEnd(mPrinter, "failure", "server_connection")
                // Signal finished
                finishedSignal.postValue(null)
                // Post result to LiveData
                resultLiveData.setValue(result)
            }
            is AoaResult.OtherError -> {
                // Track end with failure
                AnalyticsLogger.logAoaProcessEnd(mPrinter, "failure", "other_error")
                // Signal finished
                finishedSignal.postValue(null)
                // Post result to LiveData
                resultLiveData.setValue(result)
            }
            is AoaResult.CredentialError -> {
                // Track end with failure
                AnalyticsLogger.logAoaProcessEnd(mPrinter, "failure", "credential_error")
                // Signal finished
                finishedSignal.postValue(null)
                // Post result to LiveData
                resultLiveData.setValue(result)
            }
            is AoaResult.InvalidConnectId -> {
                // Track end with failure
                AnalyticsLogger.logAoaProcessEnd(mPrinter, "failure", "invalid_connect_id")
                // Signal finished
                finishedSignal.postValue(null)
                // Post result to LiveData
                resultLiveData.setValue(result)
            }
            is AoaResult.PrinterNotSupportedCountry -> {
                // Track end with failure
                AnalyticsLogger.logAoaProcessEnd(mPrinter, "failure", "printer_not_supported_country")
                // Signal finished
                finishedSignal.postValue(null)
                // Post result to LiveData
                resultLiveData.setValue(result)
            }
            is AoaResult.InvalidDigest -> {
                // Track end with failure
                AnalyticsLogger.logAoaProcessEnd(mPrinter, "failure", "invalid_digest")
                // Signal finished
                finishedSignal.postValue(null)
                // Post result to LiveData
                resultLiveData.setValue(result)
            }
        }
    }

    /**
     * An existing entry for this printer's MAC address skips creation. A null
     * encryptedPreferences counts as no entry.
     */
    fun createAoa() {
        viewModelScope.launch {
            // Credentials already stored for this printer: go straight to the service URL
            val macAddress = mPpclProcessingApplicationService.printer.macAddress
            val storage = mPpclProcessingApplicationService.storage
            if (storage.encryptedPreferences?.contains(macAddress) == true) {
                getServiceUrl()
                return@launch
            }
            // The service call runs on IO. Handling resumes on viewModelScope's main dispatcher,
            // which setValue in handleResult needs.
            val result = withContext(Dispatchers.IO) {
                mPpclProcessingApplicationService.createAoa(mConnectId)
            }
            if (result is AoaResult.Success) {
                getServiceUrl()
            } else {
                handleResult(result)
            }
        }
    }

    /**
     * On success the URL is extended only for an IjCsPrinterExtension whose cpcSupport is exactly
     * 1. Any other printer gets result.url unchanged.
     */
    fun getServiceUrl() {
        serviceUrlJob = viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                ServiceUrlFetcher(mPpclProcessingApplicationService)(this)
            }
            when (result) {
                is AoaResult.Success -> {

                    // Process success result to get URL and public key
                    var url = result.url
                    val publicKey = result.publicKey
                    if (mPrinter !is IjCsPrinterExtension) {
                        // Track end with success
                        AnalyticsLogger.logAoaProcessEnd(mPrinter, "success", "none")
                        // Signal finished
                        finishedSignal.postValue(null)
                        // Post URL to LiveData
                        serviceUrl.postValue(url)
                        return@launch
                    }
                    val ijCsPrinter = mPrinter as IjCsPrinterExtension
                    if (ijCsPrinter.cpcSupport != 1) {
                        // Track end with success
                        AnalyticsLogger.logAoaProcessEnd(mPrinter, "success", "none")
                        // Signal finished
                        finishedSignal.postValue(null)
                        // Post URL to LiveData
                        serviceUrl.postValue(url)
                        return@launch
                    }
                    // Parameters are added with '&' after whatever query result.url carries, in
                    // this order: back, then um if present, then func=scan if scanFlow.
                    url = url + "&back=" + mPpclProcessingApplicationService.urlEncode("canonij1cpc://?src=1")
                    // Only canon_id_preferences is read; the other preferences and helpers are just opened
                    MyApplication.getAppContext().getSharedPreferences("CANON_ID_TOKEN_MANAGER", 0)
                    ProductInfoMapper()
                    CpcAuthUtils()
                    MyApplication.getAppContext().getSharedPreferences("cpc_printer_preferences", 0)
                    val renneRiaPreferences = MyApplication.getAppContext().getSharedPreferences("canon_id_preferences", 0)
                    MyApplication.getAppContext().getSharedPreferences("canon_id_support_status_preference", 0)
                    val renneRiaJsonStr = renneRiaPreferences.getString("KEY_CANON_ID", null)
                    var renneRia: RenneRia? = null
                    if (renneRiaJsonStr != null) {
                        // The stored value may be Base64 text or raw JSON. If Base64 decoding
                        // throws, the stored text is parsed as it is.
                        var renneRiaJsonStrDecoded = renneRiaJsonStr
                        try {
                            Base64.getDecoder().decode(renneRiaJsonStrDecoded)
                            val decodedBytes = Base64.getDecoder().decode(renneRiaJsonStrDecoded)
                            renneRiaJsonStrDecoded = String(decodedBytes, Charsets.UTF_8)
                        } catch (e: IllegalArgumentException) {
                            // Not Base64: use the stored text as is
                        }
                        // A missing key or any parse failure leaves renneRia null, which ends the
                        // flow below.
                        try {
                            renneRia = Json.decodeFromString(RenneRia.serializer(), renneRiaJsonStrDecoded)
                        } catch (e: Exception) {
                            renneRia = null
                        }

                    }
                    // A missing ID record or a missing public key ends as OtherError, and no URL
                    // is posted.
                    if (renneRia == null) {
                        handleResult(AoaResult.OtherError)
                        return@launch
                    }
                    if (publicKey == null) {
                        handleResult(AoaResult.OtherError)
                        return@launch
                    }
                    // Track end with success
                    AnalyticsLogger.logAoaProcessEnd(mPrinter, "success", "none")
                    // Signal finished
                    finishedSignal.postValue(null)
                    val email = renneRia.email
                    val uuid = renneRia.uuid
                    // Mail address and UUID are RSA-encrypted with the server's public key
                    var encryptedUm: String? = null
                    // publicKey must be Base64 X.509 RSA key data. Any failure here, including bad
                    // key data, leaves encryptedUm null and omits um.
                    try {
                        val publicKeyBytes = Base64.getDecoder().decode(publicKey)
                        val keySpec = X509EncodedKeySpec(publicKeyBytes)
                        val keyFactory = KeyFactory.getInstance("RSA")
                        val key = keyFactory.generatePublic(keySpec)
                        // The explicit spec fixes SHA-256 for both the digest and MGF1. The
                        // provider defaults need not match. OAEP with SHA-256 limits plaintext to
                        // the key size minus 66 bytes: a 2048-bit key takes at most 190 bytes, and
                        // a longer mail address and UUID throws here.
                        val cipher = Cipher.getInstance("RSA/ECB/OAEPPadding")
                        val oaepParams = OAEPParameterSpec(
                                "SHA-256",
                                "MGF1",
                                MGF1ParameterSpec.SHA256,
                                PSource.PSpecified.DEFAULT
                        )
                        cipher.init(Cipher.ENCRYPT_MODE, key, oaepParams)
                        val plainText = ("mailAddress=" + email + "&uuid=" + uuid).toByteArray(Charsets.UTF_8)
                        val encryptedBytes = cipher.doFinal(plainText)
                        // A 2048-bit key gives 256 encrypted bytes, which become 344 Base64
                        // characters.
                        encryptedUm = Base64.getEncoder().encodeToString(encryptedBytes)

                    } catch (e: Exception) {
                        // encryptedUm remains null
                    }
                    if (encryptedUm != null) {
                        // Base64 may contain '+', '/' and '=', so it is URL-encoded before being
                        // added.
                        val umValue = mPpclProcessingApplicationService.urlEncode(encryptedUm)
                        url = url + "&um=" + umValue
                    }
                    // func=scan is added only on this extended path. Plain URLs never carry it.
                    if (scanFlow) {
                        url = url + "&func=scan"
                    }
                    // Post URL to LiveData
                    serviceUrl.postValue(url)

                }
                else -> {
                    handleResult(result)
                }
            }
        }
    }
}
