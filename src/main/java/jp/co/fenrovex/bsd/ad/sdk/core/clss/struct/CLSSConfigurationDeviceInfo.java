package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * ConfigurationResponse / SetConfiguration (デバイスサービス) の構造体.
 */
public class CLSSConfigurationDeviceInfo {
    /** PLI 同意. */
    public int pli_agreement;
    /** Webサービス同意. */
    public int webservice_agreement;
    /** アンケート状態. */
    public int questionnaire_state;
    /** プリンター ROM の自動更新. */
    public int auto_printer_rom_update;
    /** インクのこすれ軽減. */
    public int reduce_ink_smudges;
    /** 利用目的の同意 (分析). */
    public int purpose_agreement_analysis;
    /** 利用目的の同意 (サービス). */
    public int purpose_agreement_service;
    /** 利用目的の同意のバージョン. */
    public int purpose_agreement_version;

    public CLSSConfigurationDeviceInfo() {
        init();
    }

    /**
     * 構造体メンバーの初期化を行う.
     */
    public void init() {
        pli_agreement = 65535;
        webservice_agreement = 65535;
        questionnaire_state = 65535;
        auto_printer_rom_update = 65535;
        reduce_ink_smudges = 65535;
        purpose_agreement_analysis = 65535;
        purpose_agreement_service = 65535;
        purpose_agreement_version = 65535;
    }

    public void setPli_agreement(int pli_agreement) {
        this.pli_agreement = pli_agreement;
    }

    public void setWebservice_agreement(int webservice_agreement) {
        this.webservice_agreement = webservice_agreement;
    }

    public void setReduceInkSmudges(int reduceInkSmudges) {
        this.reduce_ink_smudges = reduceInkSmudges;
    }

    public int getPurposeAgreementAnalysis() {
        return purpose_agreement_analysis;
    }

    public void setPurposeAgreementAnalysis(int value) {
        this.purpose_agreement_analysis = value;
    }

    public int getPurposeAgreementService() {
        return purpose_agreement_service;
    }

    public void setPurposeAgreementService(int value) {
        this.purpose_agreement_service = value;
    }

    public int getPurposeAgreementVersion() {
        return purpose_agreement_version;
    }

    public void setPurposeAgreementVersion(int value) {
        this.purpose_agreement_version = value;
    }
}
