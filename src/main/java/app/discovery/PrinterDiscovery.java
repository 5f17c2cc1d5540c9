/*
 * Runs DNS-SD discovery of printer services as a process-wide singleton. startDiscovery clears
 * earlier results, wraps the caller's callback in a CallbackHolder, takes a Wi-Fi multicast lock
 * and starts NsdManager discovery with a PrinterDiscoveryListener; stopDiscovery undoes these
 * steps. The scanning flag is shared with the listener and ResolveManager, which drop events once
 * it is false. The printers map is filled and pruned by runnables posted to the main-looper
 * handler. The shared ResolveManager queue is cleared on both start and stop, so no pending
 * resolve carries over between runs.
 */
package app.discovery;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PrinterDiscovery {
    
    public static PrinterDiscovery instance=null;
    
    public Timer refreshTimer;
    public PrinterDiscoveryListener discoveryListener;
    public WifiManager.MulticastLock multicastLock;
    public NsdManager nsdManager;
    public CallbackHolder callbackHolder;
    
    /**
     * Keyed by the UUID attribute, as stored by ResolveManager, and read and written from the
     * main-looper handler.
     */
    public final HashMap<String, PrinterInfo> printers;
    public final Handler handler;
    public final AtomicBoolean scanning;
       
    public PrinterDiscovery(){
        this.handler = new Handler(Looper.getMainLooper());
        this.scanning = new AtomicBoolean(false);
        this.printers = new HashMap<String, PrinterInfo>();        
    }        
    
    public static synchronized PrinterDiscovery getInstance() {
        if(instance == null)instance = new PrinterDiscovery();
        return instance;
    }
    
    public final void startDiscovery(Context context, DiscoveryCallback callback){
        this.printers.clear();
        this.callbackHolder = new CallbackHolder(this, callback);
        this.nsdManager = (NsdManager)context.getSystemService(Context.NSD_SERVICE);
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if(wifiManager != null){
            // Releases a lock still held from an earlier start without a stop, so repeated starts
            // do not stack lock holds.
            if(this.multicastLock != null && this.multicastLock.isHeld())this.multicastLock.release();
            this.multicastLock = wifiManager.createMulticastLock(PrinterDiscovery.class.getName());
            this.multicastLock.acquire();
        }
        this.discoveryListener = new PrinterDiscoveryListener(context, this);
        // getInstance only uses its arguments when it first creates the ResolveManager; later
        // calls return the existing one unchanged.
        ResolveManager resolveManager = ResolveManager.getInstance(context, getInstance());
        synchronized(resolveManager){
            resolveManager.resolveQueue.clear();
        }
        // Set before discoverServices so that services reported right away are not dropped by the
        // scanning checks.
        this.scanning.set(true);
        this.nsdManager.discoverServices("_printer._tcp.", NsdManager.PROTOCOL_DNS_SD, this.discoveryListener);
    }
    
    public synchronized final void stopDiscovery(Context context) {
        // compareAndSet makes stop run once per start; a second call, or a call with no scan
        // running, returns here.
        if(!this.scanning.compareAndSet(true, false))return;
        if(this.nsdManager != null){
            try {
                // Exceptions are swallowed; if this throws, discoveryListener and nsdManager keep
                // their old values.
                this.nsdManager.stopServiceDiscovery(this.discoveryListener);
                this.discoveryListener = null;
                this.nsdManager = null;
            } catch(Exception e) {}
        }
        ResolveManager resolveManager = ResolveManager.getInstance(context, this);
        synchronized(resolveManager){
            resolveManager.resolveQueue.clear();
        }
        if(this.multicastLock != null){
            this.multicastLock.release();
            this.multicastLock = null;
        }
        if(this.refreshTimer != null){
            this.refreshTimer.cancel();
            this.refreshTimer = null;
        }
        
    }
    
    public interface DiscoveryCallback {
        public void onPrinterFound(PrinterInfo printer);
        public void onTimeout();
    }
}
