/*
 * Forwards the outcome of the re-agreement send to the task's callback. Only success maps to
 * onAgreementSent; every other outcome maps to onAgreementSendFailed.
 */
package app.agreement

import app.webarchive.PrintCallback

internal class ReAgreementCallback(private val task: SendWhenExecutionTask) :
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
