package clss.ncc;

import clss.CLSS_Exception;

import app.log.AppLog;

/**
 * Java side of the native Ncc library. Each make and parser method clears the field it returns,
 * calls the native function, then returns whatever that field holds. The public set* methods are
 * the only shown writers of those fields.
 */
public class NccParserUtil {
	public static final int DEVICEMODE_INFRA = 0;
	public static final int DEVICEMODE_PRINTERAPMODE = 1;

	/** Time of parsing mode Ncc (mode for ModeStart) */
	public static final int MODE_MODE_START = 1;
	/** Time of parsing mode Ncc (mode for JobStart) */
	public static final int MODE_JOB_START = 2;
	/** Time of parsing mode Ncc (mode for RequestAPList) */
	public static final int MODE_AP_SEARCH_START = 3;
	/** Time of parsing mode Ncc (mode for GetAPList) */
	public static final int MODE_AP_SEARCH_GET_RESULT = 4;
	/** Time of parsing mode Ncc (mode for GetInformation) */
	public static final int MODE_GET_INFORMATION = 5;
	/** Time of parsing mode Ncc (mode for SetInformation) */
	public static final int MODE_SET_INFORMATION = 6;
	/** Time of parsing mode Ncc (mode for JobEnd) */
	public static final int MODE_JOB_END = 7;
	/** Time of parsing mode Ncc (mode for ModeEnd) */
	public static final int MODE_MODE_END = 8;
	/** Time of parsing mode Ncc (mode for CompleteSetupRequest) */
	public static final int MODE_COMPLETE_SETTING = 9;
	/** Time of parsing mode Ncc (mode for obtain Ncc version) */
	public static final int MODE_VERSION = 0;
	/** Result code */
	public static final int NCCPARSER_STAT_OK = 0;
	public static final int NCCPARSER_STAT_ERROR = 1;
	public static final int NCCPARSER_STAT_INVALIDPARAM = 2;
	public static final int NCCPARSER_STAT_ERROR_WEP_PASSWORD = 3;
	public static final int NCCPARSER_STAT_ERROR_WPA_PASSWORD = 4;
	public static final int NCCPARSER_STAT_NO_OBJECT = 5;
	/**
	 * BOOT_QUIT shares value 0 with BOOT_NONEED, and SEND_QUIT shares it with SEND_NONEED, so they
	 * cannot be told apart by value.
	 */
	public static final int BOOT_NONEED = 0;
	public static final int BOOT_STATION = 1;
	public static final int BOOT_PEER2PEER = 2;
	/**
	 * Equals BOOT_STATION + BOOT_PEER2PEER (1 + 2). SEND_STATION_AND_PEER2PEER is built the same
	 * way.
	 */
	public static final int BOOT_STATION_AND_PEER2PEER = 3;
	public static final int BOOT_WIFIDIRECT = 4;
	public static final int BOOT_QUIT = 0;
	public static final int BOOT_KEEP_SETTING = 32768;
	public static final int SEND_NONEED = 0;
	public static final int SEND_STATION = 1;
	public static final int SEND_PEER2PEER = 2;
	public static final int SEND_STATION_AND_PEER2PEER = 3;
	public static final int SEND_QUIT = 0;

	/**
	 * Error messages for a missing native library and for other failures.
	 */
	private String str_error = "load library Error( nothing code \" System.loadLibrary(\"clsswrapper\");\" or nothing JNI folder)";
	private String str_error2 = "new String Error";

	/**
	 * Output slots for the native calls, reset at the start of each call.
	 */
	private String uri = null;
	private byte[] command = null;
	private PrinterAP printerAp = null;
	public APInfo[] apInfo = null;
	public NccResult result = null;

	native private int WrappermakeUri4jni(int op, int op2);
	native private int WrappermakeNcc4jni(int op, int op2);
	native private int WrappermakeNccAPInfo4jni(int bootProtocol,
			int sendProtocol, String ssidString, int encrypt, int wpaEncrypt,
			int wpa2Encrypt, String password, String infraModeID,
			String apModeID, String apModeSSID, String apModePassword,
			String wfdModeSSID, int wpa2on);
	native private int WrappermakeNccPrinterAP4jni(int bootProtocol,
			int sendProtocol, String infraModeID, String apModeID,
			String apModeSSID, String apModePassword, String wfdModeSSID,
			int wpa2on);
	native private int WrappermakeData4jni(int bootProtocol, int sendProtocol,
			int results, int version);
	native private int WrapperparserAPresult4jni(int Id, byte[] buf);
	native private int WrapperparserPrinterAPResult4jni(int Id, byte[] buf);
	native private int Wrapperparser4jni(int Id, byte[] buf);
	native private int WrappercheckPassword4jni(String ssid, int encryptType,
			int wpaEncrypt, int wpa2Encrypt, String password);

	/**
	 * A null password is replaced with "" on the caller's own object, so the caller sees the
	 * change after this returns.
	 */
	public int checkPassword(APInfo apInfo) {
		if (apInfo.getPassword() == null) {
			apInfo.setPassword("");
		}
		return WrappercheckPassword4jni(apInfo.ssidString, apInfo.encryptType,
				apInfo.wpaEncrypt, apInfo.wpa2Encrypt, apInfo.getPassword());
	}

	public byte[] makeData(int bootProtocol, int sendProtocol, int results,
			int version) {
		try {
			command = null;
			// A negative native result is turned into an Exception so it reaches the catch below
			// and leaves as CLSS_Exception(str_error2).
			if (WrappermakeData4jni(bootProtocol, sendProtocol, results, version) < 0) {
				AppLog.debug("");
				throw new Exception();
			}
		} catch (java.lang.UnsatisfiedLinkError e) {
			// sneakyThrow throws the checked CLSS_Exception without a throws clause. The leading
			// throw only tells the compiler this path ends.
			throw sneakyThrow(new CLSS_Exception(str_error));
		} catch (Exception e) {
			throw sneakyThrow(new CLSS_Exception(str_error2));
		}
		// Null if nothing filled command during the native call.
		return command;
	}

	public byte[] makeNcc(int bootProtocol, int sendProtocol) {
		try {
			command = null;
			if (WrappermakeNcc4jni(bootProtocol, sendProtocol) < 0) {
				AppLog.debug("");
				throw new Exception();
			}
		} catch (java.lang.UnsatisfiedLinkError e) {
			throw sneakyThrow(new CLSS_Exception(str_error));
		} catch (Exception e) {
			throw sneakyThrow(new CLSS_Exception(str_error2));
		}
		return command;
	}

	/**
	 * Obtain of Ncc command can be set by this method.
	 * 
	 * @param bootProtocol
	 *            Protocol(in setting情報)
	 * @param sendProtocol
	 *            Protocol(This information is wished to be sent)
	 * @param apInfo
	 *            AP information
	 * @param printerAp
	 *            Internal information
	 * @return Obtained Ncc command
	 */
	public byte[] makeNccAPInfo(int bootProtocol, int sendProtocol,
			APInfo apInfo, PrinterAP printerAp) {
		try {
			command = null;
			// apInfo and printerAp must be non-null. A NullPointerException here is caught below
			// and reported as str_error2.
			if (WrappermakeNccAPInfo4jni(bootProtocol, sendProtocol,
					apInfo.ssidString, apInfo.encryptType, apInfo.wpaEncrypt,
					apInfo.wpa2Encrypt, apInfo.getPassword(),
					printerAp.infraModeID, printerAp.apModeID,
					printerAp.apModeSSID, printerAp.getAPModePassword(),
					printerAp.wfdModeSSID, printerAp.wpa2on) < 0) {
				AppLog.debug("");
				throw new Exception();
			}
		} catch (java.lang.UnsatisfiedLinkError e) {
			throw sneakyThrow(new CLSS_Exception(str_error));
		} catch (Exception e) {
			throw sneakyThrow(new CLSS_Exception(str_error2));
		}
		return command;
	}

	/**
	 * Obtain of Ncc command for PrinterAP information by this method.
	 * 
	 * @param bootProtocol
	 *            Protocol(in setting情報)
	 * @param sendProtocol
	 *            Protocol(This information is wished to be sent)
	 * @param printerAP
	 *            Internal information
	 * @return Obtained Ncc command
	 */
	public byte[] makeNccPrinterAP(int bootProtocol, int sendProtocol,
			PrinterAP printerAP) {
		try {
			command = null;

			if (WrappermakeNccPrinterAP4jni(bootProtocol, sendProtocol,
					printerAP.infraModeID, printerAP.apModeID,
					printerAP.apModeSSID, printerAP.getAPModePassword(),
					printerAP.wfdModeSSID, printerAP.wpa2on) < 0) {
				AppLog.debug("");
				throw new Exception();
			}
		} catch (java.lang.UnsatisfiedLinkError e) {
			throw sneakyThrow(new CLSS_Exception(str_error));
		} catch (Exception e) {
			throw sneakyThrow(new CLSS_Exception(str_error2));
		}
		return command;
	}


	public String makeUri(int Id, int result) {
		try {
			uri = null;
			if (WrappermakeUri4jni(Id, result) < 0) {
				AppLog.debug("");
				throw new Exception();
			}
		} catch (java.lang.UnsatisfiedLinkError e) {
			throw sneakyThrow(new CLSS_Exception(str_error));
		} catch (Exception e) {
			throw sneakyThrow(new CLSS_Exception(str_error2));
		}
		return uri;
	}

	public NccResult parser(int Id, byte[] data) {
		try {
			result = null;
			if (Wrapperparser4jni(Id, data) < 0) {
				AppLog.debug("");
				throw new Exception();
			}
		} catch (java.lang.UnsatisfiedLinkError e) {
			throw sneakyThrow(new CLSS_Exception(str_error));
		} catch (Exception e) {
			// Unlike the other methods, the message is the caught exception's text, not
			// str_error2.
			throw sneakyThrow(new CLSS_Exception(e.toString()));
		}
		return result;
	}

	/***
	 * This method can be expanded data of resultant necessary for AP by search.
	 * 
	 * @param Id
	 *            Mode version
	 * @param data
	 *            AP Search Result
	 * @return Analyzed AP information
	 */
	public APInfo[] parserAPresult(int Id, byte[] data) {
		int nret;
		try {
			apInfo = null;
			nret = WrapperparserAPresult4jni(Id, data);
			if (nret < 0) {
				AppLog.debug("");
				throw new Exception();
			}
			// A native result of exactly 1 yields an empty array. Any other non-negative result
			// returns whatever apInfo holds, which is null unless it was allocated during the
			// call.
			if (nret == 1) {
				apInfo = new APInfo[0];
			}
		} catch (java.lang.UnsatisfiedLinkError e) {
			throw sneakyThrow(new CLSS_Exception(str_error));
		} catch (Exception e) {
			throw sneakyThrow(new CLSS_Exception(str_error2));
		}
		return apInfo;
	}

	/***
	 * This method can be expanded data of resultant necessary for PrinterAP.
	 * @param Id	Mode version
	 * @param data	PrinterAP Internal Information
	 * @return Expansion PrinterAP information
	 */
	public PrinterAP parserPrinterAPResult(int Id, byte[] data) {
		try {
			this.printerAp = null;
			if (WrapperparserPrinterAPResult4jni(Id, data) < 0) {
				AppLog.debug("");
				throw new Exception();
			}
		} catch (java.lang.UnsatisfiedLinkError e) {
			throw sneakyThrow(new CLSS_Exception(str_error));
		} catch (Exception e) {
			throw sneakyThrow(new CLSS_Exception(str_error2));
		}
		return printerAp;
	}
	/***
	 * AP information list is prepared.
	 * This method is executed before setAPInfo.
	 * @param count	Quantity
	 */
	public void callocAPInfo(int count){
		int i;
		try{
			// A negative count throws NegativeArraySizeException, which is caught and leaves
			// apInfo null.
			apInfo = new APInfo[count];
			for(i=0;i<count;i++){
				apInfo[i] = new APInfo();
			}
		}catch(Exception e){
			apInfo = null;
			AppLog.debug("");
		}
	}
	/***
	 * AP information is set to the list at the given index.
	 * @param index
	 * @param ssidString
	 * @param encryptType
	 * @see PrinterAP, APInfo
	 */
	public void setAPInfo(int index, String ssidString, int encryptType, int wpaEncrypt, int wpa2Encrypt, String password){
		// With no list allocated, or an index at or past its end, the entry is only logged and
		// dropped.
		if(this.apInfo==null){
			AppLog.debug("");
		}else{
			if(index>=apInfo.length){
				AppLog.debug("");
			}else{
				apInfo[index].set(ssidString, encryptType, wpaEncrypt, wpa2Encrypt, password);
			}
		}
	}

	public void setByte(byte[] data) {
		try {
			// A null data array throws here and is caught, leaving command null.
			command = new byte[data.length];
			for (int i = 0; i < data.length; i++) {
				command[i] = data[i];
			}
		} catch (Exception e) {
			AppLog.debug("");
			command = null;
		}
	}
	/**
	 * The class of NccResult is expanded.
	 * @param type	NccResult type
	 * @param resultcode
	 */
	public void setNccResult(int type, int resultcode) {
		this.result = new NccResult(type, resultcode);
	}
	/**
	 * The class of PrinterAP is expanded
	 * @param infraModeID
	 * @param apModeID
	 * @param apModeSSID
	 * @param wfdModeSSID
	 * @param wpa2on
	 * @param apModePassword
	 */
	public void setPrinterAP(String infraModeID, String apModeID,
			String apModeSSID, String wfdModeSSID, int wpa2on,
			String apModePassword) {
		this.printerAp = new PrinterAP(infraModeID, apModeID,
				apModeSSID, wfdModeSSID, wpa2on, apModePassword);
	}
	/***
	 * This method is used for Text analyzation.
	 * @param str
	 */
	public void setUri(String str) {
		try {
			// A null str throws here, and the catch leaves uri null.
			this.uri = new String(str);
		} catch (Exception e) {
			AppLog.debug("");
			uri = null;
		}
	}

	/**
	 * Throws the given exception without requiring it to be declared.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as an unchecked type at each call, so the compiler asks for no declaration
		// of the checked exception thrown.
		throw (T) thrown;
	}

}
