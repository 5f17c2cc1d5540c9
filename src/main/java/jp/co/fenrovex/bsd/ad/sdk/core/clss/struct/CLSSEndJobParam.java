package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * EndJob コマンドのパラメータ.
 */
public class CLSSEndJobParam extends CLSSJobCommandParam {
}
