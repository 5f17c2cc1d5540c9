/*
 * Holds the CNDEService instance for one binding: it is set from the LocalBinder on connect and
 * cleared on disconnect, so service is null while unbound.
 */
package com.fenrovex.oip.android.cms.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class CNDEServiceConnection implements ServiceConnection {
    public CNDEService service;

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        CNDEService.LocalBinder localBinder = (CNDEService.LocalBinder) binder;
        service = localBinder.getService();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        service = null;
    }

}
