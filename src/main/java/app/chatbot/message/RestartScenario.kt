package app.chatbot.message

/**
 * Starts the scenario again in a new session.
 */
internal data object RestartScenario : ScenarioStep
