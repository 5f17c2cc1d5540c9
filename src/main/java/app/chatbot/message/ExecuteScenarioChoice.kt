/*
 * Scenario step that pairs a node's id and type with a label, a selected option and a source UI
 * id.
 */
package app.chatbot.message

import jp.co.fenrovex.bsd.ad.pixmaprint.domain.chatbot.ChatbotRepository.ScenarioNodeType

internal data class ExecuteScenarioChoice(
    val sourceUiId: Long,
    val nodeId: String,
    val nodeType: ScenarioNodeType,
    val label: String,
    val selectedOption: String
) : ScenarioStep
