/*
 * Keeps the three reverse-order print codes in two forms: as strings ("0" unknown, "1" not
 * supported, "2" supported) and as native integers 0, 1 and 2. Two lists are used to check that a
 * value in either form is valid. toInt and toValue translate between the forms and send anything
 * unrecognised to unknown, so converting any string ends in one of the three codes. getContents
 * and getIntContents return fresh copies, so callers cannot change the static lists.
 */
package jp.co.fenrovex.android.cnml.device.type;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * 逆順印刷対応種別.<br>
 */
@SuppressWarnings("unused")
public class CNMLDeviceReverseOrderSupportType
{
	/** 未対応判定不可(旧形式用).<br> */
	private static final int INT_UNKNOWN = 0;
	/** 未対応(旧形式用).<br> */
	private static final int INT_NOT_SUPPORTED = 1;
	/** 対応(旧形式用).<br> */
	private static final int INT_SUPPORTED = 2;
	
	/** 未対応判定不可(現行形式用).<br> */
	private static final int INT_C_UNKNOWN = 0;
	/** 未対応(現行形式用).<br> */
	private static final int INT_C_NOT_SUPPORTED = INT_NOT_SUPPORTED;
	/** 対応(現行形式用).<br> */
	private static final int INT_C_SUPPORTED = INT_SUPPORTED;

	/** 未対応判定不可(旧形式用). */
	@NonNull public static final String UNKNOWN;
	/** 未対応(旧形式用). */
	@NonNull public static final String NOT_SUPPORTED;
	/** 対応(旧形式用). */
	@NonNull public static final String SUPPORTED;

	/**
	 * Backs fineValue and getContents; it is filled only in the static block, and this class hands
	 * out copies of it, never the list itself.
	 */
	@NonNull
	private static final ArrayList<String> CONTENTS;
	
	/**
	 * The integer counterpart, holding 0, 1 and 2 in that order; it backs fineIntValue and
	 * getIntContents.
	 */
	@NonNull
	private static final ArrayList<Integer> C_HIGH_CONTENTS;

	private CNMLDeviceReverseOrderSupportType()
	{
	}

	static
	{
		UNKNOWN = "0";
		NOT_SUPPORTED = "1";
		SUPPORTED = "2";

		CONTENTS = new ArrayList<>();
		CONTENTS.add(UNKNOWN);
		CONTENTS.add(NOT_SUPPORTED);
		CONTENTS.add(SUPPORTED);
		
		C_HIGH_CONTENTS = new ArrayList<>();
		C_HIGH_CONTENTS.add(INT_C_UNKNOWN);
		C_HIGH_CONTENTS.add(INT_C_NOT_SUPPORTED);
		C_HIGH_CONTENTS.add(INT_C_SUPPORTED);
	}

	/**
	 * 現行形式の値が妥当であるか否かを判定する.
	 * 
	 * @param value 値.
	 * @return true妥当、false不当.
	 */
	public static boolean fineIntValue(final int value)
	{
		// The argument is boxed, and contains compares by equals, so 2 passes while 3 or -1 fail.
		return C_HIGH_CONTENTS.contains(value);
	}
	
	/**
	 * 値が妥当であるか否かを判定する.
	 *
	 * @param value 値.
	 * @return true妥当、false不当.
	 */
	public static boolean fineValue(@Nullable final String value)
	{
		// A null argument simply gives false, because the list holds no null element.
		return CONTENTS.contains(value);
	}

	/**
	 * 妥当である値のリストを返す.<br>
	 * 戻り値はコンテンツのコピーとなり、利用者の自由となる。<br>
	 * 不要になった場合は利用者自身で破棄する必要がある.<br>
	 *
	 * @return 値のリスト.
	 */
	@NonNull
	public static List<String> getContents()
	{
		return new ArrayList<>(CONTENTS);
	}
	
	/**
	 * 既存形式の値を返す.
	 * 
	 * @return 既存形式の値.
	 */
	@NonNull
	public static String getDefault()
	{
		return UNKNOWN;
	}
	
	/**
	 * 妥当である値のリストを返す.<br>
	 * 戻り値はコンテンツのコピーとなり、利用者の自由となる。<br>
	 * 不要になった場合は利用者自身で破棄する必要がある.<br>
	 *
	 * @return 値のリスト.
	 */
	@NonNull
	public static List<Integer> getIntContents()
	{
		return new ArrayList<>(C_HIGH_CONTENTS);
	}
	
	/**
	 * 文字列形式の値を現行プリンター内部表現の値（int）に変換する.
	 * 
	 * @param value 文字列形式の値.
	 * @return 現行プリンター内部表現の値（int）.
	 */
	public static int toInt(@Nullable final String value)
	{
		final int ret;
		// Example: "2" gives 2, while null, "" or "7" give 0, because equals called on the
		// constant never throws for a null argument.
		if (NOT_SUPPORTED.equals(value) == true)
		{
			ret = INT_C_NOT_SUPPORTED;
		}
		else if (SUPPORTED.equals(value) == true)
		{
			ret = INT_C_SUPPORTED;
		}
		else
		{
			ret = INT_C_UNKNOWN;
		}
		return ret;
	}
	
	/**
	 * 現行プリンター内部表現の値（int）を文字列形式の値に変換する.
	 * 
	 * @param value 現行プリンター内部表現の値（int）.
	 * @return 文字列形式の値.
	 */
	public static String toValue(final int value)
	{
		final String ret;
		// The int constants are compile-time constants, so they can serve as case labels; an input
		// such as 5 falls to the default branch and yields "0".
		switch (value)
		{
			case INT_C_NOT_SUPPORTED:
				ret = NOT_SUPPORTED;
				break;
			case INT_C_SUPPORTED:
				ret = SUPPORTED;
				break;
			default:
				ret = UNKNOWN;
				break;
		}
		return ret;
	}
}
