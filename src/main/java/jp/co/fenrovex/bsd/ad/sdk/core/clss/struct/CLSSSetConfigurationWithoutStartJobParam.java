package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * SetConfigurationWithoutStartJob コマンドのパラメータ.
 */
public class CLSSSetConfigurationWithoutStartJobParam {
    /** Webサービス同意. */
    public int webserviceAgreement;
    /** 利用目的の同意 (サービス). */
    public int purposeAgreementService;
    /** 利用目的の同意 (分析). */
    public int purposeAgreementAnalysis;
    /** 利用目的の同意のバージョン. */
    public int purposeAgreementVersion;

    public CLSSSetConfigurationWithoutStartJobParam() {
        init();
    }

    /**
     * 利用目的の同意 (サービス、分析、バージョン) を送るパラメータ.
     */
    public CLSSSetConfigurationWithoutStartJobParam(int service, int analysis, int version) {
        init();
        purposeAgreementService = service;
        purposeAgreementAnalysis = analysis;
        purposeAgreementVersion = version;
    }

    /**
     * 構造体メンバーの初期化を行う.
     */
    public void init() {
        webserviceAgreement = 65535;
        purposeAgreementService = 65535;
        purposeAgreementAnalysis = 65535;
        purposeAgreementVersion = 65535;
    }

    public void setWebserviceAgreement(int webserviceAgreement) {
        this.webserviceAgreement = webserviceAgreement;
    }
}
