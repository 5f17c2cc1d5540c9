package jp.co.fenrovex.bsd.ad.pixmaprint.network.print;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** このクラスは印刷パラメータ情報を保持する */
/** This class contains the print parameters. */
public class PrintParams extends PrintSettings implements Parcelable {
	
	/** プリンタのシリアル番号 */
	/** Serial number of printer. */
	public String serialNumber = null;

	/** プリンタのMacアドレス */
	/** Printer's Mac address. */
	public byte[] macAddress = null;
	
	/** ジョブ名 */
	/** Job name. */
	public String jobName = null;
	
	/** ファイルリスト */
	/** File list. */
	public List fileList = null;
	
	/** 印刷部数 */
	/** This field will have the number of copies. */
	public int copies;
	
	/** 印刷時のユーザID */
	/** Printing user ID. */
	public String userId = null;
	
	/** 印刷時のパスワード */
	/** Printing password. */
	public String password = null;
	
	/** 印刷ページ数 */
	/** This field will have the page count. */
	public int pageCount = 0;
	
	/** 印刷種別 */
	/** This field will have the print mode. */
	public int printMode;
	
	/** このクラスを復元するためParcelable.Creatorを生成する  */
	/** This instantiates Parcelable.Creator to restore the class. */
    public static final Parcelable.Creator CREATOR = new PrintParamsCreator();

    @Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		
		// The superclass fields go first, and the Parcel constructor reads them first through
		// super(in). Every write below must match the read order there exactly.
		super.writeToParcel(parcel, flags);
				
		// プリンタのシリアル番号とMacアドレスを保持 
		// Saves the printer's serial number and Mac address.
		if (serialNumber != null && macAddress != null) {
			// Both serial number and MAC address must be present and the address exactly 6 bytes.
			// Otherwise both are written as absent and come back null.
			if (macAddress.length != 6) {
				parcel.writeInt(-1);
			} else {
				parcel.writeInt(0);
				parcel.writeString(serialNumber);
				parcel.writeByteArray(macAddress);
			}
		} else {
			parcel.writeInt(-1);
		}
		
		// ジョブ名を保持 
		// Saves the job name.
		if (jobName == null) {
			// Each optional field is preceded by a marker: 0 means a value follows, -1 means null.
			// The reader treats any nonzero marker as null.
			parcel.writeInt(-1);
		} else {
			parcel.writeInt(0);
			parcel.writeString(jobName);
		}
		
		// ファイルリストを保持 
		// Saves the file list.
		if (fileList == null) {
			parcel.writeInt(-1);
		} else {
			parcel.writeInt(0);
			// The list is written as strings, so fileList must hold only String elements.
			parcel.writeStringList(fileList);
		}
		
		// 印刷部数を保持 
		// Saves the number of copies to print.
		parcel.writeInt(copies);
		
		// 印刷時のユーザIDを保持 
		// Saves the printing user ID.
		if (userId == null) {
			parcel.writeInt(-1);
		} else {
			parcel.writeInt(0);
			parcel.writeString(userId);
		}
		
		// 印刷時のパスワードを保持 
		// Saves the printing password.
		if (password == null) {
			parcel.writeInt(-1);
		} else {
			parcel.writeInt(0);
			parcel.writeString(password);
		}
		
		// 印刷ページ数を保持 
		// Saves the page count.
		parcel.writeInt(pageCount);
		
		// 印刷種別を保持 
		// Saves the print mode.
		parcel.writeInt(printMode);
		
		return;
	}
	
	/**
	 * コンストラクタ
	 * ジョブ名を指定して新しい PrintParams を作成する
	 * @param jobName ジョブ名
	 * @param fileList ファイルリスト
	 * @param ps 印刷設定
	 * @param copies 印刷部数
	 * @param userId ユーザID
	 * @param password パスワード
	 * @param pageCount ページ数
	 * @param printMode 印刷種別
	 */
	public PrintParams(String jobName, List fileList, PrintSettings ps, int copies, String userId, String password, int pageCount, int printMode) {
		
		// ps must not be null. Its settings are copied into a new object by the superclass, so
		// later changes to ps do not reach this instance. serialNumber and macAddress stay null
		// here.
		super(ps.getSettings());
		this.jobName = jobName;
		this.fileList = fileList;
		this.copies = copies;
		this.userId = userId;
		this.password = password;
		this.pageCount = pageCount;
		this.printMode = printMode;
	}
	
	/**
	 * コンストラクタ
	 * プリンタのシリアル番号とMacアドレスを指定して新しい PrintParams を作成する
	 * @param serialNumber シリアル番号
	 * @param macAddress Macアドレス
	 * @param fileList ファイルリスト
	 * @param ps 印刷設定
	 * @param copies 印刷部数
	 * @param userId ユーザID
	 * @param password パスワード
	 * @param pageCount ページ数
	 * @param printMode 印刷種別
	 */
	public PrintParams(String serialNumber, byte[] macAddress, List fileList, PrintSettings ps, int copies, String userId, String password, int pageCount, int printMode) {
		
		// jobName stays null with this constructor.
		super(ps.getSettings());
		this.serialNumber = serialNumber;
		this.macAddress = macAddress;
		this.fileList = fileList;
		this.copies = copies;
		this.userId = userId;
		this.password = password;
		this.pageCount = pageCount;
		this.printMode = printMode;
	}
	
	/**
	 * コンストラクタ(復元用) 復元中の PrintParams を作成する
	 * @param in 印刷設定
	 */
	public PrintParams(Parcel in) {
		
		// Reads must follow the exact order of writeToParcel.
		super(in);
		
		// プリンタのシリアル番号とMacアドレスを復元 
		// Restores the serial number and Mac address.
		if (in.readInt() == 0) {
			serialNumber = in.readString();
			// The writer only emits 6-byte addresses, and readByteArray needs the array length to
			// match what was written.
			macAddress = new byte[6];	
			in.readByteArray(macAddress);
		} 

		// ジョブ名を復元 
		// Restores the job name.
		if (in.readInt() == 0) {
			jobName = in.readString();
		} 
		
		// ファイルリストを復元 
		// Restores the file list.
		if (in.readInt() == 0) {
			// A null marker leaves fileList null rather than empty.
			fileList = new ArrayList();
			in.readStringList(fileList);
		} 
		
		// 印刷部数を復元 
		// Restores the number of copies of the file to print.
		copies = in.readInt();
		
		// 印刷時のユーザIDを復元 
		// Restores the printing user ID.
		if (in.readInt() == 0) {
			userId = in.readString();
		} 
		
		// 印刷時のパスワードを復元 
		// Restores the printing password.
		if (in.readInt() == 0) {
			password = in.readString();
		} 
		
		// 印刷ページ数を復元 
		// Restores the page count.
		pageCount = in.readInt();
		
		// 印刷種別を復元 
		// Restores the print mode.
		printMode = in.readInt();
	}
}
