/*
 * Relays a printer update result to the task's callback: success becomes onAgreementSent, and
 * refusal, failure or cancel become onAgreementSendFailed.
 */
package app.agreement

import app.webarchive.PrintCallback

internal class ExecutionAgreementCallback(private val task: SendWhenExecutionTask) :
    PrintCallback {
    override fun onRefused() {
        task.mCallback.onAgreementSendFailed()
    }

    override fun onFailure() {
        task.mCallback.onAgreementSendFailed()
    }

    override fun onCancel() {
        task.mCallback.onAgreementSendFailed()
    }

    override fun onSuccess() {
        task.mCallback.onAgreementSent()
    }
}
