/*
 * Loads a list of access-point capability records through two native calls. The first call reports
 * how many entries exist for the given OID, and the constructor allocates that many default
 * entries. The second call is then passed that count. The set method writes one entry by position,
 * so the array must exist before any entry can be filled.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.clss;

import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.CLSSAPCapabilityInfo;

/**
 * CLSS NCCAPの構造体です。
 *
 */
public class CLSSNCCAPInfo {
	//! @{
	/** NW結果詳細の構造体配列. */
	public CLSSAPCapabilityInfo[] ais;   // CLSSAPCapabilityInfo
	private String str_error;
	//! @}
    
	public CLSSNCCAPInfo(String arg_sOid) throws CLSS_Exception {
		str_error = 
			"load library Error( nothing code \" System.loadLibrary();\" or nothing JNI folder)";
		ais = null;
		try {
			int result = WrapperCLSSGetTotalNCCAP(arg_sOid);
			// A count of zero is treated as an error, so a constructed object always holds at
			// least one entry.
			if (result <= 0) {
				throw new Exception();
			}
			ais = new CLSSAPCapabilityInfo[result];
			for (int i = 0; i < ais.length; i++) {
				ais[i] = new CLSSAPCapabilityInfo();
			}
			result = WrapperCLSSGetInfoNCCAP(arg_sOid, ais.length);
			// Only a negative result from the fill call fails; zero is accepted.
			if (result < 0) {
				throw new Exception();
			}
		}
		catch (UnsatisfiedLinkError e) {
			// A missing native library is reported as a CLSS_Exception with the fixed load
			// message.
			throw new CLSS_Exception(str_error);
		}	
		catch (Exception e) {
			ais = null;
			throw new CLSS_Exception(e.toString());
		}
	}


	/**
	 * NW結果詳細の構造体メンバーの設定を行います。.
	 *
	 * @param arg_nPosition   設定場所の配列番号
	 * @param arg_nWEPOn   	  WEPの設定 
	 * @param arg_nWPAOn   	  WPAの設定  
	 * @param arg_nWPA2On     WPA2の設定
	 * @param arg_nWPAEncrypt WPA暗号 
	 * @param arg_nWPA2Encrypt WPA2暗号
	 * @param arg_sSSID       CLSS SSID
	 */
	public void set(
		int    arg_nPosition,
		int    arg_nWEPOn,
		int    arg_nWPAOn,
		int    arg_nWPA2On,
		int[]  arg_nWPAEncrypt,
		int[]  arg_nWPA2Encrypt,
		String arg_sSSID) {
        
        if(ais == null) {
        	return;
        }
	    // Positions past the end are ignored.
	    if (ais.length <= arg_nPosition) {
	    	return;
	    }
        ais[arg_nPosition].set(arg_nWEPOn,arg_nWPAOn,arg_nWPA2On,arg_nWPAEncrypt,arg_nWPA2Encrypt ,arg_sSSID);
    }
    
	
	public native int WrapperCLSSGetTotalNCCAP(String arg_sOid);
	public native int WrapperCLSSGetInfoNCCAP(String arg_sOid, int arg_nTotal);
}
