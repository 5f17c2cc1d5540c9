package app.scan.control;

import com.google.android.gms.internal.measurement.v6_2;

import java.util.List;

import app.measurement.Z_2;
import app.measurement.t0_2;
import app.measurement.z0_2;

/**
 * Picks one output of the logger from a level and two scan flags, then formats with up to three
 * arguments.
 */
public final class LogDispatcher {

    public Object logger;

    /**
     * ログを出力する
     * @param level 利用するのログレベル
     * @param format ログフォーマット
     * @param args フォーマット以外の引数
     */
    public void logEvent (v6_2 level, String format, List args, boolean scanStatus, boolean scanSetupExe) {
        final Z_2 target;
        // Cases follow the lookup table in z0_2, not level.ordinal() itself.
        switch (z0_2.$SwitchMap$com$google$android$gms$internal$measurement$v6_2[level.ordinal()]) {
            case 1:
                target = ((t0_2)this.logger).d().w;
                break;
            case 2:
                // For cases 2 and 3 scanStatus wins; the last output is used only when scanStatus
                // is false and scanSetupExe is true.
                if (scanStatus) {
                    target = ((t0_2)this.logger).d().q;
                } else if (!scanSetupExe) {
                    target = ((t0_2)this.logger).d().r;
                } else {
                    target = ((t0_2)this.logger).d().p;
                }
                break;
            case 3:
                if(scanStatus) {
                    target = ((t0_2)this.logger).d().t;
                } else if(!scanSetupExe) {
                    target = ((t0_2)this.logger).d().u;
                } else {
                    target = ((t0_2)this.logger).d().s;
                }
                break;
            case 4:
                target = ((t0_2)this.logger).d().x;
                break;
            default:
                target = ((t0_2)this.logger).d().v;
                break;
        }
        // Zero or more than three arguments fall to the format-only call, dropping the arguments;
        // case 3 passes format first.
        switch (args.size()) {
            case 1:
                target.a(args.get(0), format);
                break;
            case 2:
                target.b(args.get(0), format, args.get(1));
                break;
            case 3:
                target.d(format, args.get(0), args.get(1), args.get(2));
                break;
            default:
                target.c(format);
                break;
        }
    }
}
