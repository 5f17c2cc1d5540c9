package app.util;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * A certificate's binder face: its bytes in an object wrapper, and its hash.
 */
public interface ViewerParams extends IInterface {
    IObjectWrapper getObjectWrapper() throws RemoteException;

    int getHash() throws RemoteException;
}
