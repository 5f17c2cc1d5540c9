package app.chatbot.message

/**
 * Replays the last pending step.
 */
internal data object FlushPending : ScenarioStep
