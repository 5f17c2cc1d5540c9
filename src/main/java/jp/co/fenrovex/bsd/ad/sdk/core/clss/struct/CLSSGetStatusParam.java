package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * GetStatus コマンドのパラメータ.
 */
public class CLSSGetStatusParam extends CLSSJobCommandParam {
}
