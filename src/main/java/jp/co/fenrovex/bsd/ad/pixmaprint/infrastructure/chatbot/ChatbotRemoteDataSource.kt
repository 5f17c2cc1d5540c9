package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot

import app.chatbot.AuthorizationStore
import app.chatbot.AuthorizationUpdater
import jp.co.fenrovex.bsd.ad.pixmaprint.domain.chatbot.ChatbotRepository.DiagnosisResult
import jp.co.fenrovex.bsd.ad.pixmaprint.domain.chatbot.ChatbotRepository.ScenarioNodeType
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.ScenarioExecutionResponse

/**
 * Remote calls for the chatbot. Every call returns the ApiResult as produced instead of throwing,
 * and all but authenticate read their credentials from AuthorizationStore.
 */
class ChatbotRemoteDataSource {
    suspend fun authenticate(
        pdr: String,
        idToken: String,
        serialNumber: String
    ): ApiResult<ChatbotAccessTokenResponse, ErrorReason> {
        // Clear authorization state before attempting authenticate
        synchronized(AuthorizationStore) {
            // A failed check leaves pdr, token and serial number null. Later scenario calls then
            // return UnknownError instead of reusing the previous credentials.
            AuthorizationStore.state =
                AuthorizationStore.state.copy(pdr = null, token = null, serialNumber = null)
        }

        val result: ApiResult<ChatbotAccessTokenResponse, ErrorReason> =
            jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatEligibilityCheck(
                pdr = pdr,
                token = idToken,
                serialNumber = serialNumber
            )

        // Credentials are stored only after a successful check. copy keeps every other field of
        // the state, such as scenarioId.
        if (result is ApiResult.Success) {
            synchronized(AuthorizationStore) {
                val current = AuthorizationStore.state
                AuthorizationStore.state =
                    current.copy(pdr = pdr, token = idToken, serialNumber = serialNumber)
            }
        }

        return result
    }

    suspend fun startScenario(
        nodeId: String,
        nodeType: ScenarioNodeType
    ): ApiResult<ScenarioExecutionResponse, ErrorReason> {
        // If pdr, scenarioId or token is missing, the call returns UnknownError before any request
        // is made. fetchSession clears scenarioId, so these calls fail until it is set again.
        val pdr =
            AuthorizationStore.currentAuthorization().pdr ?: return ApiResult.UnknownError(NullPointerException("param is null"))
        val scenarioId = AuthorizationStore.currentAuthorization().scenarioId ?: return ApiResult.UnknownError(NullPointerException("param is null"))
        val token = AuthorizationStore.currentAuthorization().token ?: return ApiResult.UnknownError(NullPointerException("param is null"))

        val result: ApiResult<ScenarioExecutionResponse, ErrorReason> =
            jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ScenarioExecution(
                pdr = pdr,
                scenarioId = scenarioId,
                token = token,
                nodeId = nodeId,
                nodeType = nodeType.type
            )

        if (result is ApiResult.Success) {
        }

        return result
    }

    suspend fun sendNodeReply(
        nodeId: String,
        nodeType: ScenarioNodeType,
        reply: String
    ): ApiResult<ScenarioExecutionResponse, ErrorReason> {
        val pdr =
            AuthorizationStore.currentAuthorization().pdr ?: return ApiResult.UnknownError(NullPointerException("param is null"))
        val scenarioId =
            AuthorizationStore.currentAuthorization().scenarioId ?: return ApiResult.UnknownError(NullPointerException("param is null"))
        val token =
            AuthorizationStore.currentAuthorization().token ?: return ApiResult.UnknownError(NullPointerException("param is null"))

        val result: ApiResult<ScenarioExecutionResponse, ErrorReason> =
            jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ScenarioChoiceExecution(
                pdr = pdr,
                scenarioId = scenarioId,
                token = token,
                nodeId = nodeId,
                nodeType = nodeType.type,
                choice = reply
            )

        return result
    }

    suspend fun submitDiagnosis(
        nodeId: String,
        nodeType: ScenarioNodeType,
        result: DiagnosisResult?
    ): ApiResult<ScenarioExecutionResponse, ErrorReason> {
        val pdr =
            AuthorizationStore.currentAuthorization().pdr ?: return ApiResult.UnknownError(NullPointerException("param is null"))
        val scenarioId =
            AuthorizationStore.currentAuthorization().scenarioId ?: return ApiResult.UnknownError(NullPointerException("param is null"))
        val token =
            AuthorizationStore.currentAuthorization().token ?: return ApiResult.UnknownError(NullPointerException("param is null"))

        // Inside this initializer, result still names the DiagnosisResult parameter, not this
        // local. A null parameter sends a null diagnosisResult.
        val result: ApiResult<ScenarioExecutionResponse, ErrorReason> =
            jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ScenarioDiagnosticToolExecution(
                diagnosisResult = result?.result,
                pdr = pdr,
                scenarioId = scenarioId,
                token = token,
                nodeId = nodeId,
                nodeType = nodeType.type
            )

        return result
    }

    suspend fun sendNodeAnswer(
        nodeId: String,
        nodeType: ScenarioNodeType,
        answer: String?,
        selectedValue: String?,
        isInputEmpty: Boolean?
    ): ApiResult<ScenarioExecutionResponse, ErrorReason> {
        val pdr =
            AuthorizationStore.currentAuthorization().pdr ?: return ApiResult.UnknownError(NullPointerException("param is null"))
        val scenarioId =
            AuthorizationStore.currentAuthorization().scenarioId ?: return ApiResult.UnknownError(NullPointerException("param is null"))
        val token =
            AuthorizationStore.currentAuthorization().token ?: return ApiResult.UnknownError(NullPointerException("param is null"))

        // answer and selectedValue may both be null. isInputEmpty is passed through as boundary.
        val result: ApiResult<ScenarioExecutionResponse, ErrorReason> =
            jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ScenarioFreeTextInquiryExecution(
                pdr = pdr,
                scenarioId = scenarioId,
                token = token,
                nodeId = nodeId,
                nodeType = nodeType.type,
                userInput = answer,
                buttonValue = selectedValue,
                boundary = isInputEmpty
            )

        return result
    }

    suspend fun sendInquiry(
        nodeId: String,
        nodeType: ScenarioNodeType,
        customerName: String,
        inquiryText: String
    ): ApiResult<ScenarioExecutionResponse, ErrorReason> {
        val pdr =
            AuthorizationStore.currentAuthorization().pdr ?: return ApiResult.UnknownError(NullPointerException("param is null"))
        val scenarioId =
            AuthorizationStore.currentAuthorization().scenarioId ?: return ApiResult.UnknownError(NullPointerException("param is null"))
        val token =
            AuthorizationStore.currentAuthorization().token ?: return ApiResult.UnknownError(NullPointerException("param is null"))

        val result: ApiResult<ScenarioExecutionResponse, ErrorReason> =
            jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ScenarioManualExecution(
                customerName = customerName,
                pdr = pdr,
                scenarioId = scenarioId,
                token = token,
                nodeId = nodeId,
                nodeType = nodeType.type,
                inquiryText = inquiryText
            )

        return result
    }

    suspend fun fetchSession(
        deviceName: String,
        cartridgeToReplaceType: String
    ): ApiResult<ScenarioExecutionResponse, ErrorReason> {
        // scenarioId is cleared before anything can fail. An early return or error below then
        // stops the scenario calls above from continuing an older scenario.
        synchronized(AuthorizationStore) {
            AuthorizationStore.state = AuthorizationStore.state.copy(scenarioId = null)
        }

        val pdr =
            AuthorizationStore.currentAuthorization().pdr ?: return ApiResult.UnknownError(NullPointerException("param is null"))
        val token =
            AuthorizationStore.currentAuthorization().token ?: return ApiResult.UnknownError(NullPointerException("param is null"))
        val serialNumber =
            AuthorizationStore.currentAuthorization().serialNumber ?: return ApiResult.UnknownError(NullPointerException("param is null"))
        // scenarioDefinition is required, and its id, not the cleared scenarioId, is sent as
        // scenarioId. errorCode is passed without any check.
        val scenarioDefinition =
            AuthorizationStore.currentAuthorization().scenarioDefinition ?: return ApiResult.UnknownError(NullPointerException("param is null"))
        val errorCode =
            AuthorizationStore.currentAuthorization().errorCode

        val result: ApiResult<ScenarioExecutionResponse, ErrorReason> =
            repository.StartScenarioContinuation(
                pdr = pdr,
                token = token,
                errorCode = errorCode,
                scenarioId = scenarioDefinition.id,
                deviceName = deviceName,
                serialNo = serialNumber,
                cartridgeToReplaceType = cartridgeToReplaceType
            )

        if (result is ApiResult.Success) {
            // The state is updated only on success. A failed call leaves scenarioId null.
            val updater = AuthorizationUpdater(
                deviceName = deviceName,
                cartridgeToReplaceType = cartridgeToReplaceType,
                result = result
            )
            // The updater is applied to the state read inside the lock, so a write made between
            // the read and the write back is not lost.
            synchronized(AuthorizationStore) {
                AuthorizationStore.state = updater.invoke(AuthorizationStore.state)
            }
        }
        return result
    }

    /**
     * Used only by fetchSession, and created once for each data source instance.
     */
    val repository: InternetGatedCall = InternetGatedCall()
}
