/*
 * Converts a scenario JSON object into a ScenarioResponse through Gson's custom deserializer hook.
 * Five string fields are required, and nodeType is mapped to a ScenarioNodeType that decides which
 * params class the Gson context fills from nodeParams. ErrorDiagnosis and PromptInkPurchase use
 * the ErrorDiagnosisNodeParams and PromptInkPurchaseNodeParams values directly, so any nodeParams
 * content for those types is ignored. A missing required field or an unknown node type surfaces as
 * JsonParseException.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot

import androidx.compose.runtime.internal.StabilityInferred
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import jp.co.fenrovex.bsd.ad.pixmaprint.domain.chatbot.ChatbotRepository.ScenarioNodeType
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.ChoiceNodeParams
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.DiagnosticToolNodeParams
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.ErrorDiagnosisNodeParams
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.FreeTextInquiryNodeParams
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.ManualNodeParams
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.MessageNodeParams
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.PrintTroubleDiagnosisNodeParams
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.PromptInkPurchaseNodeParams
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.ScenarioNodeParams
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.ScenarioResponse
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.TerminalNodeParams
import java.lang.reflect.Type

@StabilityInferred(parameters = 1)
class ScenarioResponseDeserializer : JsonDeserializer<ScenarioResponse> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ScenarioResponse {
        val obj = json.asJsonObject
        // An absent key makes getAsJsonPrimitive return null, and the elvis turns that into a
        // JsonParseException naming the field. The next four fields follow the same pattern.
        val scenarioId = obj.getAsJsonPrimitive("scenarioId")?.asString
            ?: throw JsonParseException("scenarioId is missing")
        val scenarioDefinitionId = obj.getAsJsonPrimitive("scenarioDefinitionId")?.asString
            ?: throw JsonParseException("scenarioDefinitionId is missing")
        val scenarioDefinitionVersion = obj.getAsJsonPrimitive("scenarioDefinitionVersion")?.asString
            ?: throw JsonParseException("scenarioDefinitionVersion is missing")
        val nodeId = obj.getAsJsonPrimitive("nodeId")?.asString
            ?: throw JsonParseException("nodeId is missing")
        val nodeType = obj.getAsJsonPrimitive("nodeType")?.asString
            ?: throw JsonParseException("nodeType is missing")

        // An unrecognised nodeType string makes fromType throw IllegalArgumentException. It is
        // rethrown as JsonParseException with the original as its cause, so callers see one
        // failure type.
        val type = try {
            ScenarioNodeType.fromType(nodeType)
        } catch (e: IllegalArgumentException) {
            throw JsonParseException("Unknown nodeType: $nodeType", e)
        }
        // A missing nodeParams becomes an empty object. For example, a Terminal node with no
        // nodeParams still yields a TerminalNodeParams with Gson's default field values.
        val nodeParamsJson = obj["nodeParams"] ?: JsonObject()
        // The when has no else branch, so adding a ScenarioNodeType entry fails compilation until
        // a branch is added here.
        val nodeParams: ScenarioNodeParams = when (type) {
            ScenarioNodeType.Message -> context.deserialize(nodeParamsJson, MessageNodeParams::class.java)
            ScenarioNodeType.Choice -> context.deserialize(nodeParamsJson, ChoiceNodeParams::class.java)
            ScenarioNodeType.Manual -> context.deserialize(nodeParamsJson, ManualNodeParams::class.java)
            ScenarioNodeType.DiagnosticTool ->
                context.deserialize(nodeParamsJson, DiagnosticToolNodeParams::class.java)

            ScenarioNodeType.FreeTextInquiry ->
                context.deserialize(nodeParamsJson, FreeTextInquiryNodeParams::class.java)

            ScenarioNodeType.ErrorDiagnosis -> ErrorDiagnosisNodeParams

            ScenarioNodeType.PrintTroubleDiagnosis ->
                context.deserialize(nodeParamsJson, PrintTroubleDiagnosisNodeParams::class.java)

            ScenarioNodeType.PromptInkPurchase -> PromptInkPurchaseNodeParams
            ScenarioNodeType.Terminal -> context.deserialize(nodeParamsJson, TerminalNodeParams::class.java)
        }

        // nodeType is stored as the raw string from the JSON, not as the parsed enum value.
        return ScenarioResponse(
            scenarioId = scenarioId,
            scenarioDefinitionId = scenarioDefinitionId,
            scenarioDefinitionVersion = scenarioDefinitionVersion,
            nodeId = nodeId,
            nodeType = nodeType,
            nodeParams = nodeParams
        )
    }
}
