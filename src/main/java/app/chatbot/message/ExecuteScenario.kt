/*
 * Scenario step that holds only a node's id and its type.
 */
package app.chatbot.message

import jp.co.fenrovex.bsd.ad.pixmaprint.domain.chatbot.ChatbotRepository.ScenarioNodeType

internal data class ExecuteScenario(
    val nodeId: String,
    val nodeType: ScenarioNodeType
) : ScenarioStep
