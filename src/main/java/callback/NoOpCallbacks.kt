package callback

import app.agreement.AgreementCallback

/**
 * Callbacks that ignore every report, for callers that pass none of their own.
 */
object NoOpCallbacks {
    @JvmField
    val agreementCallback: AgreementCallback = object : AgreementCallback {
        override fun onRejected() {}
        override fun onCancelled() {}
        override fun onSuccess() {}
        override fun onAgreed() {}
    }
}
