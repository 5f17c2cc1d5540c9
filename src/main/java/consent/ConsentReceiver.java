package consent;

import androidx.annotation.NonNull;

import java.util.List;

import jp.co.fenrovex.android.cnml.device.CNMLDevice;

/** Puts the result of an SSE consent update into the given list and wakes the thread waiting on this receiver. */
public final class ConsentReceiver implements CNMLDevice.UpdateSSEConsentStateReceiverInterface {

    public final List<Integer> stateList;

    public ConsentReceiver(List<Integer> stateList) {
        this.stateList = stateList;
    }

    @Override
    public void updateSSEConsentStateFinishNotify(@NonNull CNMLDevice device, int result) {
        synchronized (this.stateList) {
            this.stateList.add(result);
        }
        synchronized (this) {
            notifyAll();
        }
    }
}
