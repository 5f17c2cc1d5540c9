/*
 * Returns an int read from one of two suppliers chosen by kind, and holds static state that the
 * device receivers in this package share.
 */
package app.device.settings;

import com.google.android.gms.internal.measurement.N4_2;
import com.google.android.gms.internal.measurement.O4_2;
import com.google.android.gms.internal.measurement.U4_2;
import com.google.android.gms.internal.measurement.V4_2;

import app.measurement.ResultSource;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;

public final class ConfigIntSupplier implements ResultSource {
    public final int kind;

    public ConfigIntSupplier(int i) {
        this.kind = i;
    }

    public static boolean sPendingFlag;
    /**
     * Replaced by the tracking and update receivers whenever they get a newer object for the
     * current device.
     */
    public static CNMLDevice sCurrentDevice;

    public static int mixHash(int i) {
        // Multiplies by one constant in long arithmetic, narrows to int, rotates left 15 bits,
        // then multiplies by a second constant and narrows again, so overflow wraps.
        return (int) (Integer.rotateLeft((int) (i * -862048943L), 15) * 461845907L);
    }

    @Override
    public Object get() {
        // Kind 3 reads O4_2's supplier and every other kind reads V4_2's; the value is cast to int
        // and returned boxed.
        switch (kind) {
            case 3:
                return (int) ((N4_2) O4_2.supplier.get()).f();
            default:
                return (int) ((U4_2) V4_2.supplier.get()).zza();
        }
    }
}
