package app.binder;

import android.os.IInterface;
import android.os.Parcel;

/**
 * Writes a binder interface into a parcel.
 */
public final class ParcelUtil {

    private ParcelUtil() {
    }

    public static void write(Parcel parcel, IInterface value) {
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }
}
