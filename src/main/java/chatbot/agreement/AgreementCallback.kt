package chatbot.agreement

import app.agreement.AgreementFlowCallback
import chatbot.agreement.AgreementCheckStep.Outcome
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Each callback resumes the continuation, so the task must report exactly once, since a second
 * resume throws.
 */
class AgreementCallback(
    private val c: Continuation<Outcome>
) : AgreementFlowCallback {
    override fun onRetry() {
        c.resume(Outcome.Retry)
    }

    override fun onDone() {
        c.resume(Outcome.Done)
    }

    override fun onSkipped() {
        c.resume(Outcome.Skipped)
    }

    override fun onAgreed() {
        c.resume(Outcome.Agreed)
    }

    override fun onDeclined() {
        c.resume(Outcome.Declined)
    }

    /**
     * onError maps to Failed, which proceeds for IconTap and QrFaq.
     */
    override fun onError() {
        c.resume(Outcome.Failed)
    }

    override fun onRejected() {
        c.resume(Outcome.Rejected)
    }

    override fun onCancelled() {
        c.resume(Outcome.Cancelled)
    }
}
