/*
 * Bundles the orchestrator that runs steps with the factory that builds them.
 */
package app.chatbot.launch

class LaunchRequest(
    val orchestrator: ChatbotLaunchOrchestrator,
    val stepFactory: ChatbotStepFactory,
)
