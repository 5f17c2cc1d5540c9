/*
 * Scenario step with a node's id, type, label and source UI id, whose sub-category and selected
 * option default to null.
 */
package app.chatbot.message

import jp.co.fenrovex.bsd.ad.pixmaprint.domain.chatbot.ChatbotRepository.ScenarioNodeType

internal data class ExecuteScenarioManual(
    val sourceUiId: Long,
    val nodeId: String,
    val nodeType: ScenarioNodeType,
    val label: String,
    val subManualCategory: String? = null,
    val selectedOption: String? = null,
) : ScenarioStep
