/*
 * Holds a printer's own access point settings, meaning three identifier strings, an SSID, a
 * password and an int flag, and passes them between Android components as a Parcelable. Both the
 * value constructor and copy go through set, which stores copies of the strings. The parcel order
 * differs from the constructor's argument order: the password sits between apModeSSID and
 * wfdModeSSID in the parcel, but comes last among the constructor arguments. Any change to one
 * parcel method must be matched in the other.
 */
package clss.ncc;

import android.os.Parcel;
import android.os.Parcelable;

public class PrinterAP implements Parcelable {

	public static final int NONE = 1;
	public static final int WPA2_PSK = 2;
	/** Result code */
	public static final int OK = 0;
	public static final int ERROR = 1;
	public static final int INVALIDPARAM = 2;
	public static final int ERROR_WEP_PASSWORD = 3;
	public static final int ERROR_WPA_PASSWORD = 4;
	public static final int NO_OBJECT = 5;

	public String infraModeID;
	public String apModeID;
	public String apModeSSID;
	/**
	 * Printer AP password.
	 */
	private String apModePassword;
	public String wfdModeSSID;
	public int wpa2on;
	/**
	 * Instance generation
	 */
	public PrinterAP(String infraModeID, String apModeID, String apModeSSID, String wfdModeSSID, int wpa2on, String apModePassword) {
		set(infraModeID, apModeID, apModeSSID, wfdModeSSID, wpa2on, apModePassword);
	}
	/**
	 * Fields are read in the order writeToParcel writes them, so apModePassword comes fourth here
	 * even though it is the last constructor argument.
	 */
	public PrinterAP(Parcel in) {
		infraModeID = in.readString();
		apModeID = in.readString();
		apModeSSID = in.readString();
		apModePassword = in.readString();
		wfdModeSSID = in.readString();
		wpa2on = in.readInt();
	}
	/***
	 * Duplicate of instance.
	 */
	public static PrinterAP copy(PrinterAP in){
		// Arguments follow the constructor order, so wfdModeSSID and wpa2on come before the
		// password.
		return new PrinterAP(in.infraModeID, in.apModeID, in.apModeSSID, in.wfdModeSSID, in.wpa2on, in.getAPModePassword());
	}
	/**
	 * Gives null for null input and otherwise a new String with equal content; the empty catch
	 * only covers that copy.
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
	/***
	 * Return Printer AP Password.
	 */
	public String getAPModePassword() {
		return apModePassword;
	}
	/***
	 * Set all internal information with this method.
	 * @param infraModeID Internal information
	 * @param apModeID Internal information
	 * @param apModeSSID SSID
	 * @param wfdModeSSID Internal information
	 * @param wpa2on Internal information
	 * @param apModePassword Password
	 */
	public void set(String infraModeID, String apModeID, String apModeSSID, String wfdModeSSID, int wpa2on, String apModePassword) {
		this.infraModeID = newString(infraModeID);
		this.apModeID = newString(apModeID);
		this.apModeSSID = newString(apModeSSID);
		this.wfdModeSSID = newString(wfdModeSSID);
		this.wpa2on = wpa2on;
		this.apModePassword = newString(apModePassword);
	}
	/**
	 * @param apModePassword セットする apModePassword
	 */
	public void setAPModePassword(String apModePassword) {
		// Stores the reference directly, unlike set, which copies the string through newString.
		this.apModePassword = apModePassword;
	}
	@Override
	public void writeToParcel(Parcel dest, int flag) {
		// This order must stay in step with the Parcel constructor: three IDs and SSID, password,
		// wfdModeSSID, then wpa2on.
		dest.writeString(infraModeID);
		dest.writeString(apModeID);
		dest.writeString(apModeSSID);
		dest.writeString(apModePassword);
		dest.writeString(wfdModeSSID);
		dest.writeInt(wpa2on);
	}
	public static final Parcelable.Creator CREATOR = new PrinterAPCreator();
}
