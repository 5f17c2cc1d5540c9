/*
 * Builds the ordered step list for a chatbot launch from the trigger stored in the session, then
 * trims that list so a run can resume at a named step. Every list ends with the same five entries,
 * from ScenarioTypeCheck through UpdateAccessTokenStep. The triggers differ in which lookups come
 * before those five and in whether the agreement flag is passed through.
 * ChatbotLaunchOrchestrator.run executes the result in order and stores each entry's name back
 * into the session, and that stored name is what a later resume can match.
 */
package app.chatbot.launch

import app.printer.flow.ChatbotLaunchSession
import app.printer.flow.HomeTrigger
import chatbot.agreement.AgreementCheckArgs
import chatbot.agreement.AgreementCheckStep
import chatbot.agreement.ChatEligibilityCheckArgs
import chatbot.agreement.ChatEligibilityCheckStep
import chatbot.agreement.CpcRegistrationCheckArgs
import chatbot.agreement.CpcRegistrationCheckStep
import chatbot.agreement.CpcSupportCheckArgs
import chatbot.agreement.CpcSupportCheckStep
import chatbot.agreement.GetErrorCodeArgs
import chatbot.agreement.GetErrorCodeStep
import chatbot.agreement.ScenarioTypeCheckArgs
import chatbot.agreement.ScenarioTypeCheckStep
import chatbot.agreement.UpdateAccessTokenStep
import chatbot.agreement.UpdateAccessTokenStepArgs
import printer.Printer
import printer.registration.PrinterRegistrar

/**
 * Step instances plus the inputs their args are built from; errorCodeArgs may be null, and the
 * same value goes to every step whose args take it.
 */
class ChatbotStepFactory(
    val cpcSupportCheck: CpcSupportCheckStep,
    val errorCodeCheck: GetErrorCodeStep,
    val scenarioTypeCheck: ScenarioTypeCheckStep,
    val agreementCheck: AgreementCheckStep,
    val cpcRegistrationCheck: CpcRegistrationCheckStep,
    val chatEligibilityCheck: ChatEligibilityCheckStep,
    val accessTokenUpdate: UpdateAccessTokenStep,
    val printer: Printer,
    val printerRegistrar: PrinterRegistrar,
    val agreementAccepted: Boolean,
    val errorCodeArgs: ErrorCodeArgs?,
    val chatEnabled: Boolean,
) {
    /**
     * The name strings given to StepEntry are also the keys that a resume matches on, so renaming
     * one means a resume with the old name no longer finds it.
     */
    fun buildSteps(
        session: ChatbotLaunchSession,
        resume: ChatStep,
    ): List<StepEntry<*>> {
        // This when is used as an expression with no else branch, so it must cover every
        // HomeTrigger case, and a new trigger needs its own list here.
        val steps: List<StepEntry<*>> = when (session.lastChatbotLaunchTrigger) {
            // Tap and FAQ launches run the full seven-step chain and are the only triggers that
            // pass agreementAccepted through.
            HomeTrigger.IconTap,
            HomeTrigger.QrFaq,
            -> listOf(
                StepEntry("CpcSupportCheck", cpcSupportCheck, CpcSupportCheckArgs(printer)),
                StepEntry(
                    "getErrorCode",
                    errorCodeCheck,
                    GetErrorCodeArgs(printer, errorCodeArgs),
                ),
                StepEntry(
                    "ScenarioTypeCheck",
                    scenarioTypeCheck,
                    ScenarioTypeCheckArgs(errorCodeArgs),
                ),
                StepEntry(
                    "AgreementCheck",
                    agreementCheck,
                    AgreementCheckArgs(printer, printerRegistrar, agreementAccepted, errorCodeArgs),
                ),
                StepEntry(
                    "CpcRegistrationCheck",
                    cpcRegistrationCheck,
                    CpcRegistrationCheckArgs(printer, errorCodeArgs),
                ),
                StepEntry(
                    "ChatEligibilityCheck",
                    chatEligibilityCheck,
                    ChatEligibilityCheckArgs(printer, chatEnabled, errorCodeArgs),
                ),
                StepEntry(
                    "UpdateAccessTokenStep",
                    accessTokenUpdate,
                    UpdateAccessTokenStepArgs(printer),
                ),
            )
            // Same seven steps as a tap launch, but AgreementCheck always gets false. The
            // notification error case below also uses false and drops CpcSupportCheck, which gives
            // six steps.
            HomeTrigger.HomeError -> listOf(
                StepEntry(
                    "CpcSupportCheck",
                    cpcSupportCheck,
                    CpcSupportCheckArgs(printer),
                ),
                StepEntry(
                    "getErrorCode",
                    errorCodeCheck,
                    GetErrorCodeArgs(printer, errorCodeArgs),
                ),
                StepEntry(
                    "ScenarioTypeCheck",
                    scenarioTypeCheck,
                    ScenarioTypeCheckArgs(errorCodeArgs),
                ),
                StepEntry(
                    "AgreementCheck",
                    agreementCheck,
                    AgreementCheckArgs(printer, printerRegistrar, false, errorCodeArgs),
                ),
                StepEntry(
                    "CpcRegistrationCheck",
                    cpcRegistrationCheck,
                    CpcRegistrationCheckArgs(printer, errorCodeArgs),
                ),
                StepEntry(
                    "ChatEligibilityCheck",
                    chatEligibilityCheck,
                    ChatEligibilityCheckArgs(printer, chatEnabled, errorCodeArgs),
                ),
                StepEntry(
                    "UpdateAccessTokenStep",
                    accessTokenUpdate,
                    UpdateAccessTokenStepArgs(printer),
                ),
            )
            is HomeTrigger.NotificationError -> listOf(
                StepEntry(
                    "getErrorCode",
                    errorCodeCheck,
                    GetErrorCodeArgs(printer, errorCodeArgs),
                ),
                StepEntry(
                    "ScenarioTypeCheck",
                    scenarioTypeCheck,
                    ScenarioTypeCheckArgs(errorCodeArgs),
                ),
                StepEntry(
                    "AgreementCheck",
                    agreementCheck,
                    AgreementCheckArgs(printer, printerRegistrar, false, errorCodeArgs),
                ),
                StepEntry(
                    "CpcRegistrationCheck",
                    cpcRegistrationCheck,
                    CpcRegistrationCheckArgs(printer, errorCodeArgs),
                ),
                StepEntry(
                    "ChatEligibilityCheck",
                    chatEligibilityCheck,
                    ChatEligibilityCheckArgs(printer, chatEnabled, errorCodeArgs),
                ),
                StepEntry(
                    "UpdateAccessTokenStep",
                    accessTokenUpdate,
                    UpdateAccessTokenStepArgs(printer),
                ),
            )
            // Skips both the support check and the error-code lookup and starts at
            // ScenarioTypeCheck: five steps, with the agreement flag forced to false.
            HomeTrigger.NotificationUnexpectedPowerOff -> listOf(
                StepEntry(
                    "ScenarioTypeCheck",
                    scenarioTypeCheck,
                    ScenarioTypeCheckArgs(errorCodeArgs),
                ),
                StepEntry(
                    "AgreementCheck",
                    agreementCheck,
                    AgreementCheckArgs(printer, printerRegistrar, false, errorCodeArgs),
                ),
                StepEntry(
                    "CpcRegistrationCheck",
                    cpcRegistrationCheck,
                    CpcRegistrationCheckArgs(printer, errorCodeArgs),
                ),
                StepEntry(
                    "ChatEligibilityCheck",
                    chatEligibilityCheck,
                    ChatEligibilityCheckArgs(printer, chatEnabled, errorCodeArgs),
                ),
                StepEntry(
                    "UpdateAccessTokenStep",
                    accessTokenUpdate,
                    UpdateAccessTokenStepArgs(printer),
                ),
            )
        }

        // FirstStep runs the whole list; AfterStep restarts at the entry whose name matches, so
        // the named step itself runs again.
        return when (resume) {
            ChatStep.FirstStep -> steps
            is ChatStep.AfterStep -> {
                // Exact, case-sensitive match on the names above (getErrorCode starts lowercase);
                // the first match wins.
                val index = steps.indexOfFirst { it.name == resume.name }
                // Example: IconTap with AfterStep("AgreementCheck") gives index 3 and the last
                // four entries. An unknown name gives an empty list, and so does a name this
                // trigger lacks, such as getErrorCode under NotificationUnexpectedPowerOff; the
                // orchestrator then just dismisses the dialog and finishes.
                if (index < 0) emptyList() else steps.subList(index, steps.size)
            }
        }
    }
}
