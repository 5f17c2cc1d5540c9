/*
 * Static helpers for ALM logging: they read the consent and auto-send flags from the "alm"
 * SharedPreferences, turn printer names and numeric print and scan setting codes into AlmValue
 * entries, and read stored history values through AlmPrefs. sendAlmInfo saves a log entry with the
 * device model and the registered printers, then starts AlmUtil$SendLogService, which does the
 * actual sending. The model name is filtered once in the static initializer and shared by every
 * later call. Several methods build a new AlmPrefs on AppUtils.appContext, so that context must be
 * set before they are called.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Locale;

import alm.AlmPrefs;
import printer.Printer;
import printer.PrinterRegistry;

/**
 * AlmUtilクラス
 * </p>
 * ALM関連で必要な機能をまとめたクラス.<br>
 */
public class AlmUtil {

	/** 機種名情報 */
	private static String modelName;

	// 機種名情報の取得
	static {
		// Keeps only '.', ASCII digits and ASCII letters from the device model, so for example
		// "SM-G991B (x)" becomes "SMG991Bx"; spaces, hyphens and brackets are dropped.
		if (null != Build.MODEL) {
			StringBuilder model = new StringBuilder();
			for (int i = 0; i < Build.MODEL.length(); i++) {
				char c = Build.MODEL.charAt(i);
				if (c == '.' || ('0' <= c && c <= '9') || ('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z')) {
					model.append(c);
				}
			}
			modelName = model.toString();
		} else {
			modelName = ""; // MODEL が null の場合は空文字列をセットする
		}
	}

	/**
	 * LOG利用承諾の状態を取得する.
	 *
	 * @param context コンテキスト.
	 * @return LOG利用承諾の状態
	 */
	public static int getAcceptedCount(Context context) {
		// Yields 0 when the context is null or the key has never been stored; sendAlmInfo treats
		// only the exact value 1 as consent.
		int accepted = 0;
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences("alm", Context.MODE_PRIVATE);
			accepted = pref.getInt("alm.accepted", 0);
		}
		return accepted;
	}

	/**
	 * プリンタの短縮名を取得する.<br>
	 * プリンタ名の先頭部分に「Canon」という文字列があれば除去する。末尾部分に「series」という文字列があれば除去する。<br>
	 * 大文字/小文字を区別しないように、toLowerCase()メソッドを使って小文字化してから比較する。substring()メソッドでは元の大文字/小文字はそのままとなる。<br>
	 *
	 * @param printer 使用するPrinterオブジェクトを指定
	 * @return プリンタ短縮名文字列。printerまたはその名前がnullの場合は「None」を返す。
	 */
	public static String getPrinterShortName(Printer printer) {
		String sName;
		// A null printer and a printer with a null name both give the literal "None", the same
		// marker getNewPrinterSuffix uses.
		if (printer == null || printer.getName() == null) {
			sName = "None";
		} else {
			// Worked example: " Canon TS8000 series " trims to "Canon TS8000 series", loses the
			// prefix to become " TS8000 series", loses the suffix to become " TS8000 ", and the
			// final trim gives "TS8000". Each strip is applied at most once, and a name that is
			// just "Canon" ends up as an empty string.
			sName = printer.getName().trim();
			if (sName.toLowerCase(Locale.ENGLISH).startsWith("canon")) {
				sName = sName.substring("canon".length());
			}
			if (sName.toLowerCase(Locale.ENGLISH).endsWith("series")) {
				sName = sName.substring(0, sName.length() - "series".length());
			}
			sName = sName.trim();
		}
		return sName;
	}

	/**
	 * 印刷用紙の種類の値をユーザが認識できる値に変換する.<br>
	 *
	 * @param type 印刷用紙の種類の値
	 * @return ユーザが認識できる値
	 */
	public static AlmValue getMediaType(int type) {
		// Codes 1 to 16 are mapped; any other code, including 0 and negatives, leaves INVALID.
		AlmValue media = AlmValue.INVALID;
		switch (type) {
		case 1:
			media = AlmValue.MediaPL;
			break;
		case 2:
			media = AlmValue.MediaGLGold;
			break;
		case 3:
			media = AlmValue.MediaPR2;
			break;
		case 4:
			media = AlmValue.MediaPTN;
			break;
		case 5:
			media = AlmValue.MediaPT;
			break;
		case 6:
			media = AlmValue.MediaPP;
			break;
		case 7:
			media = AlmValue.MediaSP;
			break;
		case 8:
			media = AlmValue.MediaRaster;
			break;
		case 9:
			media = AlmValue.MediaSG;
			break;
		case 10:
			media = AlmValue.MediaGL;
			break;
		case 11:
			media = AlmValue.MediaMP;
			break;
		case 12:
			media = AlmValue.MediaPhoto;
			break;
		case 13:
			media = AlmValue.MediaIJHagaki;
			break;
		case 14:
			media = AlmValue.MediaHagaki;
			break;
		case 15:
			media = AlmValue.MediaHG;
			break;
		case 16:
			media = AlmValue.MediaSW;
			break;
		default:
			break;
		}
		return media;
	}

	/**
	 * ALMの送信.
	 *
	 * @param activity アクティビティ.
	 */
	public static void sendAlmInfo(Activity activity) {
		// Only an accepted count of exactly 1 logs and sends; 0 or any other value does nothing at
		// all.
		if (AlmUtil.getAcceptedCount(activity) == 1) {
			// ログ送信要求の追加
			AlmLogBuilder builder = new AlmLogBuilder(activity);
			// The entry is saved before the service starts, and the service receives no data in
			// its intent, so it has to rely on what was stored here.
			builder.put(AlmValue.Model, modelName).put(AlmValue.RegPrinters, (new PrinterRegistry(activity)).getRegisteredPrinters()).save();

			// ALMデータ送信のサービス起動
			Intent intent = new Intent(activity, AlmUtil$SendLogService.class);
			// The intent has no extras; the service reads everything it sends through AlmPrefs.
			activity.startService(intent);
		}
	}

	/**
	 * 送信する履歴データが存在するかを取得する.<br>
	 * PrintTimes, ScanTimesのいずれかが存在し、かつALMデータが利用可能であればtrue、それ以外はfalseを返す.
	 *
	 * @return 印刷・スキャンの履歴があればtrue、無ければfalseを返す
	 */
	public static boolean hasUsageHistory() {
		AlmPrefs almPrefs = new AlmPrefs(AppUtils.appContext);
		String printTimes = almPrefs.getValue(AlmValue.PrintTimes.toString());
		String scanTimes = almPrefs.getValue(AlmValue.ScanTimes.toString());
		// The non-short-circuit & means isAvailable() is always called, even when both values are
		// null; the result is true only if at least one of the two values exists and the data is
		// available.
		return (printTimes != null || scanTimes != null) & almPrefs.isAvailable();
	}

	/**
	 * プリンタ選択リストにおける選択可能なプリンタ台数の最大数を取得する.<br>
	 *
	 * @return 選択可能台数。取得できない場合は0を返す
	 */
	public static int getMaxSelectablePrinters() {
		AlmPrefs almPrefs = new AlmPrefs(AppUtils.appContext);
		// A missing value gives 0 without any logging.
		String maxPrinters = almPrefs.getValue(AlmValue.PSelectMaxPrinters.toString());
		if (maxPrinters != null) {
			try {
				// For example "5" gives 5, while " 5" or "abc" throws NumberFormatException, which
				// is logged before 0 is returned. Negative numbers are passed through unchanged.
				return Integer.parseInt(maxPrinters);
			} catch (Exception e) {
				AppLog.log(e.toString());

			}
		}
		return 0;
	}

	/**
	 * 新しいプリンタを登録した際に使用するプリンタ名（サフィックス）を取得する.<br>
	 * 登録履歴が存在しなければプリンタ短縮名を返す。<br>
	 * RegPrinterHistoryの履歴を調査して、登録された経験があるプリンタの場合は「None」を、無い場合は先頭に「.」を付けたプリンタ短縮名を返す。<br>
	 *
	 * @param printer 使用するプリンタ
	 * @return 印刷対象として使用できるプリンタサフィックス情報の文字列。printerがnullの場合は「None」を返す。
	 */
	public static String getNewPrinterSuffix(Printer printer) {
		String regPrinter;
		if (printer == null) {
			// A null printer yields "None" without reading the history.
			regPrinter = "None";
		} else {
			// 登録履歴に存在しないプリンタかを調べる
			regPrinter = AlmUtil.getPrinterShortName(printer);
			AlmPrefs almPrefs = new AlmPrefs(AppUtils.appContext);
			// When no history is stored at all, the bare short name is returned with no leading
			// ".".
			String printerList = almPrefs.getValue(AlmValue.RegPrinterHistory.toString());
			if (printerList != null) {
				// Entries in the history are separated by ".", so the short name is matched as a
				// whole entry; "TS80" does not match "TS8000".
				if (("." + printerList + ".").contains("." + regPrinter + ".")) {
					// Example: with the history "TS8000.MG3600", the short name "MG3600" gives
					// "None", while "TS6300" gives ".TS6300".
					regPrinter = "None";
				} else {
					regPrinter = "." + regPrinter;
				}
			}
		}
		return regPrinter;
	}

	/**
	 * 用紙サイズの値をユーザが認識できる値に変換する.<br>
	 *
	 * @param idSize 用紙サイズの値
	 * @return ユーザが認識できる値
	 */
	public static AlmValue getPaperSize(int idSize) {
		// Codes 1 to 16, 18 and 19 are mapped; 17 and any code outside that range leave INVALID.
		AlmValue size = AlmValue.INVALID;
		switch (idSize) {
		case 1:
			size = AlmValue.SizeLtr;
			break;
		case 2:
			size = AlmValue.SizeRegal;
			break;
		case 3:
			size = AlmValue.SizeA5;
			break;
		case 4:
			size = AlmValue.SizeA4;
			break;
		case 5:
			size = AlmValue.SizeA3;
			break;
		case 6:
			size = AlmValue.SizeA3p;
			break;
		case 7:
			size = AlmValue.SizeB5;
			break;
		case 8:
			size = AlmValue.SizeB4;
			break;
		case 9:
			size = AlmValue.SizeKG;
			break;
		case 10:
			size = AlmValue.Size5x7;
			break;
		case 11:
			size = AlmValue.Size8x10;
			break;
		case 12:
			size = AlmValue.Size10x12;
			break;
		case 13:
			size = AlmValue.Size14x17;
			break;
		case 14:
			size = AlmValue.SizeL;
			break;
		case 15:
			size = AlmValue.Size2L;
			break;
		case 16:
			size = AlmValue.SizeHagaki;
			break;
		case 18:
			size = AlmValue.SizeNC;
			break;
		case 19:
			size = AlmValue.SizeW;
			break;
		default:
			break;
		}
		return size;
	}

	/**
	 * ログ自動送信設定状態を取得する.<br>
	 *
	 * @param context コンテキスト
	 * @return ログ自動送信を有効にするならtrue.
	 */
	public static boolean isAutoSending(Context context) {
		// Defaults to false when the context is null or the flag has never been stored.
		boolean autoSending = false;
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences("alm", Context.MODE_PRIVATE);
			autoSending = pref.getBoolean("alm.autosending", false);
		}
		return autoSending;
	}

	/**
	 * スキャンサイズの値をユーザが認識できる値に変換する.<br>
	 *
	 * @param idSize スキャンサイズの値
	 * @return ユーザが認識できる値
	 */
	public static AlmValue getScanSize(int idSize) {
		// Unlike the print mappings, scan sizes start at 0, so 0 to 12 are mapped and any other
		// code leaves INVALID.
		AlmValue size = AlmValue.INVALID;
		switch (idSize) {
		case 0:
			size = AlmValue.ScanSizeCard;
			break;
		case 1:
			size = AlmValue.ScanSizeLLand;
			break;
		case 2:
			size = AlmValue.ScanSizeLPort;
			break;
		case 3:
			size = AlmValue.ScanSizeKGLand;
			break;
		case 4:
			size = AlmValue.ScanSizeKGPort;
			break;
		case 5:
			size = AlmValue.ScanSizeHLand;
			break;
		case 6:
			size = AlmValue.ScanSizeHPort;
			break;
		case 7:
			size = AlmValue.ScanSize2LLand;
			break;
		case 8:
			size = AlmValue.ScanSize2LPort;
			break;
		case 9:
			size = AlmValue.ScanSizeA5;
			break;
		case 10:
			size = AlmValue.ScanSizeB5;
			break;
		case 11:
			size = AlmValue.ScanSizeA4;
			break;
		case 12:
			size = AlmValue.ScanSizeLetter;
			break;
		default:
			break;
		}
		return size;
	}

	/**
	 * スキャンの用紙サイズの値をユーザが認識できる値に変換する.<br>
	 *
	 * @param size 用紙サイズ
	 * @return ユーザが認識できる値
	 */
	public static AlmValue getScanPaperSize(int size) {
		// Only 0 and 1 are mapped; every other value stays INVALID.
		AlmValue paper = AlmValue.INVALID;
		switch (size) {
		case 0:
			paper = AlmValue.ScanSizeA4;
			break;
		case 1:
			paper = AlmValue.ScanSizeLetter;
			break;
		default:
			break;
		}
		return paper;
	}

	/**
	 * スキャンタイプの値をユーザが認識できる値に変換する.<br>
	 *
	 * @param type スキャンタイプ
	 * @return ユーザが認識できる値
	 */
	public static AlmValue getScanType(int type) {
		// Only 0 and 1 are mapped; every other value stays INVALID.
		AlmValue scanType = AlmValue.INVALID;
		switch (type) {
		case 0:
			scanType = AlmValue.ScanDocument;
			break;
		case 1:
			scanType = AlmValue.ScanPhoto;
			break;
		default:
			break;
		}
		return scanType;
	}

	/**
	 * カラーモードの値をユーザが認識できる値に変換する.<br>
	 *
	 * @param type カラーモード
	 * @return ユーザが認識できる値
	 */
	public static AlmValue getScanColorMode(int type) {
		// Only 0 and 1 are mapped; every other value stays INVALID.
		AlmValue colorMode = AlmValue.INVALID;
		switch (type) {
		case 0:
			colorMode = AlmValue.ScanColor;
			break;
		case 1:
			colorMode = AlmValue.ScanMono;
			break;
		default:
			break;
		}
		return colorMode;
	}

	/**
	 * ファイル形式の値をユーザが認識できる値に変換する.<br>
	 *
	 * @param type ファイル形式
	 * @return ユーザが認識できる値
	 */
	public static AlmValue getScanFileFormat(int type) {
		// Only 0 and 1 are mapped; every other value stays INVALID.
		AlmValue colorFormat = AlmValue.INVALID;
		switch (type) {
		case 0:
			colorFormat = AlmValue.ScanJPEG;
			break;
		case 1:
			colorFormat = AlmValue.ScanPDF;
			break;
		default:
			break;
		}
		return colorFormat;
	}
}
