package jp.co.fenrovex.bsd.ad.pixmaprint.network.print;

import android.os.Parcel;
import android.os.Parcelable;

import clss.CLSSPrintSettings;

/** このクラスには、印刷設定情報を保持する */
/** This class contains the printing settings. */
public class PrintSettings implements Parcelable {

    /** このクラスを復元するParcelable.Creatorを生成する  */
    /** This instantiates Parcelable.Creator to restore the class. */
	public static final Parcelable.Creator CREATOR = new AlmValue();

    /** 印刷設定  */
    /** Printing settings. */
	public CLSSPrintSettings settings;

    @Override
	public int describeContents() {

		return 0;
	}

	@Override
	public String toString(){
	    return "";
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Only these six values travel, in this order. The Parcel constructor reads them in the
		// same order, and subclasses append their data after them.
		parcel.writeInt(settings.papersize);
		parcel.writeInt(settings.mediatype);
		parcel.writeInt(settings.borderlessprint);
		parcel.writeInt(settings.colormode);
		parcel.writeInt(settings.duplexprint);
		parcel.writeInt(settings.pli_agreement);
	}



    /**
     * コンストラクタ(復元用) 復元中の PrintSettings を作成する
     * @param parcel 印刷設定
     */
	public PrintSettings(Parcel parcel) {

	    // init() runs first so fields not carried in the parcel keep its defaults.
	    this.settings = new CLSSPrintSettings();
		settings.init();

		settings.papersize = parcel.readInt();
		settings.mediatype = parcel.readInt();
		settings.borderlessprint = parcel.readInt();
		settings.colormode = parcel.readInt();
		settings.duplexprint = parcel.readInt();
		settings.pli_agreement = parcel.readInt();
	}

    /**
     * コンストラクタ。 指定された CLSSPrintSettings で新しいインスタンスを作成する.
     * @param setting 印刷設定
     */
	public PrintSettings(CLSSPrintSettings setting) {

	    // The fields are copied into a new object, so the caller's setting can change later
	    // without affecting this one.
	    this.settings = new CLSSPrintSettings();
		settings.init();

		// A null setting leaves all fields at their init() defaults.
		if (setting != null) {
			settings.papersize = setting.papersize;
			settings.mediatype = setting.mediatype;
			settings.borderlessprint = setting.borderlessprint;
			settings.colormode = setting.colormode;
			settings.duplexprint = setting.duplexprint;
			settings.pli_agreement = setting.pli_agreement;
		}
	}

	/** このクラスを格納するCLSSPrintSettingsを返す */
	/** This method returns the CLSSPrintSettings that this class has.*/
	public CLSSPrintSettings getSettings() {

		return settings;
	}
}
