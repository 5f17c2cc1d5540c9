/*
 * Holds shared settings for HTTP calls: charset, timeouts, retry values, header names and values,
 * request parameter keys, a platform name and empty affixes. Every member is a static final field
 * set to a constant, so Java inlines these values into the code that reads them, and changing one
 * needs that code recompiled.
 */
package jp.co.fenrovex.oip.android.opal.mobileatp.config;

/**
 * API関連定数クラス。
 */
public class ApiConstants {

    //--------------------------------------------------------------------------
    // HTTP設定
    //--------------------------------------------------------------------------
    public static final String charsetName = "UTF-8";

    public static final int connectTimeout = 5000;

    public static final int readTimeout = 5000;

    //--------------------------------------------------------------------------
    // リトライ設定
    //--------------------------------------------------------------------------
    public static final int retryCount = 3;

    public static final int retryDelay = 1000;

    //--------------------------------------------------------------------------
    // URL・HTTP関連
    //--------------------------------------------------------------------------
    public static final String schemeHttps = "https";

    public static final String headerContentType = "Content-Type";

    /**
     * The UTF-8 charset in this value and in contentTypeForm is written out rather than built from
     * charsetName, so changing charsetName alone leaves both headers still declaring UTF-8.
     */
    public static final String contentTypeJson = "application/json;charset=UTF-8";

    public static final String contentTypeForm = "application/x-www-form-urlencoded;charset=UTF-8";

    public static final String headerAuthorization = "Authorization";

    /**
     * Holds only the scheme word with no trailing space, so a full Authorization value needs a
     * space added before the credentials.
     */
    public static final String authSchemeBasic = "Basic";

    public static final String headerContentLength = "Content-Length";

    //--------------------------------------------------------------------------
    // Token API パラメータキー
    //--------------------------------------------------------------------------
    public static final String grantTypeKey = "grant_type";

    /**
     * Paired with grantTypeKey this forms grant_type=client_credentials, the OAuth 2.0 client
     * credentials grant.
     */
    public static final String grantTypeClientCredentials = "client_credentials";

    public static final String clientIdKey = "client_id";

    //--------------------------------------------------------------------------
    // 共通パラメータキー
    //--------------------------------------------------------------------------
    public static final String applicationIdKey = "application_id";

    public static final String accessTokenKey = "access_token";

    public static final String scopeKey = "scope";

    //--------------------------------------------------------------------------
    // プラットフォーム
    //--------------------------------------------------------------------------
    public static final String platformAndroid = "Android";

    //--------------------------------------------------------------------------
    // 文字列接頭接尾辞
    //--------------------------------------------------------------------------
    public static final String emptyPrefix = "";

    public static final String emptySuffix = "";
}
