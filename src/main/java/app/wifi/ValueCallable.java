package app.wifi;

import com.google.firebase.inappmessaging.internal.DisplayCallbacksImpl;

import java.util.concurrent.Callable;

import jp.co.fenrovex.bsd.ad.SnmpCommLib.SnmpCommunication.SnmpCommunicator;

import x0.j_2;

public final class ValueCallable implements Callable {
    public final int opcode;
    public final Object target;

    public ValueCallable(Object target, int opcode) {
        this.opcode = opcode;
        this.target = target;
    }

    @Override
    public final Object call() {
        switch (this.opcode) {
            case 0:
                return ((SnmpCommunicator) this.target).getWepPid3Password();
            default:
                return DisplayCallbacksImpl.e((j_2) this.target);
        }
    }
}
