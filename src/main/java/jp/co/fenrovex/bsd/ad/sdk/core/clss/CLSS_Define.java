package jp.co.fenrovex.bsd.ad.sdk.core.clss;

/** Maps the app's purpose agreement values (1 unknown, 2 agree, 3 disagree) to the printer's agreement fields. */
public final class CLSS_Define {

    public static final int VALUE_UNSET = 65535;

    public static int mapPurposeAgreementServiceToWebserviceAgreement(int purposeAgreementService) {
        return toAgreement(purposeAgreementService);
    }

    public static int mapPurposeAgreementAnalysisToPliAgreement(int purposeAgreementAnalysis) {
        return toAgreement(purposeAgreementAnalysis);
    }

    private static int toAgreement(int value) {
        switch (value) {
            case 1:
            case 2:
            case 3:
                return value;
            default:
                return VALUE_UNSET;
        }
    }
}
