package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * CancelJob コマンドのパラメータ.
 */
public class CLSSCancelJobParam extends CLSSJobCommandParam {
}
