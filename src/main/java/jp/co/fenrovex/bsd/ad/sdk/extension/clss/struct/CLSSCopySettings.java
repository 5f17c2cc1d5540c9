/*
 * Keeps a fixed table of eleven copy-option slots, each an array of elements holding a value and
 * status bits: 1 marks a conflict, 2 marks support and 4 marks selection. Selection methods
 * rewrite bit 4, and conflict checks read bits 4 and 1 together. A static ResourceFactory shared
 * by every instance maps element values to localized labels. setResourceFactory must be called
 * before any getSupported*Strings method, or the null factory throws NullPointerException.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct;

import android.content.Context;

import java.util.ArrayList;

/**
 * コピーの初期状態のオプション情報を管理するクラスです。
 *
 */
public class CLSSCopySettings {

	/**
	 * リソースファクトリのインターフェース.
	 * 
	 *
	 */
	public static interface ResourceFactory {
		/**
		 * getSupportedStrings pairs the two arrays by position: the index of a value in the ID
		 * table selects the label in the string array.
		 */
		int[] getClssIdArray(int arg_elementIndex);
		String[] getLocalizedStringArray(int arg_objectID);
	}
	
	/** リソースファクトリ. */
	private static ResourceFactory sFactory;
	
	/** CLSSコピーのエレメント. */
	private CLSSCopyElement[][] mElements;
	/** エレメント数. */
	private int[] mNumElements;

	/** 最大コピー枚数 21 ページ. */
	private static final int MAX_COPIES_21 = 21;
	/** 最大コピー枚数 99 ページ. */
	private static final int MAX_COPIES_99 = 99;
	/** 最大コピー枚数 20 ページ. */
	private static final int MAX_COPIES_20 = 20;

	/**
	 * コンストラクタ.
	 * 
	 * @param arg_value CLSSコピーのエレメント.
	 */
	public CLSSCopySettings(CLSSCopyElement[][] arg_value){
		set(arg_value);
	}
	
	/**
	 * CLSS IDに対応するインデックスを取得します.
	 * 
	 * @param arg_nClssID CLSS ID
	 * @param arg_clssIdArray CLSS IDテーブル
	 */
	private int getIndexFromClss(int arg_nClssID,int [] arg_clssIdArray ){
    	// Linear scan that returns the first matching position.
    	for(int i=0;i<arg_clssIdArray.length;i++) {
    		if(arg_clssIdArray[i]==arg_nClssID) {
    			return i;
    		}
    	}
    	
    	// An unmatched value throws instead of returning a sentinel, so one unknown element aborts
    	// the whole label list.
    	throw new RuntimeException("The value " + arg_nClssID + " cannot be found");
	}
	
	/**
	 * サポートしているエレメントの文字列情報を取得します.
	 * 
	 * @param arg_nObjectID
	 * @param arg_localeStringArray
	 * @param arg_clssIdArray 
	 */
	private String[] getSupportedStrings(int arg_nObjectID, String[] arg_localeStringArray,int[] arg_clssIdArray){
		// A missing slot yields a one-element array holding an empty string, not an empty array.
		if (mElements == null || arg_nObjectID >= mElements.length || mElements[arg_nObjectID] == null) {
			return new String[]{""};
		}

		ArrayList<String> strings = new ArrayList<String>();
		// Labels follow element order, not table order. For example, elements {3,1} with IDs
		// {1,2,3} and labels {a,b,c} give {c,a}. An index beyond the label array is skipped.
		for (int j = 0; j < mElements[arg_nObjectID].length; j++){
			int index = getIndexFromClss(mElements[arg_nObjectID][j].value, arg_clssIdArray);
			if (index >= 0 && index < arg_localeStringArray.length) {
				strings.add(arg_localeStringArray[index]);
			}
		}
		return strings.toArray(new String[strings.size()]);
	}

	/**
	 * CLSSコピーリソースファクトリの確立.
	 * 
	 * @param arg_clssCopyResourceFactory CLSSコピーリソースファクトリ
	 */
	public static void setResourceFactory(ResourceFactory arg_clssCopyResourceFactory) {
		sFactory = arg_clssCopyResourceFactory;
	}

	/**
	 * エレメントの選択を解除します.
	 * 
	 * @param arg_nObjectID	オブジェクトID
	 */
	public void deselectAll(int arg_nObjectID) {
		if (mElements == null || arg_nObjectID >= mElements.length || mElements[arg_nObjectID] == null) {
			return;
		}

		// Clears only bit 4 on each element and leaves the support and conflict bits as they were.
		for (int i=0; i<mElements[arg_nObjectID].length; i++) {
			// clear the "selected" bit
			mElements[arg_nObjectID][i].status &= ~4;
		}
	}

	/**
	 * エレメントを取得します.
	 * 
	 * @param arg_nObjectID	オブジェクトID
	 * @param arg_nPosition	ポジション
	 */
	public CLSSCopyElement getElement(int arg_nObjectID, int arg_nPosition) {
		// Returns the stored element itself, so changes made through it alter these settings.
		if (mElements == null || arg_nObjectID >= mElements.length || mElements[arg_nObjectID] == null || arg_nPosition >= mElements[arg_nObjectID].length) {
			return null;
		}

		return mElements[arg_nObjectID][arg_nPosition];
	}

	/**
	 * エレメント数を返します.
	 * 
	 * @param arg_nObjectID	オブジェクトID
	 */
	public int getElementNum(int arg_nObjectID) {
		// The count is recorded by set; an unknown slot reports 0.
		return mNumElements != null && arg_nObjectID < mNumElements.length ? mNumElements[arg_nObjectID] : 0;
	}

	/**
	 * コピーの最高枚数を取得します.
	 * 
	 */
	public int getMaxCopies() {
		// The selected value of slot 0 maps 1 to 99, 2 to 21 and 3 to 20. Having no selection
		// returns -1, which throws like any other value.
		switch (getSelectedValue(0)) {
			case 1:
				return MAX_COPIES_99;
			case 2:
				return MAX_COPIES_21;
			case 3:
				return MAX_COPIES_20;
			default:
				throw new IllegalArgumentException("Invalid copies");
		}
	}

	/**
	 * 選択されているアイテムの値を取得します.
	 * 
	 * @param arg_nObjectID	オブジェクトID
	 */
	public int getSelectedValue(int arg_nObjectID) {
		if (mElements == null || arg_nObjectID >= mElements.length || mElements[arg_nObjectID] == null) {
			return -1;
		}

		// The first element with bit 4 set wins, so after duplicate selections only the earliest
		// value is reported.
		for (int i=0; i<mElements[arg_nObjectID].length; i++){
			if ((mElements[arg_nObjectID][i].status & 4) != 0) {
				return mElements[arg_nObjectID][i].value;
			}
		}
		
		return -1;
	}

	/**
	 * サポートしている各濃度ステップの文字列情報を取得します.
	 * 
	 * @param arg_context	コンテキスト
	 */
	public String[] getSupportedDensityStrings(Context arg_context) {
		// Slot numbers used by these getters: density 6, fixed magnification 4, magnification 3,
		// paper size 1, paper type 2, quality 8.
		return getSupportedStrings(6, sFactory.getLocalizedStringArray(6),
				sFactory.getClssIdArray(6));
	}

	/**
	 * サポートしている各固定変倍アイテムの文字列情報を取得します.
	 * 
	 * @param arg_context	コンテキスト
	 */
	public String[] getSupportedFixedMagnificationStrings(Context arg_context) {
		return getSupportedStrings(4,
				sFactory.getLocalizedStringArray(4),
				sFactory.getClssIdArray(4));
	}

	/**
	 * サポートしている各変倍アイテムの文字列情報を取得します.
	 * 
	 * @param arg_context	コンテキスト
	 */
	public String[] getSupportedMagnificationStrings(Context arg_context) {
		return getSupportedStrings(3,
				sFactory.getLocalizedStringArray(3),
				sFactory.getClssIdArray(3));
	}

	/**
	 * サポートしている各用紙サイズの文字列情報を取得します.
	 * 
	 * @param arg_context	コンテキスト
	 */
	public String[] getSupportedPaperSizeStrings(Context arg_context) {
		return getSupportedStrings(1, 
				sFactory.getLocalizedStringArray(1),
				sFactory.getClssIdArray(1));
	}

	/**
	 * サポートしている各用紙種別の文字列情報を取得します.
	 * 
	 * @param arg_context	コンテキスト
	 */
	public String[] getSupportedPaperTypeStrings(Context arg_context) {
		return getSupportedStrings(2,
				sFactory.getLocalizedStringArray(2),
				sFactory.getClssIdArray(2));
	}

	/**
	 * サポートしている各用紙品質の文字列情報を取得します.
	 * 
	 * @param arg_context	コンテキスト
	 */
	public String[] getSupportedQualityStrings(Context arg_context) {
		return getSupportedStrings(8,
				sFactory.getLocalizedStringArray(8),
				sFactory.getClssIdArray(8));
	}

	/**
	 * 競合をチェックします.
	 */
	public boolean hasAnyConflict() {
		// A null table, which a failed set leaves behind, throws here instead of reporting no
		// conflict.
		if (mElements == null)
			throw new RuntimeException("mElements cannot be null");
		// Any selected and conflicted element in any slot makes the result true; null slots are
		// skipped.
		for (short i=0; i<mElements.length; i++) {
			if (mElements[i] == null)
				continue;
			for (int j=0; j<mElements[i].length; j++) {
				if (isConflicted(mElements[i][j]))
					return true;
			}
		}
		return false;
	}

	/**
	 * 競合があるかどうか確認します.
	 */
	public boolean hasConflict(int objectID) {
		if (mElements == null)
			throw new RuntimeException("mElements cannot be null");

		// This method also rejects negative IDs, returning false.
		if (objectID < 0 || objectID >= mElements.length || mElements[objectID] == null)
			return false;

		for (int j=0; j<mElements[objectID].length; j++) {
			if (isConflicted(mElements[objectID][j]))
				return true;
		}
		return false;
	}

	/**
	 * 指定のエレメントがコンフリクトしているかどうか判定します.
	 * 
	 * @param element The element to be checked
	 */
	public boolean isConflicted(CLSSCopyElement element) {
		// A null element counts as not conflicted.
		if (element == null) {
			return false;
		}
		// selected bit (4) and conflict bit (1) both set
		return ((element.status & 4) != 0)
				&& ((element.status & 1) != 0);
	}

	/**
	 * サポートされているアイテムかどうか取得します.
	 * 
	 * @param objectID オブジェクトID
	 * @param index インデックス
	 */
	public boolean isSupported(int objectID, int index) {
		// Invalid slot or index throws rather than returning false.
		if (mElements == null || objectID >= mElements.length 
				|| mElements[objectID] == null
				|| index < 0 || index >= mElements[objectID].length) {

			throw new RuntimeException("Invalid objectID and/or index");
		}

		// supported bit
		return (mElements[objectID][index].status & 2) != 0;
	}

	/**
	 * 指定の位置にあるエレメントを選択します.
	 * 
	 * @param objectID オブジェクトID
	 * @param position 位置
	 */
	public int selectByIndex(int objectID, int position) {
		if (mElements == null || objectID >= mElements.length || mElements[objectID] == null) {
			return -1;
		}
		
		int selectedValue = -1;
		// Every element is rewritten. A position out of range therefore deselects all and returns
		// -1; for example, position 5 in a three-element slot returns -1.
		for (int i=0; i<mElements[objectID].length; i++) {
			if (i == position) {
				mElements[objectID][i].status |= 4;
				selectedValue = mElements[objectID][i].value;
			} else {
				mElements[objectID][i].status &= ~4;
			}
		}
		return selectedValue;
	}

	/**
	 * 指定の設定値でエレメントを選択します.
	 * 
	 * @param objectID オブジェクトID
	 * @param value 値
	 */
	public int selectByValue(int objectID, int value) {
		if (mElements == null || objectID >= mElements.length || mElements[objectID] == null) {
			return -1;
		}
		int position = -1;
		// Every element with an equal value is selected, and the last matching position is
		// returned. If nothing matches, every selection is cleared and -1 is returned.
		for (int i=0; i<mElements[objectID].length; i++) {
			if (mElements[objectID][i].value == value) {
				mElements[objectID][i].status |= 4;
				position = i;
			} else {
				mElements[objectID][i].status &= ~4;
			}
		}
		return position;
	}

	/**
	 * CLSSコピーのエレメントの設定を行います.
	 * 
	 * @param elements CLSSコピーのエレメント
	 */
	public void set(CLSSCopyElement[][] elements) {
		// The copy is always sized to eleven slots. An input shorter than eleven throws
		// ArrayIndexOutOfBoundsException, which nulls both arrays; extra input slots are ignored.
		try {
			mElements = new CLSSCopyElement[11][];
			mNumElements = new int[11];

			for (int i = 0; i < 11; i++) {
				if (elements[i] != null) {
					mElements[i] = new CLSSCopyElement[elements[i].length];
					mNumElements[i] = elements[i].length;
					for (int j = 0; j < elements[i].length; j++) {
						// Each element is copied, so later changes to the caller's arrays do not
						// reach these settings.
						mElements[i][j] = new CLSSCopyElement(elements[i][j].value, elements[i][j].status);
					}
				} else {
					mElements[i] = null;
					mNumElements[i] = 0;
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			mElements = null;
			mNumElements = null;
			e.toString();
		}
	}

	/**
	 * 指定のエレメントの設定を行います.
	 * 
	 * @param objectID オブジェクトID
	 * @param position 位置
	 * @param element 設定するエレメント
	 */
	public void setElement(int objectID, int position, CLSSCopyElement element) {
		// Copies value and status into the existing element, keeping its reference; a null element
		// argument throws NullPointerException.
		if (mElements == null || objectID >= mElements.length 
				|| mElements[objectID] == null
				|| position >= mElements[objectID].length 
				|| mElements[objectID][position] == null) {
			return;
		}

		mElements[objectID][position].value = element.value;
		mElements[objectID][position].status = element.status;
	}

	/**
	 * 該当のオブジェクトをサポートするかどうかの確認を行います.
	 * 
	 * @param objectID オブジェクトID
	 */
	public boolean supports(int objectID) {
		// True for any non-null slot, even one whose array is empty.
		return mElements != null && objectID < mElements.length && mElements[objectID] != null;
	}

	/**
	 * 固定変倍を使用しているかどうかを取得します.
	 * 
	 */
	public boolean useFixMagnification() {
		// In slot 3, value 2 means fixed magnification and value 1 means manual.
		return getSelectedValue(3) == 2;
	}

	/**
	 * 手動濃度を使用しているかどうかを取得します.
	 * 
	 */
	public boolean useManualDensity() {
		// In slot 6, value 1 means manual density.
		return getSelectedValue(6) == 1;
	}

	/**
	 * 手動変倍を使用しているかどうかを取得します.
	 * 
	 */
	public boolean useManualMagnification() {
		return getSelectedValue(3) == 1;
	}

	
}
