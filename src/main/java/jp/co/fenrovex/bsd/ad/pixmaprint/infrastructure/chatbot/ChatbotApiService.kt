/*
 * Declares a Retrofit interface for a scenario-driven chatbot backend, along with the request and
 * response bodies it exchanges. A client can call checkEligibility for a serial number, then
 * startScenario to get a scenario id and its first node. It then calls executeNode repeatedly with
 * that id, each time sending the current node's id, type and input, and receiving the next node.
 * Each node arrives as a nodeType string beside nodeParams, which is typed only as the
 * ScenarioNodeParams marker, while inputs sent back implement the NodeInput marker. Every call is
 * a suspend function returning a Retrofit Response, which does not throw on error status codes, so
 * callers must check isSuccessful themselves.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot

import androidx.annotation.Keep
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Every call takes the pdr path segment and an Authorization header whose value is sent exactly as
 * passed, so any scheme prefix must already be part of the string.
 */
interface ChatbotApiService {

    /**
     * Check scenario eligibility by device conditions.
     */
    @GET("api/v1/{pdr}/scenarios/eligibility")
    suspend fun checkEligibility(
        @Path("pdr") pdr: String,
        @Header("Authorization") accessToken: String,
        @Query("serialNumber") serialNumber: String,
    ): Response<ScenarioCheckResponse>

    /**
     * Start a new scenario and get the first node.
     */
    @POST("api/v1/{pdr}/scenarios")
    suspend fun startScenario(
        @Path("pdr") pdr: String,
        @Header("Authorization") accessToken: String,
        @Header("ygl-client-request-id") requestId: String,
        @Body body: ScenarioStartRequest,
    ): Response<ScenarioResponse>

    /**
     * Execute the next node in an existing scenario.
     */
    @POST("api/v1/{pdr}/scenarios/{scenario_id}/execution")
    suspend fun executeNode(
        @Path("pdr") pdr: String,
        @Path("scenario_id") scenarioId: String,
        @Header("Authorization") accessToken: String,
        @Header("ygl-client-request-id") requestId: String,
        @Body body: NodeInputRequest,
    ): Response<ScenarioExecutionResponse>

    /**
     * eligible is the overall verdict, while conditions carries one result per checked
     * ConditionKey.
     */
    @Suppress("UNUSED")
    @Keep
    data class ScenarioCheckResponse(
        val eligible: Boolean,
        val conditions: List<ConditionResult>,
    )

    @Suppress("UNUSED")
    @Keep
    enum class ConditionKey {
        CPC_REGISTRATION_STATUS,
        INK_TANK_STATUS,
        FIRMWARE_SUPPORT_STATUS,
    }

    @Suppress("UNUSED")
    @Keep
    enum class ConditionStatus {
        PASSED,
        FAILED,
    }

    @Suppress("UNUSED")
    @Keep
    enum class ConditionReasonCode {
        CPC_NOT_REGISTERED,
        INK_TANK_STATUS_INVALID,
        DATA_NOT_AVAILABLE,
        STATUS_NOT_AVAILABLE,
        EXTERNAL_DEPENDENCY_ERROR,
        EXTERNAL_DEPENDENCY_TIMEOUT,
        EVALUATION_UNAVAILABLE,
    }

    /**
     * reasonCode defaults to null, so a condition result without a reason still deserializes into
     * a valid object.
     */
    @Suppress("UNUSED")
    @Keep
    data class ConditionResult(
        val conditionKey: ConditionKey,
        val status: ConditionStatus,
        val reasonCode: ConditionReasonCode? = null,
    )

    @Suppress("UNUSED")
    @Keep
    data class Citation(
        val url: String? = null,
        val title: String? = null,
    )

    /**
     * Only id and label are required; value, image and condition may be absent.
     */
    @Suppress("UNUSED")
    @Keep
    data class ChoiceOption(
        val id: String,
        val label: String,
        val value: String? = null,
        val image: String? = null,
        val condition: String? = null,
    )

    @Suppress("UNUSED")
    @Keep
    data class ManualLink(
        val label: String,
        val uri: String? = null,
        val image: String? = null,
        val subManualCategory: String? = null,
    )

    @Suppress("UNUSED")
    @Keep
    data class EndManualActionResult(
        val selectedOption: String? = null,
    )

    /**
     * Marker type for NodeInputRequest.input; the shown implementations are
     * FreeTextInquiryNodeInput, ChoiceNodeInput, DiagnosticToolNodeInput and ManualNodeInput.
     */
    @Keep
    interface NodeInput


    @Keep
    data class MessageNodeParams(
        val message: String,
    ) : ScenarioNodeParams

    @Suppress("UNUSED")
    @Keep
    data class FreeTextInquiryNodeParams(
        val messageId: String,
        val assistantMessage: String? = null,
        val endInquiryMessage: String? = null,
        val endInquiryButtonLabel: String? = null,
        val disclaimerNotice: String? = null,
        val citations: List<Citation>? = null,
    ) : ScenarioNodeParams

    /**
     * Every field is nullable, so one type can carry either a user message or an endInquiry flag;
     * messageId has the same name as the field in FreeTextInquiryNodeParams.
     */
    @Suppress("UNUSED")
    @Keep
    data class FreeTextInquiryNodeInput(
        val userInput: String? = null,
        val messageId: String? = null,
        val endInquiry: Boolean? = null,
    ) : NodeInput

    @Suppress("UNUSED")
    @Keep
    data class ChoiceNodeParams(
        val label: String? = null,
        val options: List<ChoiceOption>,
    ) : ScenarioNodeParams

    /**
     * selectedOption is required, unlike most other inputs.
     */
    @Suppress("UNUSED")
    @Keep
    data class ChoiceNodeInput(
        val selectedOption: String,
    ) : NodeInput

    /**
     * Has no fields, so the node type alone conveys what to show.
     */
    @Suppress("UNUSED")
    @Keep
    data object PromptInkPurchaseNodeParams : ScenarioNodeParams

    @Suppress("UNUSED")
    @Keep
    enum class ResolutionStatus {
        RESOLVED,
        UNRESOLVED,
    }

    @Suppress("UNUSED")
    @Keep
    data class TerminalNodeParams(
        val resolutionStatus: ResolutionStatus,
        val message: String? = null,
    ) : ScenarioNodeParams

    @Suppress("UNUSED")
    @Keep
    enum class DiagnosticCategory {
        PRINT_EXECUTION,
        PRINT_QUALITY,
    }

    @Suppress("UNUSED")
    @Keep
    data class PrintTroubleDiagnosisNodeParams(
        val category: DiagnosticCategory,
    ) : ScenarioNodeParams

    @Suppress("UNUSED")
    @Keep
    enum class DiagnosticType {
        NETWORK,
    }

    @Suppress("UNUSED")
    @Keep
    data class DiagnosticToolNodeParams(
        val diagnosisType: DiagnosticType? = null,
    ) : ScenarioNodeParams

    @Suppress("UNUSED")
    @Keep
    data class DiagnosticToolNodeInput(
        val diagnosisResult: String,
    ) : NodeInput

    /**
     * Also has no fields, like PromptInkPurchaseNodeParams.
     */
    @Suppress("UNUSED")
    @Keep
    data object ErrorDiagnosisNodeParams : ScenarioNodeParams

    @Suppress("UNUSED")
    @Keep
    enum class ManualEndActionType {
        CHOICE,
        NONE,
    }

    /**
     * action reuses ChoiceNodeParams and is optional, independent of the CHOICE or NONE type.
     */
    @Suppress("UNUSED")
    @Keep
    data class ManualEndAction(
        val type: ManualEndActionType,
        val action: ChoiceNodeParams? = null,
    )

    @Suppress("UNUSED")
    @Keep
    data class ManualNodeParams(
        val category: String,
        val message: String? = null,
        val endManualAction: ManualEndAction,
        val links: List<ManualLink>,
    ) : ScenarioNodeParams

    /**
     * Both fields are optional, so one input can report a sub-manual selection, an end action
     * result, both, or neither.
     */
    @Suppress("UNUSED")
    @Keep
    data class ManualNodeInput(
        val subManualCategory: String? = null,
        val endManualActionResult: EndManualActionResult? = null,
    ) : NodeInput

    /**
     * Mirrors ScenarioResponse but has no scenarioDefinitionVersion.
     */
    @Suppress("UNUSED")
    @Keep
    data class ScenarioExecutionResponse(
        val scenarioId: String,
        val scenarioDefinitionId: String,
        val nodeId: String,
        val nodeType: String,
        val nodeParams: ScenarioNodeParams,
    )

    /**
     * Marker type implemented by the nine node parameter classes above; nothing in it states which
     * concrete class matches a given nodeType.
     */
    @Suppress("UNUSED")
    @Keep
    interface ScenarioNodeParams

    @Suppress("UNUSED")
    @Keep
    data class ScenarioResponse(
        val scenarioId: String,
        val scenarioDefinitionId: String,
        val scenarioDefinitionVersion: String,
        val nodeId: String,
        val nodeType: String,
        val nodeParams: ScenarioNodeParams,
    )

    /**
     * os defaults to "ANDROID" and errorCode to null, so callers must supply only the other five
     * fields.
     */
    @Suppress("UNUSED")
    @Keep
    data class ScenarioStartRequest(
        val scenarioDefinitionId: String,
        val supportedMajorVersion: String,
        val language: String,
        val serialNumber: String,
        val os: String = "ANDROID",
        val deviceId: String,
        val errorCode: String? = null,
    )

    /**
     * input may be null, which fits node types such as message nodes that have no NodeInput
     * implementation.
     */
    @Suppress("UNUSED")
    @Keep
    data class NodeInputRequest(
        val nodeId: String,
        val nodeType: String,
        val input: NodeInput? = null,
    )

}
