package jp.co.fenrovex.oip.android.cnps.dc;

/**
 * Deleteスレッド用のResulttype
 */
public class DeleteResultType {

	/**
	 * コンストラクタ
	 */
	private DeleteResultType() {
		
	}	
	
	/**
	 * 処理結果　正常
	 */
	public static final int NO_ERROR = 0;
	/**
	 * 処理結果　対象なし
	 */
	public static final int DELETE_NO_TARGET_ERROR = 1001;
	/**
	 * 処理結果　削除失敗
	 */
	public static final int DELETE_FAILED_ERROR = 1002;
}
