package jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct;

/**
 * NW結果平詳細の構造体です。
 *
 */
public class CLSSAPCapabilityInfo {
	//! @{
	/** WEP ON/OFF. */
	public int  wepon;  // CLSS_DEFINE
	/** WPA on/off. */
	public int  wpaon;
	/** WPA2 on/off. */
	public int  wpa2on;
	/** WPA暗号. */
	public int  wpa_encrypt[]; // CLSS_DEFINE
	/** WPA2暗号. */
	public int  wpa2_encrypt[]; // CLSS_DEFINE
	/** SSID. */
	public String ssid;
	//! @}

	/**
	 * コンストラクタ.
	 */
	public CLSSAPCapabilityInfo(){
		// Flags start at 65535, and both arrays and the SSID start at null.
		init();
	}
	
	/**
	 * String インスタンスの生成.
	 * 
	 * @param arg_sValue 文字列
	 * @return Stringのインスタンスの生成
	 */
	private String newString(String arg_sValue)
	{
		// Returns null for null input, and otherwise a separate String with the same characters.
		String assign = null;
		
		if(arg_sValue == null) {
			return null;
		}
		
		try {
			assign = new String(arg_sValue);
		}
		catch(Exception e) {}
	
		return assign;
	}
	

	/**
	 * CLSS NCCAPの構造体メンバーの初期化を行う.
	 */
	public void init() {
		set(
			65535,
			65535,
			65535,
			null,null,null);
	}

	/**
	 * CLSS NCCAPの構造体メンバーの設定を行う.
	 * 
	 * @param arg_nWEPOn WEPのON/OFF
	 * @param arg_nWPAOn WPAのON/OFF
	 * @param arg_nWPA2On WPA2のON/OFF
	 * @param arg_nWPAEncrypt WPAの暗号設定
	 * @param arg_nWPA2Encrypt WPA2の暗号設定
	 * @param arg_sSSID
	 */
	public void set(int arg_nWEPOn, int arg_nWPAOn,int arg_nWPA2On,
					int[] arg_nWPAEncrypt,int[] arg_nWPA2Encrypt,String arg_sSSID) {
		// Both arrays are copied element by element, so the caller may reuse its own arrays
		// afterwards. A null array leaves its field null. The SSID is copied the same way.
		wepon  = arg_nWEPOn;
		wpaon  = arg_nWPAOn;
		wpa2on = arg_nWPA2On;
		try {
			if (arg_nWPAEncrypt == null) {
				throw new Exception();
			}
			
			wpa_encrypt = new int[arg_nWPAEncrypt.length];
			
			for ( int cnt = 0 ; cnt < arg_nWPAEncrypt.length ; cnt++ ) {
				wpa_encrypt[cnt] = arg_nWPAEncrypt[cnt];
			}
		}
		catch(Exception e) {
			wpa_encrypt = null;
		}
		
		try {
			if (arg_nWPA2Encrypt == null) {
				throw new Exception();
			}

			wpa2_encrypt = new int[arg_nWPA2Encrypt.length];
			
			for ( int cnt = 0 ; cnt < arg_nWPA2Encrypt.length ; cnt++ ) {
				wpa2_encrypt[cnt] = arg_nWPA2Encrypt[cnt];
			}
		}
		catch(Exception e) {
			wpa2_encrypt = null;
		}
		ssid = newString(arg_sSSID);
	}
}
