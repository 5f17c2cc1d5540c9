/*
 * A TimerTask that ends discovery when it fires. It stops the singleton PrinterDiscovery and then
 * reports the timeout to its callback. It runs on the Timer's thread, not the main looper.
 */
package app.discovery;

import android.content.Context;

import java.util.TimerTask;

public final class TimeoutTask extends TimerTask {
    
    public final Context context;
    public final PrinterDiscovery.DiscoveryCallback callback;
    
    public TimeoutTask(Context context, PrinterDiscovery.DiscoveryCallback callback){
        this.context = context;
        this.callback = callback;
    }
    
    @Override
    public final void run() {
        PrinterDiscovery.getInstance().printers.size();
        // If scanning has already stopped, this returns at once, but onTimeout is still called.
        PrinterDiscovery.getInstance().stopDiscovery(context);
        this.callback.onTimeout();
    }
}
