/*
 * Supplies a value through ResultSource.get, choosing one of two static suppliers by the kind
 * fixed at construction. It also offers a static check for whether the caller is on the main
 * thread.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.printer;

import android.os.Looper;

import com.google.android.gms.internal.measurement.N4_2;
import com.google.android.gms.internal.measurement.O4_2;
import com.google.android.gms.internal.measurement.g6_2;
import com.google.android.gms.internal.measurement.j6_2;

import app.measurement.ResultSource;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.PrinterListener;

public final class ValueSupplier implements ResultSource {

    public static PrinterListener holder;
    public final int kind;

    public ValueSupplier(int kind) {
        this.kind = kind;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Override
    public Object get() {
        // kind 2 casts the O4_2 supplier's result to N4_2 and returns zzh() cast to int. Every
        // other kind returns zzi() from the g6_2 supplier's j6_2.
        switch (kind) {
            case 2:
                return (int) ((N4_2) O4_2.supplier.get()).zzh();
            default:
                return ((j6_2) g6_2.supplier.get()).zzi();
        }
    }
}
