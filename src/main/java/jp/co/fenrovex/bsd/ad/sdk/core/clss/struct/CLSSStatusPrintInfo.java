package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * StatusResponse (印刷サービス) の構造体.
 */
public class CLSSStatusPrintInfo extends CLSSStatusInfo {
    /** ジョブID. */
    public String jobID;
    /** ジョブの処理結果. */
    public int result;
    /** 印刷完了面数. */
    public int complete_impression;
    /** サポートコード. */
    public String support_codeID;
    /** エラーコード. */
    public String[] errorCode;
    /** エラーの重要度 (errorCode と同じ並び). */
    public int[] severity;
    /** 給紙部の番号. */
    public int[] bininfo_number;
    /** 給紙部の用紙種類. */
    public int[] bininfo_papertypeID;
    /** 給紙部の用紙サイズ. */
    public int[] bininfo_papersizeID;
    /** 給紙部の現在の用紙幅. */
    public int[] bininfo_current_papersize_width;
    /** 用紙確認. */
    public int[] confirm_media;
    /** GCI. */
    public int gciA;
    public int gciB;
    public int gciC;
    public int gciD;
    public int gciE;

    public CLSSStatusPrintInfo() {
        super();
    }

    /**
     * 構造体メンバーの初期化を行う.
     */
    @Override
    public void init() {
        super.init();
        jobID = null;
        result = 65535;
        complete_impression = 65535;
        support_codeID = null;
        errorCode = null;
        severity = null;
        bininfo_number = null;
        bininfo_papertypeID = null;
        bininfo_papersizeID = null;
        bininfo_current_papersize_width = null;
        confirm_media = null;
        gciA = 65535;
        gciB = 65535;
        gciC = 65535;
        gciD = 65535;
        gciE = 65535;
    }
}
