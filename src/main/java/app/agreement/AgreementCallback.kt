/*
 * Reports the outcome of an agreement check: mismatch, cancellation or error, success, or policy
 * update.
 */
package app.agreement

interface AgreementCallback {
    /** プリンタの同意状態がアプリの設定と一致しない場合にコールバックする */
    fun onRejected()
    /** エラー発生またはキャンセルした場合にコールバックする */
    fun onCancelled()
    /** 処理が成功した場合にコールバックする */
    fun onSuccess()

    /** プライバシーポリシーが更新されていた場合にコールバックする */
    fun onAgreed()
}
