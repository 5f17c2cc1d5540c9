package app.agreement

/**
 * Receives the outcome of SendWhenExecutionTask: one call per run.
 */
interface CapabilityFetcher {
    /** プライバシーポリシーのダウンロードに失敗した場合 */
    fun onVersionCheckFailed()

    /** ダウンロードしたプライバシーポリシーの解析に失敗した場合 */
    fun onVersionCheckParseFailed()

    /** プライバシーポリシーが更新されていた場合 */
    fun onPolicyUpdated()

    /** サービス同意済みで送信不要の場合 */
    fun onServiceAgreed()

    /** 同意情報を送信しなかった場合 */
    fun onAgreementNotSent()

    /** プリンターが同意の送信を拒否した場合 */
    fun onAgreementRefused()

    /** 同意情報の送信に失敗またはキャンセルした場合 */
    fun onAgreementSendFailed()

    /** 同意情報の送信に成功した場合 */
    fun onAgreementSent()
}
