/*
 * Turns each agreement-task callback into resuming a suspended coroutine with one matching
 * Outcome, so the step waiting on it continues with that result.
 */
package chatbot.agreement

import app.agreement.CapabilityFetcher
import chatbot.agreement.AgreementCheckStep.Outcome
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * The continuation accepts a single resume, so a second callback on the same instance would throw
 * instead of delivering another Outcome.
 */
class AgreementCallback(
    private val c: Continuation<Outcome>
) : CapabilityFetcher {
    override fun onPolicyUpdated() {
        c.resume(Outcome.Retry)
    }

    override fun onVersionCheckFailed() {
        c.resume(Outcome.Done)
    }

    override fun onAgreementNotSent() {
        c.resume(Outcome.Skipped)
    }

    override fun onServiceAgreed() {
        c.resume(Outcome.Agreed)
    }

    override fun onAgreementSent() {
        c.resume(Outcome.Accepted)
    }

    /**
     * onAgreementSendFailed maps to Failed, which proceeds for IconTap and QrFaq.
     */
    override fun onAgreementSendFailed() {
        c.resume(Outcome.Failed)
    }

    override fun onAgreementRefused() {
        c.resume(Outcome.Rejected)
    }

    override fun onVersionCheckParseFailed() {
        c.resume(Outcome.Cancelled)
    }
}
