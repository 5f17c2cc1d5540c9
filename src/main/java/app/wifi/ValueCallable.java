package app.wifi;

import java.util.concurrent.Callable;

import jp.co.fenrovex.bsd.ad.SnmpCommLib.SnmpCommunication.SnmpCommunicator;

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
        }
        return null;
    }
}
