package app.chatbot.message

/**
 * チャットボットのシナリオに対する操作。
 */
sealed interface ScenarioStep
