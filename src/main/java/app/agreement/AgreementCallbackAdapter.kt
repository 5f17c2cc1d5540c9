/*
 * Wraps an AgreementCallback as a PrintCallback so that a printer update thread can report back to
 * it. Refusal, failure and cancel all become onCancelled, and success passes through unchanged.
 */
package app.agreement

import app.webarchive.PrintCallback
import callback.NoOpCallbacks

class AgreementCallbackAdapter(reAgreementPliCallback: AgreementCallback = NoOpCallbacks.agreementCallback) :
    PrintCallback {
    private val agreementCallback: AgreementCallback

    init {
        this.agreementCallback = reAgreementPliCallback
    }

    override fun onRefused() {
        agreementCallback.onCancelled()
    }

    override fun onFailure() {
        agreementCallback.onCancelled()
    }

    override fun onCancel() {
        agreementCallback.onCancelled()
    }

    override fun onSuccess() {
        agreementCallback.onSuccess()
    }
}
