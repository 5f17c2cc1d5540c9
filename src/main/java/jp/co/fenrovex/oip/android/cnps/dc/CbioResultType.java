/*
 * Defines integer result codes and static helpers that convert, pack and log them. The codes fall
 * into groups: general errors (0-24), HTTP detail codes (30-83), internal exception codes (90-96),
 * main-module codes (100 and 200-907), and class and method codes used as fields of a packed
 * result. getHttpResultCommentCode turns an HTTP status into a detail code. getResultCode keeps
 * the low four digits of a result through getCbioResultCode and adds method, class and category
 * fields at higher decimal positions. resultLog splits an integer into fixed digit columns and
 * passes the pieces as one message to CbioLog.outStaticInfo.
 */
package jp.co.fenrovex.oip.android.cnps.dc;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.apache.http.HttpStatus;

import jp.co.fenrovex.oip.android.cnps.dc.utility.log.CbioLog;

/**
 * Document Convert Service Result Type.
 * 
 */
public class CbioResultType {
	/**
	 * コンストラクタ
	 */
	private CbioResultType() {
		// The constructor is private, so no instances can be created from outside the class. Every
		// other member is static.
		super();
	}

	/*
	 * 汎用結果コード
	 */
	/**
	 * デフォルト
	 */
	public static final int DEFAULT = 0;
	/**
	 * エラーなし
	 */
	public static final int NO_ERROR = 0;
	/**
	 * ストリームエラー
	 */
	public static final int STREAM_ERROR = 1;
	/**
	 * パラメータ型エラー
	 */
	public static final int PARAMETER_TYPE_ERROR = 2;
	/**
	 * パラメータ未定義エラー
	 */
	public static final int PARAMETER_UNDEFINED = 3;
	/**
	 * ライブラリエラー
	 */
	public static final int LIBRARY_ERROR = 4;
	/**
	 * 未初期化エラー
	 */
	public static final int UNINITIALIZED = 5;
	/**
	 * トークン登録失敗
	 */
	public static final int NOT_SET_TOKEN = 6;
	/**
	 * アップロードされていない
	 */
	public static final int NOT_UPLOADED = 7;
	/**
	 * アップロード中エラー
	 */
	public static final int DURING_UPLOAD_ERROR_ERROR = 8;
	/**
	 * ページ数0
	 */
	public static final int PAGE_COUNT_ZERO = 9;
	/**
	 * ページ選択エラー
	 */
	public static final int PAGE_NUMBER_ERROR = 10;
	/**
	 * 未指定ファイルパス
	 */
	public static final int UNSPECIFIED_UPLOAD_FILE_PATH = 11;
	/**
	 * ファイルが存在しない
	 */
	public static final int FILE_NOT_EXISTS = 12;
	/**
	 * ドキュメントタイプエラー
	 */
	public static final int UPLOAD_DOCUMENT_TYPE_ERROR = 13;
	/**
	 * ポストスレッドNULL
	 */
	public static final int POST_THREAD_NULL = 14;
	/**
	 * ポスト数エラー
	 */
	public static final int POST_COUNT_OVER = 15;
	/**
	 * ディスク空き容量不足
	 */
	public static final int DISK_FULL = 16;
	/**
	 * ファイルサイズエラー
	 */
	public static final int FILE_ERROR_SIZE = 17;
	/**
	 * ダウンロード済み
	 */
	public static final int ALREADY_DOWNLOADED = 18;
	/**
	 * 暗号化鍵エラー
	 */
	public static final int ENCRYPTIONKEY_ERROR = 19;
	/**
	 * 暗号化鍵サイズエラー
	 */
	public static final int ENCRYPTIONKEY_SIZE_ERROR = 20;
	/**
	 * URLリスト取得エラー
	 */
	public static final int GET_URL_LIST_ERROR = 21;

	/**
	 * フォルダ選択Treeコンテンツ指定不正エラー
	 */
	public static final int INVALID_TREE_URI_FORMAT_ERROR = 22;

	/**
	 * フォルダ選択DocumentコンテンツUri形式不正エラー
	 */
	public static final int INVALID_DOCUMENT_URI_FORMAT_ERROR = 23;

	/**
	 * フォルダ選択Uri Permissionエラー
	 */
	public static final int URI_PERMISSIONS_ERROR = 24;

	/*
	 * 処理系(HTTP通信)
	 */
	/**
	 * トークンエラー
	 */
	public static final int TOKEN_ERROR = 100;

	/**
	 * Continue
	 */
	public static final int CONTINUE = 30;
	/**
	 * Switching Protocols
	 */
	public static final int SWITCHING_PROTOCOLS = 31;
	/**
	 * Processing
	 */
	public static final int PROCESSING = 32;
	/**
	 * 100番台の判定はステータスコード / 100 で実施する。
	 * サーバーが100,101,102以外のステータスコードを返した場合、こちらが使用される。
	 * 例: 119
	 */
	public static final int DEFAULT_RESPONSE_100 = 33;
	/**
	 * OK
	 */
	public static final int OK = 34;
	/**
	 * Created
	 */
	public static final int CREATED = 35;
	/**
	 * Accepted
	 */
	public static final int ACCEPTED = 36;
	/**
	 * Non Authoritative Information
	 */
	public static final int NON_AUTHORITATIVE_INFORMATION = 37;
	/**
	 * No Content
	 */
	public static final int NO_CONTENT = 38;
	/**
	 * Reset Content
	 */
	public static final int RESET_CONTENT = 39;
	/**
	 * Partial Content
	 */
	public static final int PARTIAL_CONTENT = 40;
	/**
	 * Muilt-Status
	 */
	public static final int MULTI_STATUS = 41;
	/**
	 * 200番台の判定はステータスコード / 100 で実施する。
	 * サーバーが200-207以外のステータスコードを返した場合、こちらが使用される。
	 * 例: 299
	 */
	public static final int DEFAULT_RESPONSE_200 = 42;
	/**
	 * Multiple Choices
	 */
	public static final int MULTIPLE_CHOICES = 43;
	/**
	 * Moved Permanently
	 */
	public static final int MOVED_PERMANENTLY = 44;
	/**
	 * Moved Temporarily
	 */
	public static final int MOVED_TEMPORARILY = 45;
	/**
	 * See Other
	 */
	public static final int SEE_OTHER = 46;
	/**
	 * Not Modified
	 */
	public static final int NOT_MODIFIED = 47;
	/**
	 * Use Proxy
	 */
	public static final int USE_PROXY = 48;
	/**
	 * Temporary Redirect
	 */
	public static final int TEMPORARY_REDIRECT = 49;
	/**
	 * 300番台の判定はステータスコード / 100 で実施する。
	 * サーバーが300-305、307以外のステータスコードを返した場合、こちらが使用される。
	 * 例: 399
	 */
	public static final int DEFAULT_RESPONSE_300 = 50;
	/**
	 * Bad Request
	 */
	public static final int BAD_REQUEST = 51;
	/**
	 * Unauthorized
	 */
	public static final int UNAUTHORIZED = 52;
	/**
	 * Payment Required
	 */
	public static final int PAYMENT_REQUIRED = 53;
	/**
	 * Forbidden
	 */
	public static final int FORBIDDEN = 54;
	/**
	 * Not Found
	 */
	public static final int NOT_FOUND = 55;
	/**
	 * Method Not Allowed
	 */
	public static final int METHOD_NOT_ALLOWED = 56;
	/**
	 * Not Acceptable
	 */
	public static final int NOT_ACCEPTABLE = 57;
	/**
	 * ProxyAuthentication Required
	 */
	public static final int PROXY_AUTHENTICATION_REQUIRED = 58;
	/**
	 * Request Timeout
	 */
	public static final int REQUEST_TIMEOUT = 59;
	/**
	 * Conflict
	 */
	public static final int CONFLICT = 60;
	/**
	 * Gone
	 */
	public static final int GONE = 61;
	/**
	 * Length Required
	 */
	public static final int LENGTH_REQUIRED = 62;
	/**
	 * Precondition Failed
	 */
	public static final int PRECONDITION_FAILED = 63;
	/**
	 * Request Too Long
	 */
	public static final int REQUEST_TOO_LONG = 64;
	/**
	 * Request URI Too Long
	 */
	public static final int REQUEST_URI_TOO_LONG = 65;
	/**
	 * Unsupported Media Type
	 */
	public static final int UNSUPPORTED_MEDIA_TYPE = 66;
	/**
	 * Request Range Not Satisfiable
	 */
	public static final int REQUESTED_RANGE_NOT_SATISFIABLE = 67;
	/**
	 * Expectation Failed
	 */
	public static final int EXPECTATION_FAILED = 68;
	/**
	 * Insufficient Space on Resource
	 */
	public static final int INSUFFICIENT_SPACE_ON_RESOURCE = 69;
	/**
	 * Method Failure
	 */
	public static final int METHOD_FAILURE = 70;
	/**
	 * Unprocessable Entity
	 */
	public static final int UNPROCESSABLE_ENTITY = 71;
	/**
	 * Locked
	 */
	public static final int LOCKED = 72;
	/**
	 * Failed Dependency
	 */
	public static final int FAILED_DEPENDENCY = 73;
	/**
	 * 400番台の判定はステータスコード / 100 で実施する。
	 * サーバーが400-417,419,420,422-424以外のステータスコードを返した場合、こちらが使用される。
	 * 例: 499
	 */
	public static final int DEFAULT_RESPONSE_400 = 74;
	/**
	 * Internal Server Error
	 */
	public static final int INTERNAL_SERVER_ERROR = 75;
	/**
	 * Not Implemented
	 */
	public static final int NOT_IMPLEMENTED = 76;
	/**
	 * BAD GATEWAY
	 */
	public static final int BAD_GATEWAY = 77;
	/**
	 * Service Unavailable
	 */
	public static final int SERVICE_UNAVAILABLE = 78;
	/**
	 * Gateway Timeout
	 */
	public static final int GATEWAY_TIMEOUT = 79;
	/**
	 * HTTPバージョン未対応
	 */
	public static final int HTTP_VERSION_NOT_SUPPORTED = 80;
	/**
	 * 容量不足
	 */
	public static final int INSUFFICIENT_STORAGE = 81;
	/**
	 * 500番台の判定はステータスコード / 100 で実施する。
	 * サーバーが500-505,507以外のステータスコードを返した場合、こちらが使用される。
	 * 例: 599
	 */
	public static final int DEFAULT_RESPONSE_500 = 82;
	/**
	 * 上記以外のHTTPステータスコード
	 */
	public static final int DEFAULT_RESPONSE = 83;

	/*
	 * メインモジュール側のエラーコード
	 */
	/**
	 * 処理エラー
	 */
	public static final int OPERATION_ERROR = 500;
	/**
	 * 出力先ファイルが存在しない
	 */
	public static final int NO_TARGET_FILE_ERROR = 502;
	/**
	 * ディスク容量不足
	 */
	public static final int OUT_OF_DISK_SPACE_ERROR = 501;
	/**
	 * ファイルアップロードエラー
	 */
	public static final int FILE_UPLOAD_ERROR = 300;
	/**
	 * ファイルアップロード中エラー
	 */
	public static final int FILE_UPLOAD_DURING_ERROR = 301;
	/**
	 * ファイルアップロード済みエラー
	 */
	public static final int FILE_UPLOAD_ALREADY_ERROR = 302;
	/**
	 * 非対応ファイル形式エラー
	 */
	public static final int FILE_UPLOAD_NON_SUPPORT_ERROR = 303;
	/**
	 * ファイルダウンロードエラー
	 */
	public static final int FILE_DOWNLOAD_ERROR = 400;
	/**
	 * ライブラリタイムアウトエラー
	 */
	public static final int LIBRARY_TIMEOUT_ERROR = 204;
	/**
	 * 通信エラー
	 */
	public static final int COMMUNICATION_ERROR = 200;
	/**
	 * リトライ回数エラー
	 */
	public static final int RETRY_LIMIT_ERROR = 201;
	/**
	 * プロキシ設定不正
	 */
	public static final int PROXY_SETTING_ERROR = 203;
	/**
	 * 不明なエラー
	 */
	public static final int UNKNOWN_ERROR = 202;
	/**
	 * 例外 - パラメータエラー エラーコード
	 */
	public static final int PARAMETER_ERROR = 902;
	/**
	 * 例外 - 未アップロードファイルエラー エラーコード
	 */
	public static final int UNUPLOADED_FILE_ERROR = 903;
	/**
	 * 例外 - 未初期化エラー エラーコード
	 */
	public static final int UNINITIALIZED_ERROR = 904;
	/**
	 * 例外 - 処理終了後エラー エラーコード
	 */
	public static final int AFTER_TERMINATION_ERROR = 905;
	/**
	 * 例外 - 初期化パラメータエラー エラーコード
	 */
	public static final int INITIALIZE_PARAMETER_ERROR = 901;
	/**
	 * 例外 - 暗号化エラー エラーコード
	 */
	public static final int ENCRYPTION_ERROR = 906;

	/**
	 * 例外 - OutOfMemoryError エラーコード
	 */
	public static final int OUT_OF_MEMORY_ERROR = 907;

	/**
	 * 例外 - ソフトウェアエラー エラーコード
	 */
	public static final int SOFTWARE_ERROR = 900;

	/**
	 * ファイルダウンロードキャンセル
	 */
	public static final int FILE_DOWNLOAD_CANCELED = 450;
	/**
	 * ファイルアップロードキャンセル
	 */
	public static final int FILE_UPLOAD_CANCELED = 350;
	/**
	 * Document削除エラー
	 */
	public static final int DOCUMENT_DELETE_ERROR = 600;

	/*
	 * 内部例外エラーコード
	 */
	/**
	 * 内部例外-UnknownHostException エラーコード
	 */
	public static final int UNKNOWNHOSTEXCEPTION = 90;
	/**
	 * 内部例外-ConnectTimeoutException エラーコード
	 */
	public static final int CONNECTTIMEOUTEXCEPTION = 91;
	/**
	 * 内部例外-SocketTimeuotException エラーコード
	 */
	public static final int SOCKETTIMEOUTEXCEPTION = 92;
	/**
	 * 内部例外-IOException エラーコード
	 */
	public static final int IOEXCEPTION = 93;
	/**
	 * 内部例外-Throwable エラーコード
	 */
	public static final int THROWABLE = 94;
	/**
	 * 内部例外-FileNotFoundException エラーコード
	 */
	public static final int FILENOTFOUNDEXCEPTION = 95;
	/**
	 * 内部例外-OutOfMemoryError エラーコード
	 */
	public static final int OUTOFMEMORYERROR = 96;

	/*
	 * クラスコード
	 */
	/**
	 * DocumentConvertServiceクラス
	 */
	public static final int CLASS_DOCUMENTCONVERTSERVICE = 0;

	/**
	 * DocumentPostHttpEntity
	 */
	public static final int CLASS_DOCUMENTPOSTHTTPENTITY = 1;

	/*
	 * メソッドコード(CLASS_POSTTHREAD)
	 */
	/**
	 * 変換要求リクエストメソッド
	 */
	public static final int METHOD_POSTREQUEST_CONVERT = 1;
	/**
	 * アップロード・変換要求リクエストメソッド
	 */
	public static final int METHOD_POSTREQUEST_UPLOAD_AND_CONVERT = 2;
	/**
	 * アップロードリクエストメソッド
	 */
	public static final int METHOD_POSTREQUEST_UPLOAD = 0;
	/**
	 * CLASS_POSTTHREAD クラスコード
	 */
	public static final int CLASS_POSTTHREAD = 2;

	/*
	 * メソッドコード(CLASS_GETTHREAD)
	 */
	/**
	 * GETリクエストメソッド
	 */
	public static final int METHOD_GETREQUEST = 0;
	/**
	 * 変換結果ダウンロードリクエストメソッド
	 */
	public static final int METHOD_STARTDOWNLOAD = 3;
	/**
	 * 変換結果取得リクエストメソッド
	 */
	public static final int METHOD_RESULTGET = 3;
	/**
	 * ファイルのダウンロードリストメソッド
	 */
	public static final int METHOD_DOWNLOAD = 1;
	/**
	 * ファイルイメージの取得リクエストメソッド
	 */
	public static final int METHOD_GETIMAGE = 1;
	/**
	 * CLASS_GETTHREAD クラスコード
	 */
	public static final int CLASS_GETTHREAD = 3;

	/*
	 * メソッドコード(CLASS_DELETETHREAD)
	 */
	/**
	 * ファイルの削除リクエストメソッド
	 */
	public static final int METHOD_DELETEREQUEST = 0;
	/**
	 * CLASS_DELETETHREAD クラスコード
	 */
	public static final int CLASS_DELETETHREAD = 4;

	/**
	 * 初期化メソッド
	 */
	public static final int METHOD_INITIALIZE = 0;

	/**
	 * アップロードメソッド
	 */
	public static final int METHOD_UPLOAD = 2;

	/**
	 * TargetId設定メソッド
	 */
	public static final int METHOD_SETTARGETID = 4;

	/**
	 * <b>WriteToに関して</b><br>
	 */
	public static final int METHOD_WRITETO = 0;

	/**
	 * <b>DeleteRequestに関して</b><br>
	 */
	public static final int METHOD_EXECUTE = 1;

	/**
	 * 指定された情報からResultコードを取得する<br>
	 * <b>getResultCode(int iCode, int iKlass, int iMethod, int iResultType)</b><br>
	 * 
	 * @param iCode
	 *            Integer 種別コード(下2桁を使用)
	 * @param iKlass
	 *            Integer クラスコード(下2桁を使用)
	 * @param iMethod
	 *            Integer メソッドコード(下2桁を使用)
	 * @param iResultType
	 *            Integer 汎用Result(下4桁を使用)
	 * 
	 * @return Integer
	 * 
	 */
	public static int getResultCode(int iCode, int iKlass, int iMethod, int iResultType) {
		// The result and the four temporaries start at zero. Each is overwritten before it is
		// read, so these initial values never reach the caller.
		int iResult = 0;

		// The temporaries build the result from the lowest field upward. Each step adds the
		// previous partial sum to its own scaled field.
		int iResultTypeTmp = 0;
		int iMethodTmp = 0;
		int iKlassTmp = 0;
		int iCodeTmp = 0;

		// 1.汎用Result 下4桁に出力
		iResultTypeTmp = CbioResultType.getCbioResultCode(iResultType);

		// 2.Index (Methodコード)
		iMethodTmp = (iMethod % 100) * 10000 + iResultTypeTmp;

		// 3.クラスコード
		iKlassTmp = (iKlass % 100) * 1000000 + iMethodTmp;

		// 4.Code(種別コード)
		iCodeTmp = (iCode % 100) * 100000000 + iKlassTmp;

		// In decimal, digits 1-4 from the right hold iResultType, 5-6 hold iMethod, 7-8 hold
		// iKlass and 9-10 hold iCode. Each input is first reduced with %, which keeps its sign.
		// For example, iCode=1, iKlass=2, iMethod=3 and iResultType=45 give 45, then 30045, then
		// 2030045, then 102030045. iCode values up to 20 keep the sum within int range (at most
		// 2,099,999,999). At 21 or above with full lower fields, the sum passes 2,147,483,647 and
		// wraps as Java int arithmetic does.
		iResult = iCodeTmp;
		return iResult;
	}

	/**
	 * <b>getHttpResultCommentCode(int code)</b><br>
	 * 
	 * HttpStatusコードからResult取得
	 * 
	 * @param code
	 *            int HTTP結果コード
	 * 
	 * @return int 結果詳細コード(30-83)
	 * 
	 */
	public static int getHttpResultCommentCode(int code) {
		// Falls back to 0 only until the switch below assigns a value. Every path of that switch
		// assigns one.
		int result = 0;
		// Integer division picks the hundreds band, and it truncates toward zero. For example, 404
		// gives 4 and 99 gives 0, while -404 gives -4.
		int first = code / 100;

		// The outer switch selects the band and each inner switch matches exact status values.
		// Every band has its own default, so any status maps to a code between 30 and 83. All such
		// codes fit in two decimal digits.
		switch (first) {
		// Maps 100, 101 and 102 to 30-32. Any other value from 100 to 199, such as 119, maps to
		// DEFAULT_RESPONSE_100 (33).
		case 1:
			// 100-
			switch (code) {
			case HttpStatus.SC_CONTINUE:
				result = CONTINUE;
				break;
			case HttpStatus.SC_SWITCHING_PROTOCOLS:
				result = SWITCHING_PROTOCOLS;
				break;
			case HttpStatus.SC_PROCESSING:
				result = PROCESSING;
				break;
			default:
				result = DEFAULT_RESPONSE_100;
				break;
			}
			break;
		// Maps 200-207 to 34-41. Any other value from 200 to 299, such as 208, maps to
		// DEFAULT_RESPONSE_200 (42).
		case 2:
			// 200-
			switch (code) {
			case HttpStatus.SC_OK:
				result = OK;
				break;
			case HttpStatus.SC_CREATED:
				result = CREATED;
				break;

			case HttpStatus.SC_ACCEPTED:
				result = ACCEPTED;
				break;
			case HttpStatus.SC_NON_AUTHORITATIVE_INFORMATION:
				result = NON_AUTHORITATIVE_INFORMATION;
				break;
			case HttpStatus.SC_NO_CONTENT:
				result = NO_CONTENT;
				break;
			case HttpStatus.SC_RESET_CONTENT:
				result = RESET_CONTENT;
				break;
			case HttpStatus.SC_PARTIAL_CONTENT:
				result = PARTIAL_CONTENT;
				break;
			case HttpStatus.SC_MULTI_STATUS:
				result = MULTI_STATUS;
				break;
			default:
				result = DEFAULT_RESPONSE_200;
				break;
			}
			break;
		// Maps 300-305 and 307 to 43-49. Statuses 306, 399 and the rest of 300-399 map to
		// DEFAULT_RESPONSE_300 (50).
		case 3:
			// 300-
			switch (code) {
			case HttpStatus.SC_MULTIPLE_CHOICES:
				result = MULTIPLE_CHOICES;
				break;
			case HttpStatus.SC_MOVED_PERMANENTLY:
				result = MOVED_PERMANENTLY;
				break;
			case HttpStatus.SC_MOVED_TEMPORARILY:
				result = MOVED_TEMPORARILY;
				break;
			case HttpStatus.SC_SEE_OTHER:
				result = SEE_OTHER;
				break;
			case HttpStatus.SC_NOT_MODIFIED:
				result = NOT_MODIFIED;
				break;
			case HttpStatus.SC_USE_PROXY:
				result = USE_PROXY;
				break;
			case HttpStatus.SC_TEMPORARY_REDIRECT:
				result = TEMPORARY_REDIRECT;
				break;
			default:
				result = DEFAULT_RESPONSE_300;
				break;
			}
			break;
		// Maps 400-417, 419, 420 and 422-424 to 51-73. Statuses 418, 421 and any other value from
		// 400 to 499 map to DEFAULT_RESPONSE_400 (74).
		case 4:
			// 400-
			switch (code) {
			case HttpStatus.SC_BAD_REQUEST:
				result = BAD_REQUEST;
				break;
			case HttpStatus.SC_UNAUTHORIZED:
				result = UNAUTHORIZED;
				break;
			case HttpStatus.SC_PAYMENT_REQUIRED:
				result = PAYMENT_REQUIRED;
				break;
			case HttpStatus.SC_FORBIDDEN:
				result = FORBIDDEN;
				break;
			case HttpStatus.SC_NOT_FOUND:
				result = NOT_FOUND;
				break;
			case HttpStatus.SC_METHOD_NOT_ALLOWED:
				result = METHOD_NOT_ALLOWED;
				break;
			case HttpStatus.SC_NOT_ACCEPTABLE:
				result = NOT_ACCEPTABLE;
				break;

			case HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED:
				result = PROXY_AUTHENTICATION_REQUIRED;
				break;
			case HttpStatus.SC_REQUEST_TIMEOUT:
				result = REQUEST_TIMEOUT;
				break;
			case HttpStatus.SC_CONFLICT:
				result = CONFLICT;
				break;
			case HttpStatus.SC_GONE:
				result = GONE;
				break;
			case HttpStatus.SC_LENGTH_REQUIRED:
				result = LENGTH_REQUIRED;
				break;
			case HttpStatus.SC_PRECONDITION_FAILED:
				result = PRECONDITION_FAILED;
				break;

			case HttpStatus.SC_REQUEST_TOO_LONG:
				result = REQUEST_TOO_LONG;
				break;
			case HttpStatus.SC_REQUEST_URI_TOO_LONG:
				result = REQUEST_URI_TOO_LONG;
				break;
			case HttpStatus.SC_UNSUPPORTED_MEDIA_TYPE:
				result = UNSUPPORTED_MEDIA_TYPE;
				break;
			case HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE:
				result = REQUESTED_RANGE_NOT_SATISFIABLE;
				break;
			case HttpStatus.SC_EXPECTATION_FAILED:
				result = EXPECTATION_FAILED;
				break;
			// The status values 419 and 420 are matched as plain integer literals rather than
			// through HttpStatus constants. Like every case label, they must stay distinct from
			// the other labels in this inner switch.
			case 419:// Insufficient Space On Resource
				result = INSUFFICIENT_SPACE_ON_RESOURCE;
				break;

			case 420:// Method Failure
				result = METHOD_FAILURE;
				break;

			case HttpStatus.SC_UNPROCESSABLE_ENTITY:
				result = UNPROCESSABLE_ENTITY;
				break;
			case HttpStatus.SC_LOCKED:
				result = LOCKED;
				break;
			case HttpStatus.SC_FAILED_DEPENDENCY:// Failed Dependency
				result = FAILED_DEPENDENCY;
				break;
			default:
				result = DEFAULT_RESPONSE_400;
				break;
			}
			break;
		// Maps 500-505 and 507 to 75-81. Statuses 506, 599 and any other value from 500 to 599 map
		// to DEFAULT_RESPONSE_500 (82).
		case 5:
			// 500-
			switch (code) {
			case HttpStatus.SC_INTERNAL_SERVER_ERROR:
				result = INTERNAL_SERVER_ERROR;
				break;
			case HttpStatus.SC_NOT_IMPLEMENTED:
				result = NOT_IMPLEMENTED;
				break;
			case HttpStatus.SC_BAD_GATEWAY:
				result = BAD_GATEWAY;
				break;
			case HttpStatus.SC_SERVICE_UNAVAILABLE:
				result = SERVICE_UNAVAILABLE;
				break;
			case HttpStatus.SC_GATEWAY_TIMEOUT:
				result = GATEWAY_TIMEOUT;
				break;
			case HttpStatus.SC_HTTP_VERSION_NOT_SUPPORTED:
				result = HTTP_VERSION_NOT_SUPPORTED;
				break;
			case HttpStatus.SC_INSUFFICIENT_STORAGE:// Insufficient Storage
				result = INSUFFICIENT_STORAGE;
				break;
			default:
				result = DEFAULT_RESPONSE_500;
				break;
			}
			break;
		// Covers every value whose band is not 1 to 5, such as 0, 99, 600 or a negative status
		// like -404. All of these map to DEFAULT_RESPONSE (83).
		default:
			result = DEFAULT_RESPONSE;
			break;
		}

		return result;
	}

	/**
	 * getCbioResultCode(int iResultCode)
	 * 
	 * @param iResultCode
	 *            int
	 * @return Integer
	 * 
	 *         下四桁取得。
	 */
	public static int getCbioResultCode(int iResultCode) {
		// Keeps the last four decimal digits, and Java's % keeps the sign of the input. For
		// example, 1234567 gives 4567 and -12345 gives -2345. getResultCode relies on this to fill
		// its lowest field.
		return iResultCode % 10000;
	}

	/**
	 * <b>resultLog(String tag, int result)</b><br>
	 * 
	 * ログ出力
	 * 
	 * <pre>
	 * 処理結果を10桁に整形し、以下のように分解する。
	 *  [1-3)桁  クラス名の判定
	 *  [3-5)桁  メソッド名の判定
	 *  [5-7)桁  コメントの判定
	 *  [7-10)桁 結果
	 * </pre>
	 * 
	 * @param tag
	 *            String ログタグ
	 * @param result
	 *            int 処理結果
	 */
	public static void resultLog(String tag, int result) {
		// A pattern of ten '0' digits makes DecimalFormat pad non-negative values to exactly ten
		// characters. No int exceeds ten digits, so every later substring index is in range.
		String findString = "0000000000";
		String res = "";

		// Replacing a null tag keeps the literal text "null" out of the logged message. Without
		// it, Java string concatenation would insert that text.
		if (null == tag) {
			tag = "";
		}
		// 文字列パターンを指定
		DecimalFormat form = new DecimalFormat(findString);
		// The int converts exactly to BigDecimal. Formatting 12345 yields "0000012345". A negative
		// value gets a leading '-', which pushes every digit one character to the right.
		BigDecimal resultBigDecimal = new BigDecimal(result);
		res = form.format(resultBigDecimal);

		// The four fields are read from characters 1-2, 3-4, 5-6 and 7-9 of the padded string.
		// Character 0 is never read. For example, 1234567890 gives ResultIndex_I=23,
		// ClassIndex_I=45, MethodIndex_I=67 and CbioIndex_I=890. Leading zeros parse normally, so
		// "00" gives 0.
		int ResultIndex_I = Integer.parseInt(res.substring(1, 3));
		int ClassIndex_I = Integer.parseInt(res.substring(3, 5));
		int MethodIndex_I = Integer.parseInt(res.substring(5, 7));
		int CbioIndex_I = Integer.parseInt(res.substring(7, 10));

		// Both names are left unassigned here. Every branch of the if/else chain below assigns
		// both, which satisfies Java's definite-assignment rule before the log call reads them.
		String className_S;
		String methodName_S;
		// ResultIndex_I values 0 through 4 each have their own branch. Any other value from 5 to
		// 99 falls through to the final else.
		if (ResultIndex_I == 0) {
			// In this band ClassIndex_I values 0 to 3 each have their own branch, and 4 to 99 fall
			// to the last else.
			className_S = "";
			if (ClassIndex_I == 0)
				methodName_S = "";
			else if (ClassIndex_I == 1)
				methodName_S = "";
			else if (ClassIndex_I == 2)
				methodName_S = "";
			else if (ClassIndex_I == 3)
				methodName_S = "";
			else
				methodName_S = "";
		} else if (ResultIndex_I == 1) {
			// In this band only ClassIndex_I 0 has its own branch, and every other value falls to
			// the else.
			className_S = "";
			if (ClassIndex_I == 0)
				methodName_S = "";
			else
				methodName_S = "";
		} else if (ResultIndex_I == 2) {
			// In this band ClassIndex_I values 0, 1, 3 and 4 have their own branches. Both 2 and 5
			// to 99 fall to the last else.
			className_S = "";
			if (ClassIndex_I == 0)
				methodName_S = "";
			else if (ClassIndex_I == 1)
				methodName_S = "";
			else if (ClassIndex_I == 3)
				methodName_S = "";
			else if (ClassIndex_I == 4)
				methodName_S = "";
			else
				methodName_S = "";
		} else if (ResultIndex_I == 3) {
			// In this band ClassIndex_I 0 and 1 have their own branches, and any other value falls
			// to the else.
			className_S = "";
			if (ClassIndex_I == 0)
				methodName_S = "";
			else if (ClassIndex_I == 1)
				methodName_S = "";
			else
				methodName_S = "";
		} else if (ResultIndex_I == 4) {
			// In this band ClassIndex_I 0 and 1 have their own branches, and any other value falls
			// to the else.
			className_S = "";
			if (ClassIndex_I == 0)
				methodName_S = "";
			else if (ClassIndex_I == 1)
				methodName_S = "";
			else
				methodName_S = "";
		} else {
			// Reached for ResultIndex_I values 5 to 99. Here ClassIndex_I is not examined.
			className_S = "";
			methodName_S = "";
		}

		// This value is kept when the switch reaches its default. Afterwards CbioIndex_I and the
		// three selected strings are joined with the tag into one message, which is passed to
		// CbioLog.outStaticInfo with level argument 2.
		String comment_S = "";

		// MethodIndex_I comes from two digits, so it lies between 0 and 99. Constants of 100 or
		// more, such as TOKEN_ERROR, can never match here. Case labels must be distinct, so the
		// value 0 is listed once, as NO_ERROR.
		switch (MethodIndex_I) {
		// Cases 0 to 20 follow the general result constants in order. The constants 21 to 24
		// (GET_URL_LIST_ERROR up to URI_PERMISSIONS_ERROR) have no case and reach the default.
		case NO_ERROR:
			comment_S = "";
			break;
		case STREAM_ERROR:
			comment_S = "";
			break;
		case PARAMETER_TYPE_ERROR:
			comment_S = "";
			break;
		case PARAMETER_UNDEFINED:
			comment_S = "";
			break;
		case LIBRARY_ERROR:
			comment_S = "";
			break;
		case UNINITIALIZED:
			comment_S = "";
			break;
		case NOT_SET_TOKEN:
			comment_S = "";
			break;
		case NOT_UPLOADED:
			comment_S = "";
			break;
		case DURING_UPLOAD_ERROR_ERROR:
			comment_S = "";
			break;
		case PAGE_COUNT_ZERO:
			comment_S = "";
			break;
		case PAGE_NUMBER_ERROR:
			comment_S = "";
			break;
		case UNSPECIFIED_UPLOAD_FILE_PATH:
			comment_S = "";
			break;
		case FILE_NOT_EXISTS:
			comment_S = "";
			break;
		case UPLOAD_DOCUMENT_TYPE_ERROR:
			comment_S = "";
			break;
		case POST_THREAD_NULL:
			comment_S = "";
			break;
		case POST_COUNT_OVER:
			comment_S = "";
			break;
		case DISK_FULL:
			comment_S = "";
			break;
		case FILE_ERROR_SIZE:
			comment_S = "";
			break;
		case ALREADY_DOWNLOADED:
			comment_S = "";
			break;
		case ENCRYPTIONKEY_ERROR:
			comment_S = "";
			break;
		case ENCRYPTIONKEY_SIZE_ERROR:
			comment_S = "";
			break;
		// Cases 30 to 83 cover every value getHttpResultCommentCode can return, including the four
		// band defaults and DEFAULT_RESPONSE.
		case CONTINUE:
			comment_S = "";
			break;
		case SWITCHING_PROTOCOLS:
			comment_S = "";
			break;
		case PROCESSING:
			comment_S = "";
			break;
		case DEFAULT_RESPONSE_100:
			comment_S = "";
			break;
		case OK:
			comment_S = "";
			break;
		case CREATED:
			comment_S = "";
			break;
		case ACCEPTED:
			comment_S = "";
			break;
		case NON_AUTHORITATIVE_INFORMATION:
			comment_S = "";
			break;
		case NO_CONTENT:
			comment_S = "";
			break;
		case RESET_CONTENT:
			comment_S = "";
			break;
		case PARTIAL_CONTENT:
			comment_S = "";
			break;
		case MULTI_STATUS:
			comment_S = "";
			break;
		case DEFAULT_RESPONSE_200:
			comment_S = "";
			break;
		case MULTIPLE_CHOICES:
			comment_S = "";
			break;
		case MOVED_PERMANENTLY:
			comment_S = "";
			break;
		case MOVED_TEMPORARILY:
			comment_S = "";
			break;
		case SEE_OTHER:
			comment_S = "";
			break;
		case NOT_MODIFIED:
			comment_S = "";
			break;
		case USE_PROXY:
			comment_S = "";
			break;
		case TEMPORARY_REDIRECT:
			comment_S = "";
			break;
		case DEFAULT_RESPONSE_300:
			comment_S = "";
			break;
		case BAD_REQUEST:
			comment_S = "";
			break;
		case UNAUTHORIZED:
			comment_S = "";
			break;
		case PAYMENT_REQUIRED:
			comment_S = "";
			break;
		case FORBIDDEN:
			comment_S = "";
			break;
		case NOT_FOUND:
			comment_S = "";
			break;
		case METHOD_NOT_ALLOWED:
			comment_S = "";
			break;
		case NOT_ACCEPTABLE:
			comment_S = "";
			break;
		case PROXY_AUTHENTICATION_REQUIRED:
			comment_S = "";
			break;
		case REQUEST_TIMEOUT:
			comment_S = "";
			break;
		case CONFLICT:
			comment_S = "";
			break;
		case GONE:
			comment_S = "";
			break;
		case LENGTH_REQUIRED:
			comment_S = "";
			break;
		case PRECONDITION_FAILED:
			comment_S = "";
			break;
		case REQUEST_TOO_LONG:
			comment_S = "";
			break;
		case REQUEST_URI_TOO_LONG:
			comment_S = "";
			break;
		case UNSUPPORTED_MEDIA_TYPE:
			comment_S = "";
			break;
		case REQUESTED_RANGE_NOT_SATISFIABLE:
			comment_S = "";
			break;
		case EXPECTATION_FAILED:
			comment_S = "";
			break;
		case INSUFFICIENT_SPACE_ON_RESOURCE:
			comment_S = "";
			break;
		case METHOD_FAILURE:
			comment_S = "";
			break;
		case UNPROCESSABLE_ENTITY:
			comment_S = "";
			break;
		case LOCKED:
			comment_S = "";
			break;
		case FAILED_DEPENDENCY:
			comment_S = "";
			break;
		case DEFAULT_RESPONSE_400:
			comment_S = "";
			break;
		case INTERNAL_SERVER_ERROR:
			comment_S = "";
			break;
		case NOT_IMPLEMENTED:
			comment_S = "";
			break;
		case BAD_GATEWAY:
			comment_S = "";
			break;
		case SERVICE_UNAVAILABLE:
			comment_S = "";
			break;
		case GATEWAY_TIMEOUT:
			comment_S = "";
			break;
		case HTTP_VERSION_NOT_SUPPORTED:
			comment_S = "";
			break;
		case INSUFFICIENT_STORAGE:
			comment_S = "";
			break;
		case DEFAULT_RESPONSE_500:
			comment_S = "";
			break;
		case DEFAULT_RESPONSE:
			comment_S = "";
			break;
		// Cases 90 to 96 cover the internal exception codes.
		case UNKNOWNHOSTEXCEPTION: // 90
			comment_S = "";
			break;
		// CONNECTTIMEOUTEXCEPTION has no statement of its own, so 91 falls through and shares the
		// assignment made for 92.
		case CONNECTTIMEOUTEXCEPTION: // 91
		case SOCKETTIMEOUTEXCEPTION: // 92
			comment_S = "";
			break;
		case IOEXCEPTION: // 93
			comment_S = "";
			break;
		case THROWABLE: // 94
			comment_S = "";
			break;
		case FILENOTFOUNDEXCEPTION: // 95
			comment_S = "";
			break;
		case OUTOFMEMORYERROR: // 96
			comment_S = "";
			break;
		// Reached for values that match no case: 21-29, 84-89 and 97-99. In that case comment_S
		// keeps its initial value.
		default:
			break;
		}

		// resultLog
		CbioLog.outStaticInfo(2,
				"CbioResultType", "resultLog", tag + " result["
						+ CbioIndex_I + "]" + " class name[" + className_S
						+ "]" + " method name[" + methodName_S + "]"
						+ " comment[" + comment_S + "]");

	}

}
