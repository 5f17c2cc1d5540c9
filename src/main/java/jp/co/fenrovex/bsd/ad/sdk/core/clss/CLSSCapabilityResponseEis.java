/*
 * Holds four capability flags parsed from a response string, each tagged with a PrefKey name. The
 * string constructor fills them by asking the native parser about service ids 1 to 4 in turn. The
 * no-argument constructor leaves all four false.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss;

import prefs.PrefKey;

/**
 * CLSSCapabilityResponseの情報保持<br>
 * （レスポンス情報）
 */
public class CLSSCapabilityResponseEis {

    @PrefKey(key = PREF_CLSSEIS_IKKYU)
    public boolean ikkyu = false;                    /** 一球入魂対応判断情報   true=対応、false=未対応   */

    @PrefKey(key = PREF_CLSSEIS_IIP)
    public boolean iip = false;                      /** IIP対応判断情報  true=対応、false=未対応   */

    @PrefKey(key = PREF_CLSSCEIS_REPLENISHMENT)
    public boolean replenishment = false;    /** インク補充通知対応判断情報 true=対応、false=未対応    */

    @PrefKey(key = PREF_CLSSCEIS_IKKYU_SKY)
    public boolean ikkyuSky = false;                 /** 一球入魂空状態情報 true=対応、false=未対応    */

    /**
     * These are compile-time constants, which lets the PrefKey annotations above use them as key
     * values.
     */
    private final static String PREF_CLSSEIS_IKKYU = "_clsseis_ikkyu";
    private final static String PREF_CLSSEIS_IIP = "_clsseis_iip";
    private final static String PREF_CLSSCEIS_REPLENISHMENT = "_clssceis_replenishment";
    private final static String PREF_CLSSCEIS_IKKYU_SKY = "_clssceis_ikkyu_sky";

    /**
     * コンストラクタ
     */
    public CLSSCapabilityResponseEis() {
        this.init();
    }

    /**
     * 情報を初期化する。
     */
    private void init() {
        // The flags are already false through their initializers, and this resets them explicitly.
        this.ikkyu = false;
        this.iip = false;
        this.replenishment = false;
        this.ikkyuSky = false;
    }

    public native boolean WrapperParseCapabilityResponseEisHasService(String res, int service);

    /**
     * コンストラクタ<br>
     * @param res
     */
    public CLSSCapabilityResponseEis(String res) {
        // The service ids map in order to ikkyu=1, iip=2, replenishment=3 and ikkyuSky=4. No error
        // is caught here, so an UnsatisfiedLinkError from a missing library propagates to the
        // caller.
        this.ikkyu = WrapperParseCapabilityResponseEisHasService(res, 1);
        this.iip = WrapperParseCapabilityResponseEisHasService(res, 2);
        this.replenishment = WrapperParseCapabilityResponseEisHasService(res, 3);
        this.ikkyuSky = WrapperParseCapabilityResponseEisHasService(res, 4);
    }

}
