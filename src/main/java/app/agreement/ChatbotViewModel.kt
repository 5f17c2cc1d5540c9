package app.agreement

/**
 * Agreement settings in the printer's purpose-agreement values: 1 not set, 2 agree, 3 disagree
 * (the printer reads 2 as agreed, and 1 as never answered).
 */
object ChatbotViewModel {
    @JvmStatic
    fun toServiceAgreementValue(state: AgreementState): Int = toPrinterValue(state)

    @JvmStatic
    fun toAnalysisAgreementValue(state: AgreementState): Int = toPrinterValue(state)

    private fun toPrinterValue(state: AgreementState): Int = when (state) {
        AgreementState.NOT_SET -> 1
        AgreementState.AGREE -> 2
        AgreementState.DISAGREE -> 3
    }
}
