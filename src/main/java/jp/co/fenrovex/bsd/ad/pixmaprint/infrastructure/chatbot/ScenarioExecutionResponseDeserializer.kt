/*
 * Turns a scenario execution JSON object into a ScenarioExecutionResponse for Gson. Four string
 * fields are required, and nodeType selects the params class that nodeParams is decoded into. A
 * missing field or an unknown type raises JsonParseException. The nested params are decoded
 * through the supplied context, so adapters registered on the same Gson instance also apply to
 * them.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import java.lang.reflect.Type
import jp.co.fenrovex.bsd.ad.pixmaprint.domain.chatbot.ChatbotRepository.ScenarioNodeType
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.ChoiceNodeParams
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.DiagnosticToolNodeParams
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.ErrorDiagnosisNodeParams
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.FreeTextInquiryNodeParams
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.ManualNodeParams
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.MessageNodeParams
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.PrintTroubleDiagnosisNodeParams
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.PromptInkPurchaseNodeParams
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.ScenarioExecutionResponse
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.ScenarioNodeParams
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.TerminalNodeParams

class ScenarioExecutionResponseDeserializer : JsonDeserializer<ScenarioExecutionResponse> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ScenarioExecutionResponse {
        // Gson throws IllegalStateException here when the payload is not a JSON object, for
        // example an array.
        val obj = json.asJsonObject
        // getAsJsonPrimitive gives null for an absent key, and the elvis turns that into a
        // JsonParseException naming the field. The four checks run in order, so the first missing
        // field is the one reported.
        val scenarioId = obj.getAsJsonPrimitive("scenarioId")?.asString
            ?: throw JsonParseException("scenarioId is missing")
        val scenarioDefinitionId = obj.getAsJsonPrimitive("scenarioDefinitionId")?.asString
            ?: throw JsonParseException("scenarioDefinitionId is missing")
        val nodeId = obj.getAsJsonPrimitive("nodeId")?.asString
            ?: throw JsonParseException("nodeId is missing")
        val nodeTypeStr = obj.getAsJsonPrimitive("nodeType")?.asString
            ?: throw JsonParseException("nodeType is missing")

        // fromType signals an unknown name with IllegalArgumentException. It is rethrown as
        // JsonParseException with the original as cause, so a bad nodeType fails the same way as a
        // missing field.
        val nodeType = try {
            ScenarioNodeType.fromType(nodeTypeStr)
        } catch (e: IllegalArgumentException) {
            throw JsonParseException("Unknown nodeType: $nodeTypeStr", e)
        }

        // An absent nodeParams key is treated as an empty object. For example, a Terminal response
        // with no nodeParams still decodes TerminalNodeParams from {}.
        val nodeParamsElement = obj.get("nodeParams") ?: JsonObject()
        // The when is an expression with no else branch, so a new ScenarioNodeType entry will not
        // compile until it gets a branch here.
        val nodeParams: ScenarioNodeParams = when (nodeType) {
            ScenarioNodeType.Message -> context.deserialize<MessageNodeParams>(
                nodeParamsElement,
                MessageNodeParams::class.java
            )!!
            ScenarioNodeType.Choice -> context.deserialize<ChoiceNodeParams>(
                nodeParamsElement,
                ChoiceNodeParams::class.java
            )!!
            ScenarioNodeType.Manual -> context.deserialize<ManualNodeParams>(
                nodeParamsElement,
                ManualNodeParams::class.java
            )!!
            ScenarioNodeType.DiagnosticTool -> context.deserialize<DiagnosticToolNodeParams>(
                nodeParamsElement,
                DiagnosticToolNodeParams::class.java
            )!!
            ScenarioNodeType.FreeTextInquiry -> context.deserialize<FreeTextInquiryNodeParams>(
                nodeParamsElement,
                FreeTextInquiryNodeParams::class.java
            )!!
            // ErrorDiagnosis and PromptInkPurchase map to fixed objects, so any nodeParams sent
            // with them is ignored.
            ScenarioNodeType.ErrorDiagnosis -> ErrorDiagnosisNodeParams
            ScenarioNodeType.PrintTroubleDiagnosis -> context.deserialize<PrintTroubleDiagnosisNodeParams>(
                nodeParamsElement,
                PrintTroubleDiagnosisNodeParams::class.java
            )!!
            ScenarioNodeType.PromptInkPurchase -> PromptInkPurchaseNodeParams
            ScenarioNodeType.Terminal -> context.deserialize<TerminalNodeParams>(
                nodeParamsElement,
                TerminalNodeParams::class.java
            )!!
        }

        // nodeType keeps the raw string from the payload, not the parsed enum; the enum was used
        // only to choose the params class.
        return ScenarioExecutionResponse(
            scenarioId = scenarioId,
            scenarioDefinitionId = scenarioDefinitionId,
            nodeId = nodeId,
            nodeType = nodeTypeStr,
            nodeParams = nodeParams
        )
    }
}
