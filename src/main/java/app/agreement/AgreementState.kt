package app.agreement

/**
 * A stored agreement answer: 0 when never answered, 1 agree, 2 disagree.
 */
enum class AgreementState(val value: Int) {
    NOT_SET(0),
    AGREE(1),
    DISAGREE(2);

    companion object {
        @JvmStatic
        fun from(value: Int): AgreementState = entries.firstOrNull { it.value == value } ?: NOT_SET

        @JvmStatic
        fun fromValue(value: Int): AgreementState = from(value)
    }
}

fun isAnalysisAgreementTrue(state: AgreementState): Boolean = state == AgreementState.AGREE

fun isMarketingAgreementTrue(state: AgreementState): Boolean = state == AgreementState.AGREE
