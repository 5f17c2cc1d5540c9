package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * SetConfigurationWithoutStartJob コマンドのパラメータ.
 */
public class CLSSSetConfigurationWithoutStartJobParam {
    /** Webサービス同意. */
    public int webserviceAgreement;

    public CLSSSetConfigurationWithoutStartJobParam() {
        init();
    }

    /**
     * 構造体メンバーの初期化を行う.
     */
    public void init() {
        webserviceAgreement = 65535;
    }

    public void setWebserviceAgreement(int webserviceAgreement) {
        this.webserviceAgreement = webserviceAgreement;
    }
}
