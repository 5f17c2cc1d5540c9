/*
 * Holds the two consent values that PrinterSequence.setServiceAgreementConnect sends to the
 * printer: whether analysis use is agreed, and the privacy policy version. Both fields are set
 * only in the constructor and are read through getters, with no setters.
 */
package jp.co.fenrovex.ij.libeishelper.printer;

public class AbpInformation {

    private boolean mIsAnalysisAgreed;
    private int mPrivacyPolicyVersion;

    /**
     * コンストラクタ.
     * @param isAnalysisAgreed 利用目的情報の同意可否
     * @param privacyPolicyVersion プライバシーポリシーのバージョン
     */
    public AbpInformation(boolean isAnalysisAgreed, int privacyPolicyVersion) {
        mIsAnalysisAgreed = isAnalysisAgreed;
        mPrivacyPolicyVersion = privacyPolicyVersion;
    }

    /**
     * 利用目的情報の同意可否
     * @return 利用目的情報の同意可否
     */
    public boolean getIsAnalysisAgreed(){
        return mIsAnalysisAgreed;
    }

    /**
     * プライバシーポリシーのバージョン
     * @return プライバシーポリシーのバージョン
     */
    public int getPrivacyPolicyVersion(){
        return mPrivacyPolicyVersion;
    }
}
