package jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct;

/**
 * コピーの競合を管理する構造体です。
 *
 */
public class CLSSCopyInfoConflict {
	//! @{
	/** 主設定のアイテム（競合の原因）. */
	public int     main_item;       // Main item that causes Conflict
	
	/** 従属設定の値（競合の対象）. */
	public int  influence_value;    // influence value for conflict taget
	
	/** 主設定の値（競合の原因）. */
	public int  main_value;         // Conflicting value
	
	/** 従属設定のアイテム（競合の対象）. */
	public int     influence_item;  // Conflict taget name
	//! @}

	/**
	 * コンストラクタ.
	 */
	public CLSSCopyInfoConflict() {
	}

	/**
	 * 構造体メンバーの初期化を行う.
	 * 
	 */
	public void init() {
		// Only init stores 65535. The no-argument constructor does not call it, so a new object
		// holds zeros until init or set runs.
		set (
			65535,
			65535,
			65535,
			65535
		);
	}
	
	/**
	 * 構造体メンバーの設定を行う.
	 * 
	 * @param arg_nMainItem 主設定（競合の原因）
	 * @param arg_nMainValue 主設定の設定値（競合の原因）
	 * @param arg_nInfluenceItem 従属設定（競合の対象）
	 * @param arg_nInfluenceValue 従属設定の設定値（競合の対象）
	 */
	public void set(
		int arg_nMainItem,
		int arg_nMainValue,
		int arg_nInfluenceItem,
		int arg_nInfluenceValue
	) {
		// Arguments come in main item, main value, influence item, influence value order, which
		// differs from the order the fields are declared in.
		main_item = arg_nMainItem;
		main_value = arg_nMainValue;
		influence_item = arg_nInfluenceItem;
		influence_value = arg_nInfluenceValue;
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param arg_nMainItem 主設定（競合の原因）
	 * @param arg_nMainValue 主設定の設定値（競合の原因）
	 * @param arg_nInfluenceItem 従属設定（競合の対象）
	 * @param arg_nInfluenceValue 従属設定の設定値（競合の対象）
	 */
	public CLSSCopyInfoConflict(
		int arg_nMainItem,
		int arg_nMainValue,
		int arg_nInfluenceItem,
		int arg_nInfluenceValue
	) {
		set(arg_nMainItem,arg_nMainValue,arg_nInfluenceItem,arg_nInfluenceValue);
	}
}
