package clss.ncc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a PrinterAP from a parcel.
 */
public final class PrinterAPCreator implements Parcelable.Creator<PrinterAP> {
	@Override
	public PrinterAP createFromParcel(Parcel in) {
		return new PrinterAP(in);
	}

	@Override
	public PrinterAP[] newArray(int size) {
		return new PrinterAP[size];
	}
}
