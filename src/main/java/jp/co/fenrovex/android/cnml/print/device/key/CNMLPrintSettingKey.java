/*
 * Holds the string keys used for print settings and converts some of them to and from numeric Mod
 * IDs. Two static maps, built when the class loads, translate in each direction. keyToModId falls
 * back to 0 (NONE) for null or unknown keys, and isMod treats any positive ID as a Mod-backed
 * setting. Two fixed lists sort keys into directly entered values (isInput) and numeric values
 * (isInteger). Every member is static and the constructor is private, so the class cannot be
 * instantiated from outside.
 */
package jp.co.fenrovex.android.cnml.print.device.key;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 印刷設定のキーを保持するクラスです。
 * 印刷に関わる設定値のKey情報を持っています。
 * 一部の印刷設定はMod定数値との相互変換にも対応しています。
 */
public final class CNMLPrintSettingKey {

    /** ジョブの実行モードを表すキーです。. */
    @NonNull
    public static final String JOB_EXEC_MODE = "JobExecMode";
    /** 印刷ジョブを識別するための文字列を表します。.*/
    @NonNull
    public static final String DOCUMENT_NAME = "DocumentName";
    /** ユーザーボックスを表します。.*/
    @NonNull
    public static final String USER_BOX = "UserBox";
    /** 取り出し用紙サイズを表します。.*/
    @NonNull
    public static final String PAGE_SIZE = "PageSize";
    /** 部数を表します。 .*/
    @NonNull
    public static final String COPIES = "Copies";
    /** 未使用ページ範囲を表します。.*/
    @NonNull
    public static final String UNUSED_PAGE_RANGE = "UnusedPageRange";
    /** 取り出し給紙段を表します。.*/
    @NonNull
    public static final String INPUT_SLOT = "InputSlot";
    /** カラーモードを表します。.*/
    @NonNull
    public static final String COLOR_MODE = "ColorMode";
    /** 両面印刷の実行可否を表します。.*/
    @NonNull
    public static final String DUPLEX = "Duplex";
    /** ステープルの種類を表します。.*/
    @NonNull
    public static final String STAPLE = "Staple";
    /** ステープル位置を表します。.*/
    @NonNull
    public static final String STAPLE_LOCATION = "StapleLocation";
    /** 余白の種類を表します。.*/
    @NonNull
    public static final String MARGIN_TYPE = "MarginType";
    /** ページ集約数を表します。.*/
    @NonNull
    public static final String N_UP = "NumberUpInDocument";
    /** 頁方向を表します。.*/
    @NonNull
    public static final String PAGE_ORIENTATION = "PageOrientation";
    /** 出力メディアの種類を表します。.*/
    @NonNull
    public static final String MEDIA_TYPE = "MediaType";
    /** 排紙先を表します。.*/
    @NonNull
    public static final String OUTPUT_PARTITION = "OutputPartition";
    /** 印刷範囲を表します。.*/
    @NonNull
    public static final String PRINT_RANGE = "PrintRange";

    // PrintSetting
    /** すべてを表します。 .*/
    @NonNull
    public static final String PRINT_RANGE_ALL = "PrintRangeAll";
    /** 選択中のページを表します。 .*/
    @NonNull
    public static final String PRINT_RANGE_NOW_PAGE = "PrintRangeNowPage";
    /** 選択したページを表します。.*/
    @NonNull
    public static final String PRINT_RANGE_SELECTED = "PrintRangeSelected";
    /** 指定範囲のうちの開始ページを表します。.*/
    @NonNull
    public static final String PRINT_RANGE_FROM = "PrintRangeFrom";
    /** 指定範囲のうちの終了ページを表します。.*/
    @NonNull
    public static final String PRINT_RANGE_TO = "PrintRangeTo";

    /** 部門別ID管理を使用するかを表します。.*/
    @Deprecated
    @NonNull
    public static final String USE_JOB_ACCOUNT = "UseJobAccount";
    /** 日付を表します。.*/
    public static final String DATE = "Date";
    /** プレビュー方法を表します。.
     */
    @NonNull
    public static final String PREVIEW_METHOD = "PreviewMethod";
    /** プリント時に認証をするかどうかを表します。.
     */
    @NonNull
    public static final String AUTHENTICATE_WHEN_PRINT = "AuthenticateWhenPrint";
    /** ユーザー名。.*/
    @NonNull
    public static final String USER_NAME = "UserName";
    /** ドメイン名。.*/
    @NonNull
    public static final String DOMAIN_NAME = "DomainName";
    /** ユーザー認証用のパスワード。.*/
    @NonNull
    public static final String USER_AUTHENTICATION_PASSWORD = "UserAuthenticationPassword";
    /** 会計用ID。.*/
    @NonNull
    public static final String JOB_ACCOUNT_ID = "JobAccountID";
    /** 会計用パスワード。.*/
    @NonNull
    public static final String JOB_ACCOUNT_PASSWORD = "JobAccountPassword";
    /** セキュアプリントのパスワード。.*/
    @NonNull
    public static final String SECURED_PASSWORD = "SecuredPassword";
    /** プリント際にユーザ認証を行うかどうかを表します。 .*/
    @NonNull
    public static final String CHECK_USER_WHEN_SECURED = "CheckUserWhenSecured";
    /** ユーザー管理を表します。.*/
    @NonNull
    public static final String USER_MANAGEMENT = "UserManagement";
    /** 'NONE'を表します。 .*/
    @NonNull
    public static final String NONE = "NONE";
    /** 逆順印刷を表します。.*/
    @NonNull
    public static final String REVERSE_PRINT = "ReversePrint";

    /** Mod定数値: NONE. */
    private static final int kPTSETTINGS_ID_NONE = 0;
    /** Mod定数値: PAGESIZE. */
    private static final int kPTSETTINGS_ID_PAGESIZE = 1;
    /** Mod定数値: ENTERNAME. */
    private static final int kPTSETTINGS_ID_ENTERNAME = 2;
    /** Mod定数値: CNCOPIES. */
    private static final int kPTSETTINGS_ID_CNCOPIES = 3;
    /** Mod定数値: BOXIDNUM. */
    private static final int kPTSETTINGS_ID_BOXIDNUM = 4;
    /** Mod定数値: CNSTAPLE. */
    private static final int kPTSETTINGS_ID_CNSTAPLE = 5;
    /** Mod定数値: CNCOLORMODE. */
    private static final int kPTSETTINGS_ID_CNCOLORMODE = 6;
    /** Mod定数値: INPUTSLOT. */
    private static final int kPTSETTINGS_ID_INPUTSLOT = 7;
    /** Mod定数値: CNJOBEXECMODE. */
    private static final int kPTSETTINGS_ID_CNJOBEXECMODE = 8;
    /** Mod定数値: CNDUPLEX. */
    private static final int kPTSETTINGS_ID_CNDUPLEX = 9;
    /** Mod定数値: JOBACCOUNT_ID. */
    private static final int kPTSETTINGS_ID_JOBACCOUNT_ID = 11;
    /** Mod定数値: JOBACCOUNT_PASSWD. */
    private static final int kPTSETTINGS_ID_JOBACCOUNT_PASSWD = 12;
    /** Mod定数値: CNAUTHENTICATE. */
    private static final int kPTSETTINGS_ID_CNAUTHENTICATE = 13;
    /** Mod定数値: SECURED_PASSWD. */
    private static final int kPTSETTINGS_ID_SECURED_PASSWD = 14;
    /** Mod定数値: CNSTAPLELOCATION. */
    private static final int kPTSETTINGS_ID_CNSTAPLELOCATION = 15;
    /** Mod定数値: CNUSRMANAGEMENT. */
    private static final int kPTSETTINGS_ID_CNUSRMANAGEMENT = 16;
    /** Mod定数値: CNUSRPASSWORD. */
    private static final int kPTSETTINGS_ID_CNUSRPASSWORD = 17;
    /** Mod定数値: CNOUTPUTPARTITION. */
    private static final int kPTSETTINGS_ID_CNOUTPUTPARTITION = 18;
    /** Mod定数値: MEDIATYPE. */
    private static final int kPTSETTINGS_ID_MEDIATYPE = 19;
    /** Mod定数値: CNREVERSEORDER. */
    private static final int kPTSETTINGS_ID_CNREVERSEORDER = 20;

    /** key情報(String)からMod定数値への変換マップです。. */
    @NonNull
    private static final HashMap<String, Integer> KEY_TO_MODID_MAP
            = new HashMap<String, Integer>() {{
        // Double-brace initialization creates an anonymous HashMap subclass whose instance
        // initializer runs these nineteen puts. Keys with no entry, such as UNUSED_PAGE_RANGE,
        // MARGIN_TYPE, N_UP, PAGE_ORIENTATION, PRINT_RANGE, USER_NAME and DOMAIN_NAME, resolve to
        // NONE. All IDs used here are distinct (1 to 9 and 11 to 20), which lets MODID_TO_KEY_MAP
        // mirror this map one to one.
        put(JOB_EXEC_MODE, kPTSETTINGS_ID_CNJOBEXECMODE);
        put(DOCUMENT_NAME, kPTSETTINGS_ID_ENTERNAME);
        put(USER_BOX, kPTSETTINGS_ID_BOXIDNUM);
        put(PAGE_SIZE, kPTSETTINGS_ID_PAGESIZE);
        put(COPIES, kPTSETTINGS_ID_CNCOPIES);
        put(INPUT_SLOT, kPTSETTINGS_ID_INPUTSLOT);
        put(COLOR_MODE, kPTSETTINGS_ID_CNCOLORMODE);
        put(DUPLEX, kPTSETTINGS_ID_CNDUPLEX);
        put(STAPLE, kPTSETTINGS_ID_CNSTAPLE);
        put(JOB_ACCOUNT_ID, kPTSETTINGS_ID_JOBACCOUNT_ID);
        put(JOB_ACCOUNT_PASSWORD, kPTSETTINGS_ID_JOBACCOUNT_PASSWD);
        put(AUTHENTICATE_WHEN_PRINT, kPTSETTINGS_ID_CNAUTHENTICATE);
        put(SECURED_PASSWORD, kPTSETTINGS_ID_SECURED_PASSWD);
        put(STAPLE_LOCATION, kPTSETTINGS_ID_CNSTAPLELOCATION);
        put(USER_MANAGEMENT, kPTSETTINGS_ID_CNUSRMANAGEMENT);
        put(USER_AUTHENTICATION_PASSWORD, kPTSETTINGS_ID_CNUSRPASSWORD);
        put(OUTPUT_PARTITION, kPTSETTINGS_ID_CNOUTPUTPARTITION);
        put(MEDIA_TYPE, kPTSETTINGS_ID_MEDIATYPE);
        put(REVERSE_PRINT, kPTSETTINGS_ID_CNREVERSEORDER);
    }};

    /** Mod定数値からkey情報(String)への変換マップです。. */
    @NonNull
    private static final HashMap<Integer, String> MODID_TO_KEY_MAP
            = new HashMap<Integer, String>() {{
        // This map is the exact inverse of KEY_TO_MODID_MAP, entry for entry. A key added there
        // without its ID here can be converted to an ID but not back. No entry exists for 0 or 10,
        // so modIdToKey returns null for those.
        put(kPTSETTINGS_ID_CNJOBEXECMODE, JOB_EXEC_MODE);
        put(kPTSETTINGS_ID_ENTERNAME, DOCUMENT_NAME);
        put(kPTSETTINGS_ID_BOXIDNUM, USER_BOX);
        put(kPTSETTINGS_ID_PAGESIZE, PAGE_SIZE);
        put(kPTSETTINGS_ID_CNCOPIES, COPIES);
        put(kPTSETTINGS_ID_INPUTSLOT, INPUT_SLOT);
        put(kPTSETTINGS_ID_CNCOLORMODE, COLOR_MODE);
        put(kPTSETTINGS_ID_CNDUPLEX, DUPLEX);
        put(kPTSETTINGS_ID_CNSTAPLE, STAPLE);
        put(kPTSETTINGS_ID_JOBACCOUNT_ID, JOB_ACCOUNT_ID);
        put(kPTSETTINGS_ID_JOBACCOUNT_PASSWD, JOB_ACCOUNT_PASSWORD);
        put(kPTSETTINGS_ID_CNAUTHENTICATE, AUTHENTICATE_WHEN_PRINT);
        put(kPTSETTINGS_ID_SECURED_PASSWD, SECURED_PASSWORD);
        put(kPTSETTINGS_ID_CNSTAPLELOCATION, STAPLE_LOCATION);
        put(kPTSETTINGS_ID_CNUSRMANAGEMENT, USER_MANAGEMENT);
        put(kPTSETTINGS_ID_CNUSRPASSWORD, USER_AUTHENTICATION_PASSWORD);
        put(kPTSETTINGS_ID_CNOUTPUTPARTITION, OUTPUT_PARTITION);
        put(kPTSETTINGS_ID_MEDIATYPE, MEDIA_TYPE);
        put(kPTSETTINGS_ID_CNREVERSEORDER, REVERSE_PRINT);
    }};

    /** 直接入力項目キー一覧. */
    @NonNull
    private static final List<String> DIRECT_KEY_LIST = Arrays.asList(
            CNMLPrintSettingKey.DOCUMENT_NAME,
            CNMLPrintSettingKey.USER_BOX,
            CNMLPrintSettingKey.COPIES,
            CNMLPrintSettingKey.USER_NAME,
            CNMLPrintSettingKey.PRINT_RANGE_FROM,
            CNMLPrintSettingKey.PRINT_RANGE_TO,
            CNMLPrintSettingKey.JOB_ACCOUNT_ID,
            CNMLPrintSettingKey.JOB_ACCOUNT_PASSWORD,
            CNMLPrintSettingKey.SECURED_PASSWORD,
            CNMLPrintSettingKey.USER_AUTHENTICATION_PASSWORD,
            CNMLPrintSettingKey.DOMAIN_NAME);

    /** 数値項目キー一覧. */
    @NonNull
    private static final List<String> NUM_KEY_LIST = Arrays.asList(
            CNMLPrintSettingKey.USER_BOX,
            CNMLPrintSettingKey.COPIES,
            CNMLPrintSettingKey.PRINT_RANGE_FROM,
            CNMLPrintSettingKey.PRINT_RANGE_TO);

    /**
     * コンストラクタを生成します。
     */
    private CNMLPrintSettingKey() {
    }

    /**
     * 入力項目の印刷設定のキーかを判定します
     *
     * @param argKey 印刷設定のキー
     * @return true:入力項目である false:入力項目でない
     */
    public static boolean isInput(@Nullable final String argKey) {
        // Returns true only for the eleven keys in DIRECT_KEY_LIST: document name, user box,
        // copies, user name, both page range bounds, the account ID and password, the secured and
        // user authentication passwords, and the domain name. A null key returns false without a
        // lookup, and matching is exact and case-sensitive.
        return null != argKey? DIRECT_KEY_LIST.contains(argKey) : false;
    }

    /**
     * 数値項目の印刷設定のキーかを判定します
     *
     * @param argKey 印刷設定のキー
     * @return true:数値項目である false:数値項目でない
     */
    public static boolean isInteger(@Nullable final String argKey) {
        // NUM_KEY_LIST holds four keys (USER_BOX, COPIES, PRINT_RANGE_FROM and PRINT_RANGE_TO),
        // and each is also in DIRECT_KEY_LIST. Any key for which this returns true therefore also
        // passes isInput: COPIES is both, while DOCUMENT_NAME is input only. A null key returns
        // false.
        return null != argKey? NUM_KEY_LIST.contains(argKey) : false;
    }

    /**
     * 引数のキーが Mod として使用するものがあるかを判定します。
     *
     * @param argKey キー名称
     * @return true:Modを使用する項目。 false:Modを使用しない項目
     */
    public static boolean isMod(@Nullable final String argKey) {
        // Relies on keyToModId returning 0 for null or unmapped keys and a positive ID otherwise.
        // For example, "Copies" maps to 3 and gives true, while "MarginType" maps to 0 and gives
        // false.
        return CNMLPrintSettingKey.keyToModId(argKey) > 0;
    }

    /**
     * keyからModIDへの変換をします。変換できない場合もあります。.
     *
     * @param argKey 変換対象のkey情報
     * @return 変換ID
     */
    public static int keyToModId(@Nullable final String argKey) {
        if (null != argKey) {
            final Integer modId = KEY_TO_MODID_MAP.get(argKey);
            // The Integer is unboxed only after this check, because unboxing the null that get
            // returns for a missing key would throw a NullPointerException.
            if (null != modId) {
                return modId;
            }
        }
        // The value 0 means "no Mod ID", so the result cannot tell a null key from an unknown one.
        // For example, keyToModId(null) and keyToModId("NumberUpInDocument") both return 0.
        return kPTSETTINGS_ID_NONE;
    }

    /**
     * ModIDからkeyへの変換をします。変換できない場合もあります。.
     *
     * @param argModId 変換対象のModID
     * @return 変換文字列
     */
    @Nullable
    public static String modIdToKey(final int argModId) {
        // The int is autoboxed for the lookup, and IDs with no entry, including 0 and 10, return
        // null. A round trip through keyToModId and then modIdToKey returns the starting key only
        // for the nineteen mapped keys. For example, "Staple" becomes 5 and back again, while
        // "NumberUpInDocument" becomes 0 and then null.
        return MODID_TO_KEY_MAP.get(argModId);
    }

}
