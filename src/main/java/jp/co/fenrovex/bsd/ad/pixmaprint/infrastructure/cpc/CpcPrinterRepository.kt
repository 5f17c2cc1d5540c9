/*
 * Keeps the app's cloud-printer state in three private SharedPreferences files and drives the
 * sign-in, registration and capability calls that depend on it. Printer records are stored as JSON
 * keyed by MAC address, the account as Base64-encoded JSON beside a login flag, and a support
 * status together with the app version it was fetched for. Sign-in runs in order: fetchUserInfo
 * builds a login URL with fresh PKCE values, fetchAccessToken or updateAccessToken exchanges the
 * returned code for tokens held by the token manager, and refreshRenneRia loads the account and
 * stores it unless it belongs to a different user. Network calls switch to the dispatcher of
 * contextHolder or api, or to Dispatchers.IO, while preference reads and writes run on the
 * caller's thread.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc

import app.analytics.AnalyticsLogger
import android.content.Context
import androidx.core.content.edit
import app.version.AppVersionUtil
import app.renneria.cpc.AuthConstants
import app.renneria.cpc.CpcAuthUtils
import app.renneria.cpc.CpcPrinterDto
import app.renneria.cpc.PkceGenerator
import app.renneria.cpc.deleteCpcAccountSuspend
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.TokenResult as AccessTokenResult
import app.cpc2.AccessTokenHolder
import app.cpc2.RenneRia
import app.cpc2.RenneRiaFetchResult
import app.cpc2.ConnectionState
import app.cpc2.ConnectionType
import app.cpc2.ContractStatus
import app.cpc2.ContractType
import app.cpc2.CpcRegisteredPrinters
import app.cpc2.PrinterCpcService
import app.cpc2.PrinterDetails
import app.cpc2.PrinterModel
import app.cpc2.PrinterType
import app.cpc2.RegisterAccountResult
import app.cpc2.SetupResult
import app.cpc2.TokenResult
import app.cpc2.UrlResult
import app.printsettings.PrintDevice
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import printer.registration.PrinterRegistrar
import app.cpc.GetCpcContractStatusUseCase
import java.security.SecureRandom
import java.util.Base64

class CpcPrinterRepository(private val provider: RenneRiaTokenManager):PrinterCpcService {
    /**
     * Its dispatcher runs the token and user-info calls, and refreshRenneRia also passes it into
     * getUserInfoSuspend.
     */
    internal val contextHolder = ProductInfoMapper()
    /**
     * Its dispatcher runs the registration, capability, device-list and catalog-version calls.
     */
    private val api = CpcAuthUtils()
    /**
     * One entry per printer, keyed by MAC address, holding a CpcPrinterDto encoded as JSON.
     */
    private val cpcPrinterPrefs =
        MyApplication.getAppContext().getSharedPreferences(
            "cpc_printer_preferences",
            Context.MODE_PRIVATE
        )
    /**
     * Holds the account under KEY_CANON_ID and the login flag under KEY_IS_LOGGED_IN.
     */
    private val renneRiaPrefs =
        MyApplication.getAppContext().getSharedPreferences("canon_id_preferences", Context.MODE_PRIVATE)
    /**
     * Holds support_status and the app_ver it was fetched for, which updateSupportStatus uses to
     * skip repeat fetches.
     */
    private val supportStatusPrefs =
        MyApplication.getAppContext().getSharedPreferences("canon_id_support_status_preference", Context.MODE_PRIVATE)
    /**
     * Clears only the account and the login flag; stored printer records and tokens in the token
     * manager are left as they are.
     */
    override fun reset() {
        renneRiaPrefs.edit { clear() }
    }

    /**
     * Needs a stored id token, a stored account and a stored record for the printer's MAC; if any
     * of them is missing it returns Failure(0) without calling the network.
     */
    override suspend fun registerPrinter(extension: IjCsPrinterExtension): RegisterAccountResult {
        val idToken = provider.preferences.getString("key_id_token", null)
                ?: return RegisterAccountResult.Failure(0)
        val renneRia = getRenneRia()
                ?: return RegisterAccountResult.Failure(0)
        val printer = getPrinterDetails(extension.macAddress)
                ?: return RegisterAccountResult.Failure(0)
        // A purchase date is sent only for a printer not yet REGISTERED, taken from the account
        // product whose serial matches the printer's; a missing product gives null.
        val purchaseDate =
            if (printer.cpcContractStatus == ContractStatus.REGISTERED) {
                null
            } else {
                renneRia.products?.find { it.serialNumber == extension.productSerialnumber }?.purchaseDate
            }
        val regResult = withContext(api.dispatcher) {
            RegisterCpcAccountLambda(extension.pdrID, extension.wirelessMacAddress, api, extension.productSerialnumber, extension.modelName, renneRia.uuid, purchaseDate, idToken)()
        }
        return when (regResult) {
            is RegisterCpcAccountResult.Success -> {
                RegisterAccountResult.Success
            }
            is RegisterCpcAccountResult.Failure -> {
                RegisterAccountResult.Failure(0)
            }
        }
    }

    /**
     * The capability call decides the branch: a connection error changes nothing, while both other
     * results set cpcSupport and connect the printer through printerRegistrar.
     */
    override suspend fun loginPrinter(extension: IjCsPrinterExtension, printerRegistrar: PrinterRegistrar): ConnectionState {
        return when (val capability = withContext(api.dispatcher) { FetchCpcSupportCoroutine(extension.pdrID, extension.modelName).fetchCpcSupport() }) {
            is CapabilityResult.ConnectionError -> {
                ConnectionState.ConnectionFailure
            }
            CapabilityResult.NotSupport -> {
                extension.cpcSupport = 2
                printerRegistrar.connect(extension)
                // An unsupported printer loses any stored record, so getPrinterList stops
                // returning it.
                if (getPrinterDetails(extension.macAddress) != null) {
                    cpcPrinterPrefs.edit {
                        remove(extension.macAddress)
                    }
                }
                ConnectionState.NotSupport
            }
            is CapabilityResult.Support ->{
                val useCase = GetCpcContractStatusUseCase(extension, printerRegistrar)
                val contractStatus = withContext(Dispatchers.IO) {
                   useCase.getCpcContractStatus()
                }
                // Each of the four capability codes must map to a known enum value; if any does
                // not, the method returns NotSupport before saving, setting cpcSupport or
                // connecting.
                val model = PrinterModel.fromValue(capability.extendedWarranty)
                    ?: return ConnectionState.NotSupport
                val connectionType = ConnectionType.fromValue(capability.askMeLaterOption)
                    ?: return ConnectionState.NotSupport
                val printerType = PrinterType.fromValue(capability.renneRiaProductRegistration)
                    ?: return ConnectionState.NotSupport
                val contractType = ContractType.fromValue(capability.renneRiaMarketingConsent)
                    ?: return ConnectionState.NotSupport
                // Keep the flags of a printer that is already stored
                val existingPrinter = getPrinterDetails(extension.macAddress)
                // The record is rebuilt from the new capability answer and contract status, and
                // saving it overwrites the previous entry for the same MAC.
                savePrinterDetails(
                    PrinterDetails(
                        macAddress = extension.macAddress, serial = extension.productSerialnumber, pdr = capability.pdr, deviceId = capability.deviceId,
                        model = model, isSupported = capability.supportsInAppBrowser, isConnected = capability.supportsSalesCompanyCollaboration,
                        connectionType = connectionType, printerType = printerType, contractType = contractType, cpcContractStatus = contractStatus,
                        isLoggedIn = existingPrinter?.isLoggedIn ?: false, isInUse = existingPrinter?.isInUse ?: false
                    )
                )
                extension.cpcSupport = 1
                printerRegistrar.connect(extension)
                ConnectionState.Support
            }
        }
    }
    /**
     * When logging in, the analytics user id is set from the stored account's uuid; when logging
     * out it is cleared.
     */
    override fun setLoggedIn(loggedIn: Boolean) {
        renneRiaPrefs.edit {
            putBoolean(
                "KEY_IS_LOGGED_IN", loggedIn)}
        if (loggedIn) {
           getRenneRia()?.uuid.let { AnalyticsLogger.setUserId(it) }
        } else {
            AnalyticsLogger.setUserId(null)
        }
    }
    /**
     * Returns null when no record exists or the JSON cannot be decoded; unknown keys are ignored
     * so records with extra fields still decode.
     */
    override fun getPrinterDetails(macAddress: String): PrinterDetails? {
        val json = cpcPrinterPrefs.getString(macAddress, null) ?: return null
        val jsonFormat = Json { ignoreUnknownKeys = true }
        val dto = try {
            jsonFormat.decodeFromString(CpcPrinterDto.serializer(), json)
        } catch (e: Exception) {
            return null
        }
        return dto.toPrinterDetails()
    }
    /**
     * Writing under the same MAC replaces the earlier record for that printer.
     */
    override fun savePrinterDetails(cpcPrinter: PrinterDetails) {
        val json = Json.encodeToString(CpcPrinterDto.serializer(), cpcPrinter.toDto())
        cpcPrinterPrefs.edit { putString(cpcPrinter.macAddress, json) }
    }
    override fun getRenneRia(): RenneRia? {
        // Plain JSON begins with a brace, which is not in the Base64 alphabet, so the decode
        // throws and the string is parsed as it stands.
        var json = renneRiaPrefs.getString("KEY_CANON_ID", null) ?: return null
        // The stored value is either Base64-encoded JSON or plain JSON
        val isBase64 = try {
            Base64.getDecoder().decode(json)
            true
        } catch (e: IllegalArgumentException) {
            false
        }
        if (isBase64) {
            val decodedBytes = Base64.getDecoder().decode(json)
            json = String(decodedBytes, Charsets.UTF_8)
        }
        // Returns null when the stored text, decoded or not, is not a valid account.
        return try {
            Json.decodeFromString(RenneRia.serializer(), json)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Reads the code verifier held in PkceGenerator, so authCode must come from the login URL most
     * recently built by fetchUserInfo, which regenerates that verifier.
     */
    override suspend fun fetchAccessToken(authCode: String): TokenResult {
        val codeVerifier = PkceGenerator.codeVerifier
        return when(val tokenRes = withContext(contextHolder.dispatcher) {
                        getUserInfoAccessTokenSuspend(authCode, codeVerifier)
                    }) {
            is AccessTokenResult.Success -> {

                // All three tokens are stored before the account is fetched, so they remain stored
                // even if the next step fails.
                provider.putString(tokenRes.accessToken, "key_access_token")
                provider.putString(tokenRes.refreshToken, "key_refresh_token")
                provider.putString(tokenRes.idToken, "key_id_token")

                // A different account leaves the stored account as it was, since refreshRenneRia
                // saves only a matching or first account.
                val fetchResult = refreshRenneRia(tokenRes.accessToken)
                when {
                    fetchResult is TokenRefreshResult.Success  -> {
                        TokenResult.TokenSuccess(fetchResult.renneRia)
                    }
                    fetchResult is TokenRefreshResult.DifferentAccount -> {
                        TokenResult.TokenDifferentAccount
                    }
                    else -> {
                        TokenResult.GetUserInfoFailure
                    }
                }
            }
            AccessTokenResult.Failure -> {
                TokenResult.GetTokenFailure
            }
        }
    }
    /**
     * Follows the same token exchange as fetchAccessToken, but on success also runs
     * checkContractStatus for the given printer before reporting success.
     */
    override suspend fun updateAccessToken(extension: IjCsPrinterExtension, authCode: String): RenneRiaFetchResult {
        val codeVerifier = PkceGenerator.codeVerifier

        return when (val tokenRes = withContext(contextHolder.dispatcher) {getUserInfoAccessTokenSuspend(authCode, codeVerifier)}) {
           is  AccessTokenResult.Success -> {
                provider.putString(tokenRes.accessToken, "key_access_token")
                provider.putString(tokenRes.refreshToken, "key_refresh_token")
                provider.putString(tokenRes.idToken, "key_id_token")

                val fetchResult = refreshRenneRia(tokenRes.accessToken)
                when {
                    fetchResult is TokenRefreshResult.Success  -> {
                        checkContractStatus(extension)
                        RenneRiaFetchResult.RenneRiaFetchSuccess
                    }
                    fetchResult == TokenRefreshResult.DifferentAccount -> {
                        RenneRiaFetchResult.RenneRiaDifferentAccount
                    }
                    else -> {
                        RenneRiaFetchResult.RenneRiaFetchFailed
                    }
                }
            }
            // A failed code exchange leaves the stored tokens and account untouched.
            AccessTokenResult.Failure -> {
                RenneRiaFetchResult.RenneRiaGenericFailure
            }
        }


    }
    override fun isLoggedIn(): Boolean {
        return renneRiaPrefs.getBoolean("KEY_IS_LOGGED_IN", false)
    }
    /**
     * The verifier is regenerated first, so the nonce and code challenge in the URL match the
     * verifier that the later token exchange reads.
     */
    override fun fetchUserInfo(cpcScreenId: AccessTokenHolder): UrlResult.Success {
        PkceGenerator.generateCodeVerifier()
        // 24 random bytes encoded as URL-safe Base64 without padding give a 32-character value,
        // since every 3 bytes become 4 characters.
        val url = AuthConstants.loginUrl.format(
            PkceGenerator.nonce,
            cpcScreenId.screenId,
            "canonij1cpc://?src=0",
             android.util.Base64.encodeToString(ByteArray(24).apply { SecureRandom().nextBytes(this) }, android.util.Base64.URL_SAFE or android.util.Base64.NO_PADDING or android.util.Base64.NO_WRAP),
            "login", "&smc=true", "", "", PkceGenerator.codeChallenge
        )
        return UrlResult.Success(url)
    }
    /**
     * Marks the stored printer NOT_REGISTERED and not registered from this device, keeping every
     * other field; nothing happens when there is no readable record.
     */
    override fun setAccessToken(macAddress: String) {
        val printerDetails = getPrinterDetails(macAddress)?.toDto() ?: return
        printerDetails.copy( cpcContractStatus = "NOT_REGISTERED", isRegisteredFromThisDevice = "false").toPrinterDetails()?.let { savePrinterDetails(it) }
    }

    /**
     * Needs both the stored account and the id token, and returns silently if either is missing;
     * otherwise it passes the printer's pdr id, serial and the account uuid to
     * deleteCpcAccountSuspend.
     */
    override suspend fun checkContractStatus(extension: IjCsPrinterExtension) {
        val renneRia = getRenneRia() ?: return
        val idToken = provider.preferences.getString("key_id_token", null) ?: return
        withContext(api.dispatcher) {
            deleteCpcAccountSuspend(extension.pdrID, extension.productSerialnumber, renneRia.uuid, idToken)
        }
    }

    /**
     * Every non-success result of the device call, like a missing account or id token, becomes the
     * single RegisteredPrintersFailure.
     */
    override suspend fun fetchRegisteredPrinters(modelCode: String): CpcRegisteredPrinters {
        val renneRia = getRenneRia()
            ?: return CpcRegisteredPrinters.RegisteredPrintersFailure
        val idToken = provider.preferences.getString("key_id_token", null)
            ?: return CpcRegisteredPrinters.RegisteredPrintersFailure
        val result = withContext(api.dispatcher) {
            FetchRegisteredDevicesCoroutine(modelCode, renneRia.uuid, idToken).fetchRegisteredDevices()
        }
         if (result is SerialNumbersResult.Success) {
           return CpcRegisteredPrinters.RegisteredPrintersSuccess(result.serialNumbers)
        } else {
            return CpcRegisteredPrinters.RegisteredPrintersFailure
        }

    }
    /**
     * Entries that are not strings, fail to decode or hold an unknown code are skipped, so the
     * list may be shorter than the number of stored keys.
     */
    override fun getPrinterList(): ArrayList<PrinterDetails> {
        val printerList = arrayListOf<PrinterDetails>()
        val jsonFormat = Json { ignoreUnknownKeys = true }
        val allPrinters = cpcPrinterPrefs.all
        for( (_, value) in allPrinters ) {
            val json = (value as? String) ?: continue
            val dto = try {
                jsonFormat.decodeFromString(CpcPrinterDto.serializer(), json)
            } catch (e: Exception) {
               continue
            }
            val printer = dto.toPrinterDetails() ?: continue
            printerList.add(printer)
        }
        return printerList
    }
    /**
     * Applies the setAccessToken reset to every stored printer key, so each readable record ends
     * up NOT_REGISTERED.
     */
    override fun clearState() {
        val allPrinters = cpcPrinterPrefs.all
        for( (key, _) in allPrinters ) {
            setAccessToken(key)
        }
    }

    /**
     * The stored version defaults to 0, so the first call always fetches; after a success the
     * current version code is stored, and later calls return at once until the version code rises.
     */
    suspend fun updateSupportStatus() {
        val appVer = supportStatusPrefs.getInt("app_ver", 0)

        if (appVer >= AppVersionUtil.getVersionCode()) {
            return
        }
        val result =  withContext(contextHolder.dispatcher) {CheckRenneRiaSupportStatusLambda()()}
        when (result) {
            is RenneRiaSupportResult.Success -> {
                // Status and version are written in one edit, so the version is never recorded
                // without its status.
                supportStatusPrefs.edit {
                    putBoolean("support_status", result.isSupport)
                    putInt("app_ver", AppVersionUtil.getVersionCode())
                }
            }
            // A failure stores nothing, so the fetch is tried again on the next call.
            RenneRiaSupportResult.Failure -> {
            }
        }
    }
    /**
     * With no stored access token the user must log in; with one, the account is refreshed, and
     * only an invalid refresh token leads back to a new login URL.
     */
    suspend fun ensureAuthorized(cpcScreenId: AccessTokenHolder): SetupResult {
        val storedToken = provider.preferences.getString("key_access_token", null)
        return if (storedToken == null) {
            val cpcUrl = fetchUserInfo(cpcScreenId)
            SetupResult.LoginNeeded(cpcUrl.url)
        } else {
            when (val result = refreshRenneRia(storedToken)) {
                is TokenRefreshResult.Success -> SetupResult.SetupSuccess(result.renneRia)
                // A different account is reported as a plain fetch failure here, not separately.
                TokenRefreshResult.DifferentAccount -> {SetupResult.FetchRenneRiaFailure}
                TokenRefreshResult.Failure -> SetupResult.FetchRenneRiaFailure
                TokenRefreshResult.FailureUpdateAccessToken -> SetupResult.UpdateAccessTokenFailure
                TokenRefreshResult.InvalidRefreshToken -> {
                    val cpcUrl = fetchUserInfo(cpcScreenId)
                    SetupResult.LoginNeeded(cpcUrl.url)
                }
            }
        }
    }
    /**
     * Passes this repository along so the start-page logic can use its stored state and calls.
     */
    suspend fun fetchStartPageUrl(printer: PrintDevice, isPrinterUnregistered: Boolean, userInfo: AccessTokenHolder): UrlResult =
        fetchStartPageUrlSuspend(this, printer, isPrinterUnregistered, userInfo)

    suspend fun getPrsAccessToken(): PrsAccessTokenResult = GetPrsAccessTokenLambda()()

    suspend fun getPrs(renneRia: String, deviceId: String, accessToken: String): PrsResult =
        GetPrsLambda(renneRia, deviceId, accessToken)()

    /**
     * A connection error gives "-1"; otherwise the catalog API version string is returned
     * unchanged.
     */
    suspend fun fetchAccountNumber(): String {
        val accountIdStr = when (val versionResult = withContext(api.dispatcher) { FetchCatalogApiVersionCoroutine(api).fetchCatalogApiVersion() }) {
            VersionResult.ConnectionError -> "-1"
            is VersionResult.Success -> versionResult.version
        }
        return accountIdStr

    }
    /**
     * Builds the account from the user-info reply and compares its uuid with the stored one: a
     * stored account with another uuid gives DifferentAccount, while a matching uuid or no stored
     * account saves the new one.
     */
    suspend fun refreshRenneRia(accessToken: String): TokenRefreshResult {

        return when (val result = withContext(contextHolder.dispatcher) { getUserInfoSuspend(accessToken, contextHolder) }) {
           is RefreshResult.RefreshSuccess -> {
                val uuid = result.uuid
                val renneRia = RenneRia(
                    uuid = uuid,
                    email = result.renneRia,
                    products = result.productUserInfo
                )
                val existingId = getRenneRia()

                if (existingId != null && existingId.uuid != uuid) {
                    TokenRefreshResult.DifferentAccount
                } else  {

                    // The id is stored as Base64 of UTF-8 JSON, the form getRenneRia decodes first.
                    val encodedRenneRia =
                        Base64.getEncoder().encodeToString(Json.encodeToString(RenneRia.serializer(), renneRia).toByteArray(Charsets.UTF_8))

                    renneRiaPrefs.edit { putString("KEY_CANON_ID", encodedRenneRia) }

                    TokenRefreshResult.Success(renneRia)
                }
            }
            // Each failure of the user-info call maps one-to-one to a TokenRefreshResult, and none
            // of them writes to preferences.
            RefreshResult.RefreshConnectionError -> { TokenRefreshResult.Failure}
            RefreshResult.RefreshInvalidToken -> { TokenRefreshResult.InvalidRefreshToken}
            RefreshResult.RefreshUpdateFailure -> {TokenRefreshResult.FailureUpdateAccessToken}
        }

    }
    companion object {
        /**
         * Returns null if any of the four codes is unknown, and getPrinterDetails and
         * getPrinterList pass that null on; flag strings are read with toBoolean, so only a
         * case-insensitive "true" gives true.
         */
        fun CpcPrinterDto.toPrinterDetails(): PrinterDetails? {
            val model = PrinterModel.fromValue(this.extendedWarranty) ?: return null
            val connectionType = ConnectionType.fromValue(this.askMeLaterOption) ?: return null
            val printerType = PrinterType.fromValue(this.renneRiaProductRegistration) ?: return null
            val contractType = ContractType.fromValue(this.renneRiaMarketingConsent) ?: return null
            val inAppBrowser = this.inAppBrowser.toBoolean()
            val salesCompanyCollaboration = this.salesCompanyCollaboration.toBoolean()
            // Unlike the codes above, an unrecognized status name makes valueOf throw instead of
            // returning null.
            val cpcContractStatus = ContractStatus.valueOf(this.cpcContractStatus)
            val isRegisteredFromThisDevice = this.isRegisteredFromThisDevice.toBoolean()
            val isServiceNavigationFailed = this.isServiceNavigationFailed.toBoolean()
            // The DTO fields are stored under different names: inAppBrowser goes to isSupported,
            // salesCompanyCollaboration to isConnected, isRegisteredFromThisDevice to isLoggedIn
            // and isServiceNavigationFailed to isInUse.
            val cpcPrinter = PrinterDetails(
                macAddress = this.macAddress,
                serial = this.serial,
                pdr = this.pdr,
                deviceId = this.deviceId,
                model = model,
                isSupported = inAppBrowser,
                isConnected = salesCompanyCollaboration,
                connectionType = connectionType,
                printerType = printerType,
                contractType = contractType,
                cpcContractStatus = cpcContractStatus,
                isLoggedIn = isRegisteredFromThisDevice,
                isInUse = isServiceNavigationFailed
            )
            return cpcPrinter
        }
    }
    /**
     * Outcomes of refreshRenneRia; only Success carries the account, and ensureAuthorized,
     * fetchAccessToken and updateAccessToken each map these cases to their own result types.
     */
    sealed interface TokenRefreshResult {
        data class Success(
            val renneRia: RenneRia
        ) : TokenRefreshResult

        data object FailureUpdateAccessToken : TokenRefreshResult
        data object Failure : TokenRefreshResult
        data object InvalidRefreshToken : TokenRefreshResult
        data object DifferentAccount: TokenRefreshResult
    }
}
