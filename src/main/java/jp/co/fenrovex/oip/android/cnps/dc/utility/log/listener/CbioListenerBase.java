package jp.co.fenrovex.oip.android.cnps.dc.utility.log.listener;

/**
 * 　リスナーの基底クラス　/
 */
public abstract interface CbioListenerBase {

}
