package jp.co.fenrovex.bsd.ad.sdk.extension.command.setup;

/**
 * プリンターNCCレスポンス情報格納クラス
 */
public final class NccResponse {
	/** タイプ */
	public int type;

	/** ステータス */
	public int status;
}
