/*
 * Scenario step that holds a node's id and type plus a diagnosis result, which may be null.
 */
package app.chatbot.message

import jp.co.fenrovex.bsd.ad.pixmaprint.domain.chatbot.ChatbotRepository.DiagnosisResult
import jp.co.fenrovex.bsd.ad.pixmaprint.domain.chatbot.ChatbotRepository.ScenarioNodeType

internal data class ExecuteScenarioDiagnosticTool(
    val nodeId: String,
    val nodeType: ScenarioNodeType,
    val diagnosisResult: DiagnosisResult?
) : ScenarioStep
