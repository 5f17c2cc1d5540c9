/*
 * Wraps each chatbot endpoint call. Each call reads the credentials and scenario data it needs
 * through AuthorizationStore.getAuthorization(). If a required value is null, it returns
 * UnknownError without any network call. Otherwise it builds a request object with this instance's
 * internetGatedCall and returns that object's ApiResult unchanged. Only authenticate and
 * fetchSession write AuthorizationStore.state, each time under a lock on AuthorizationStore as a
 * read-copy-write.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot

import app.chatbot.AuthorizationStore
import app.chatbot.AuthorizationUpdater
import jp.co.fenrovex.bsd.ad.pixmaprint.domain.chatbot.ChatbotRepository.DiagnosisResult
import jp.co.fenrovex.bsd.ad.pixmaprint.domain.chatbot.ChatbotRepository.ScenarioNodeType
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.ScenarioExecutionResponse

class ChatbotRemoteDataSource {
    /**
     * Clears pdr, token and serialNumber before the check and writes the given values back only on
     * Success. An HttpError, NetworkError or UnknownError therefore leaves all three null in state
     * rather than keeping the values of an earlier login.
     */
    suspend fun authenticate(
        pdr: String,
        idToken: String,
        serialNumber: String
    ): ApiResult<ChatbotApiService.ScenarioCheckResponse, ErrorReason> {
        // Clear authorization state before attempting authenticate
        synchronized(AuthorizationStore) {
            // copy keeps every other field of state, such as scenarioId. The lock makes this read
            // and write one step with respect to the other writes in this class, which lock the
            // same object.
            AuthorizationStore.state =
                AuthorizationStore.state.copy(pdr = null, token = null, serialNumber = null)
        }

        // The request object is invoked at once through its invoke operator. No lock is held while
        // it runs, so the network wait does not block other store writes.
        val result: ApiResult<ChatbotApiService.ScenarioCheckResponse, ErrorReason> =
            jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatEligibilityCheck(
                internetGatedCall,
                pdr = pdr,
                token = idToken,
                serialNumber = serialNumber
            )()

        if (result is ApiResult.Success) {
            synchronized(AuthorizationStore) {
                val current = AuthorizationStore.state
                // Reads state again inside the lock, so fields that another locked writer changed
                // during the call are kept.
                AuthorizationStore.state =
                    current.copy(pdr = pdr, token = idToken, serialNumber = serialNumber)
            }
        }

        return result
    }

    /**
     * Needs pdr, scenarioId and token. If any is null, it returns UnknownError holding a new,
     * unthrown NullPointerException and sends nothing. nodeType is forwarded as nodeType.type, not
     * as the enum.
     */
    suspend fun startScenario(
        nodeId: String,
        nodeType: ScenarioNodeType
    ): ApiResult<ScenarioExecutionResponse, ErrorReason> {
        val pdr =
            AuthorizationStore.getAuthorization().pdr ?: return ApiResult.UnknownError(NullPointerException("param is null"))
        val scenarioId = AuthorizationStore.getAuthorization().scenarioId ?: return ApiResult.UnknownError(NullPointerException("param is null"))
        val token = AuthorizationStore.getAuthorization().token ?: return ApiResult.UnknownError(NullPointerException("param is null"))

        val result: ApiResult<ScenarioExecutionResponse, ErrorReason> =
            jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ScenarioExecution(
                internetGatedCall,
                pdr = pdr,
                scenarioId = scenarioId,
                token = token,
                nodeId = nodeId,
                nodeType = nodeType.type
            )()

        if (result is ApiResult.Success) {
        }

        return result
    }

    /**
     * Uses the same three required values and null handling as startScenario; choiceId is passed
     * under the name choice.
     */
    suspend fun sendNodeReply(
        nodeId: String,
        nodeType: ScenarioNodeType,
        choiceId: String
    ): ApiResult<ScenarioExecutionResponse, ErrorReason> {
        val pdr =
            AuthorizationStore.getAuthorization().pdr ?: return ApiResult.UnknownError(NullPointerException("param is null"))
        val scenarioId =
            AuthorizationStore.getAuthorization().scenarioId ?: return ApiResult.UnknownError(NullPointerException("param is null"))
        val token =
            AuthorizationStore.getAuthorization().token ?: return ApiResult.UnknownError(NullPointerException("param is null"))

        val result: ApiResult<ScenarioExecutionResponse, ErrorReason> =
            jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ScenarioChoiceExecution(
                pdr = pdr,
                scenarioId = scenarioId,
                token = token,
                nodeId = nodeId,
                nodeType = nodeType.type,
                choice = choiceId,
                handler = internetGatedCall
            ).execute()

        return result
    }

    /**
     * Uses the same three required values and null handling as startScenario. Only the result
     * field of diagnosticResult is forwarded, not the whole object.
     */
    suspend fun submitDiagnosis(
        nodeId: String,
        nodeType: ScenarioNodeType,
        diagnosticResult: DiagnosisResult?
    ): ApiResult<ScenarioExecutionResponse, ErrorReason> {
        val pdr =
            AuthorizationStore.getAuthorization().pdr ?: return ApiResult.UnknownError(NullPointerException("param is null"))
        val scenarioId =
            AuthorizationStore.getAuthorization().scenarioId ?: return ApiResult.UnknownError(NullPointerException("param is null"))
        val token =
            AuthorizationStore.getAuthorization().token ?: return ApiResult.UnknownError(NullPointerException("param is null"))

        // A null parameter sends a null diagnosisResult.
        val result: ApiResult<ScenarioExecutionResponse, ErrorReason> =
            jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ScenarioDiagnosticToolExecution(
                diagnosisResult = diagnosticResult?.result,
                pdr = pdr,
                scenarioId = scenarioId,
                token = token,
                nodeId = nodeId,
                nodeType = nodeType.type,
                handler = internetGatedCall
            ).execute()

        return result
    }

    /**
     * Uses the same three required values and null handling as startScenario; freeText is sent
     * under the name userInput.
     */
    suspend fun sendNodeAnswer(
        nodeId: String,
        nodeType: ScenarioNodeType,
        freeText: String?,
        messageId: String?,
        endInquiry: Boolean?
    ): ApiResult<ScenarioExecutionResponse, ErrorReason> {
        val pdr =
            AuthorizationStore.getAuthorization().pdr ?: return ApiResult.UnknownError(NullPointerException("param is null"))
        val scenarioId =
            AuthorizationStore.getAuthorization().scenarioId ?: return ApiResult.UnknownError(NullPointerException("param is null"))
        val token =
            AuthorizationStore.getAuthorization().token ?: return ApiResult.UnknownError(NullPointerException("param is null"))

        // freeText and messageId may both be null. endInquiry is passed through as it is.
        val result: ApiResult<ScenarioExecutionResponse, ErrorReason> =
            jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ScenarioFreeTextInquiryExecution(
                handler = internetGatedCall,
                pdr = pdr,
                scenarioId = scenarioId,
                token = token,
                nodeId = nodeId,
                nodeType = nodeType.type,
                userInput = freeText,
                messageId = messageId,
                endInquiry = endInquiry
            ).execute()

        return result
    }

    /**
     * Uses the same three required values and null handling as startScenario. subManualCategory
     * and selectedOption are forwarded without checks, including when null.
     */
    suspend fun sendInquiry(
        nodeId: String,
        nodeType: ScenarioNodeType,
        subManualCategory: String?,
        selectedOption: String?
    ): ApiResult<ScenarioExecutionResponse, ErrorReason> {
        val pdr =
            AuthorizationStore.getAuthorization().pdr ?: return ApiResult.UnknownError(NullPointerException("param is null"))
        val scenarioId =
            AuthorizationStore.getAuthorization().scenarioId ?: return ApiResult.UnknownError(NullPointerException("param is null"))
        val token =
            AuthorizationStore.getAuthorization().token ?: return ApiResult.UnknownError(NullPointerException("param is null"))

        val result: ApiResult<ScenarioExecutionResponse, ErrorReason> =
            jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ScenarioManualExecution(
                selectedOption = selectedOption,
                pdr = pdr,
                scenarioId = scenarioId,
                token = token,
                nodeId = nodeId,
                nodeType = nodeType.type,
                subManualCategory = subManualCategory,
                handler = internetGatedCall
            ).execute()

        return result
    }

    /**
     * Opens a session for the stored scenario definition. scenarioId in state is cleared first, so
     * an early return or a failed call leaves state with no scenarioId. Only a Success is passed
     * through AuthorizationUpdater.
     */
    suspend fun fetchSession(
        language: String,
        deviceId: String
    ): ApiResult<ChatbotApiService.ScenarioResponse, ErrorReason> {
        synchronized(AuthorizationStore) {
            AuthorizationStore.state = AuthorizationStore.state.copy(scenarioId = null)
        }

        // Unlike the scenario calls, this needs serialNumber and scenarioDefinition instead of
        // scenarioId; a null in any of the four returns UnknownError.
        val pdr =
            AuthorizationStore.getAuthorization().pdr ?: return ApiResult.UnknownError(NullPointerException("param is null"))
        val token =
            AuthorizationStore.getAuthorization().token ?: return ApiResult.UnknownError(NullPointerException("param is null"))
        val serialNumber =
            AuthorizationStore.getAuthorization().serialNumber ?: return ApiResult.UnknownError(NullPointerException("param is null"))
        val scenarioDefinition =
            AuthorizationStore.getAuthorization().scenarioDefinition ?: return ApiResult.UnknownError(NullPointerException("param is null"))
        // errorCode is the only value read without a null check, so it may be sent as null.
        val errorCode =
            AuthorizationStore.getAuthorization().errorCode

        // The id of scenarioDefinition, not a stored scenarioId, is sent as scenarioId, and
        // serialNumber goes in as serialNo.
        val result: ApiResult<ChatbotApiService.ScenarioResponse, ErrorReason> =
            StartScenarioContinuation(
                internetGatedCall,
                pdr = pdr,
                token = token,
                errorCode = errorCode,
                scenarioId = scenarioDefinition.id,
                language = language,
                serialNo = serialNumber,
                deviceId = deviceId
            )()

        if (result is ApiResult.Success) {
            // The updater is built from this call's language, deviceId and response before
            // locking. It is then applied to the state current inside the lock, so the lock covers
            // only the swap of state.
            val updater = AuthorizationUpdater(
                language = language,
                deviceId = deviceId,
                result = result
            )
            synchronized(AuthorizationStore) {
                AuthorizationStore.state = updater.invoke(AuthorizationStore.state)
            }
        }
        return result
    }

    /**
     * Gates every call of this data source, and is created once for each data source instance.
     */
    val internetGatedCall: InternetGatedCall = InternetGatedCall()
}
