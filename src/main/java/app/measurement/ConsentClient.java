package app.measurement;

import android.os.Bundle;
import android.os.RemoteException;

/** The connected measurement service. */
public interface ConsentClient {

    /** Sends the consent settings that request carries. */
    void sendConsent(Bundle request) throws RemoteException;
}
