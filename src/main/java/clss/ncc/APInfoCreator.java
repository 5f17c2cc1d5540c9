package clss.ncc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a APInfo from a parcel.
 */
public final class APInfoCreator implements Parcelable.Creator<APInfo> {
	@Override
	public APInfo createFromParcel(Parcel in) {
		return new APInfo(in);
	}

	@Override
	public APInfo[] newArray(int size) {
		return new APInfo[size];
	}
}
