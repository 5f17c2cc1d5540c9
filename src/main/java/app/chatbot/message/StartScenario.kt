/*
 * Scenario step with no fields, declared as a data object so it is a single instance.
 */
package app.chatbot.message

internal data object StartScenario : ScenarioStep
