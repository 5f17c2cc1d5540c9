/*
 * Holds one access point's SSID, its encryption type codes and a password, and carries them
 * between Android components as a Parcelable. Both constructors that take values go through set,
 * which stores copies of the strings. The parcel constructor and writeToParcel must keep the same
 * field order. The result code constants are plain values and are not used inside this class.
 */
package clss.ncc;

import android.os.Parcel;
import android.os.Parcelable;

public class APInfo implements Parcelable {

	/** Result code */
	public static final int OK = 0;
	public static final int ERROR = 1;
	public static final int INVALIDPARAM = 2;
	public static final int ERROR_WEP_PASSWORD = 3;
	public static final int ERROR_WPA_PASSWORD = 4;
	public static final int NO_OBJECT = 5;

	public String ssidString;
	public int encryptType;
	public int wpaEncrypt;
	public int wpa2Encrypt;
	private String password;
	/**
	 * コンストラクタ
	 */
	public APInfo() {
	}
	/**
	 * The password is left null here, since set receives null for it; callers set it afterwards
	 * with setPassword, as copy does.
	 */
	public APInfo(String ssidString, int encryptType, int wpaEncrypt,
			int wpa2Encrypt) {
		super();
		set(ssidString, encryptType, wpaEncrypt, wpa2Encrypt, null);
	}
	/**
	 * Reads ssidString, then the three ints, then password, which is the exact order writeToParcel
	 * writes them; changing either side alone shifts every later field.
	 */
	public APInfo(Parcel in) {
		ssidString = in.readString();
		encryptType = in.readInt();
		wpaEncrypt = in.readInt();
		wpa2Encrypt = in.readInt();
		password = in.readString();
	}
	/***
	 * A instance is created by this method.
	 */
	public static APInfo copy(APInfo in){
		APInfo result = new APInfo(in.ssidString, in.encryptType, in.wpaEncrypt, in.wpa2Encrypt);
		// Unlike set, setPassword stores the given reference as is, so the copy shares the
		// source's password string.
		result.setPassword(in.getPassword());
		return result;
	}
	/**
	 * Returns null for a null input and otherwise a new String with the same characters; the catch
	 * only swallows an exception from that step.
	 */
	private String newString(String in){
		String result = null;
		try{
			if(in!=null){
				result = new String(in);
			}
		}catch(Exception e){

		}
		return result;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public String getPassword() {
		return password;
	}
	/***
	 * All fields are set by this method.
	 * @param ssidString SSID
	 * @param encryptType Encryption type
	 * @param wpaEncrypt WPA Encryption type
	 * @param wpa2Encrypt WPA2 Encryption type
	 * @param password Password
	 */
	public void set(String ssidString, int encryptType, int wpaEncrypt,
			int wpa2Encrypt, String password) {
		this.ssidString = newString(ssidString);
		this.encryptType = encryptType;
		this.wpaEncrypt = wpaEncrypt;
		this.wpa2Encrypt = wpa2Encrypt;
		this.password = newString(password);
	}
	/**
	 * @param password セットする password
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String toString() {
		// The password is left out of this text, so only the SSID and the three type codes appear.
		StringBuilder sb = new StringBuilder();
		sb.append("SSID=");
		sb.append(this.ssidString);
		sb.append(", ");
		sb.append(String.format("Type=%d, WPA=%d, WPA2=%d", this.encryptType, this.wpaEncrypt, this.wpa2Encrypt));
		return sb.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(ssidString);
		dest.writeInt(encryptType);
		dest.writeInt(wpaEncrypt);
		dest.writeInt(wpa2Encrypt);
		dest.writeString(password);
	}
	public static final Parcelable.Creator CREATOR = new APInfoCreator();
}
