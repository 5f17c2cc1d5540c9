/*
 * Provides two static getters that return key strings straight from native methods, one for the
 * development environment and one for production. Nothing is cached or checked on the Java side.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.clss;

/**
 * クリエイティブパークのAPIキーの取得に使用するクラスです。.
 * 
 */
public class CreativeParkApiKey {
	//! @{

	/** 
	 * 開発環境のAPIKEYを取得します。 .
	 * @return 開発環境のAPIKEYを返します。
	 */
	// 開発環境のAPIKEYを取得します。
	public static String getCreativeParkApiKeyForDev() {
		return WrapperCreativeParkGetCreativeParkApiKeyForDev();
	}
	
	/** 
	 * 本番環境のAPIKEYを取得します。 .
	 * @return 本番環境のAPIKEYを返します。.
	 */
	// 本番環境のAPIKEYを取得します。
	public static String getCreativeParkApiKeyForPrd() {
		return WrapperCreativeParkGetCreativeParkApiKeyForPrd();
	}
	
	// 開発に使用するAPIKEYを取得します。
	private static native String WrapperCreativeParkGetCreativeParkApiKeyForDev();
	
	// 本番に使用するAPIKEYを取得します。
	private static native String WrapperCreativeParkGetCreativeParkApiKeyForPrd();
}
//! @}
