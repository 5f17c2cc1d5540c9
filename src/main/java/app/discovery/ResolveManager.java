/*
 * Serializes NsdManager resolve requests so that one service is resolved at a time. A process-wide
 * instance holds a FIFO of ServiceResolver listeners, and the head is the request in progress.
 * When it resolves or fails, its listener posts to the main looper, pops the head and starts the
 * next one. Successful results become PrinterInfo objects; Canon devices whose model lacks SELPHY
 * are stored in the discovery map under their UUID and reported to the callback. Queue access is
 * synchronized on the ResolveManager instance.
 */
package app.discovery;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public final class ResolveManager {
    
    public static ResolveManager instance=null;
    
    // Pending resolve requests; the head is the one being resolved
    public final LinkedList<ServiceResolver> resolveQueue;
    public Handler handler=null;
    public PrinterDiscovery manager=null;
    
    /**
     * The handler uses the context's main looper, and manager is fixed at first creation through
     * getInstance.
     */
    public ResolveManager(Context context, PrinterDiscovery manager){
        this.resolveQueue = new LinkedList<ServiceResolver>();
        this.handler = new Handler(context.getMainLooper());
        this.manager = manager;
    }
    
    /**
     * Each resolver is both a queue entry and its own resolve listener. It keeps the NsdManager
     * and CallbackHolder from when it was queued, so results go to the callback of the start that
     * queued it.
     */
    public final class ServiceResolver implements NsdManager.ResolveListener {
        
        public final NsdManager nsdManager;
        public final NsdServiceInfo serviceInfo;
        public final CallbackHolder callbackHolder;
        
        public ServiceResolver(NsdManager nsdManager, NsdServiceInfo serviceInfo, CallbackHolder callbackHolder){
            this.nsdManager = nsdManager;
            this.serviceInfo = serviceInfo;
            this.callbackHolder = callbackHolder;
        }
        
        @Override
        public final void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
            // A failed service is dropped without being reported, and the queue moves on to the
            // next entry.
            handler.post(new Runnable() {
                
                @Override
                public void run() {
                    synchronized(ResolveManager.this){
                        // After a stop, this returns without popping, since stopDiscovery has
                        // already cleared the queue.
                        if(!manager.scanning.get())return;
                        if(resolveQueue.isEmpty())return;
                        resolveQueue.pop();
                        if(!resolveQueue.isEmpty()){
                            ServiceResolver firstElement = resolveQueue.getFirst();
                            if(firstElement.nsdManager != null){
                                firstElement.nsdManager.resolveService(firstElement.serviceInfo, firstElement);
                            }
                        }
                    }
                }
            });
        }
        
        @Override
        public final void onServiceResolved(final NsdServiceInfo serviceInfo) {
            handler.post(new Runnable() {
                
                @Override
                public void run() {
                    // Attributes are read case-insensitively; a key that is missing, or that has
                    // no value, gives null.
                    if(serviceInfo == null)return;
                    
                    String uuid, manufacturer, model, staple;
                    uuid = getAttribute(serviceInfo, "UUID");
                    manufacturer = getAttribute(serviceInfo, "usb_MFG");
                    model = getAttribute(serviceInfo, "usb_MDL");
                    staple = getAttribute(serviceInfo, "Staple");
                    String host = serviceInfo.getHost().getHostAddress();
                    String serviceName = serviceInfo.getServiceName();
                    PrinterInfo printerInfo = new PrinterInfo();
                    printerInfo.name = serviceName;
                    printerInfo.host = host;
                    printerInfo.uuid = uuid;
                    printerInfo.model = model;
                    printerInfo.staple = staple;
                    CallbackHolder callbackHolder = ServiceResolver.this.callbackHolder;
                    PrinterDiscovery manager = callbackHolder.manager;
                    // Only Canon printers that are not SELPHY models are reported
                    if(manager.scanning.get()){
                        if(manufacturer != null){
                            if("Canon".equals(manufacturer)){
                                if((model == null) || !Pattern.compile("SELPHY").matcher(model).find()){
                                    // A null UUID is stored under the null key. A second printer
                                    // with the same UUID replaces the first, but both are still
                                    // reported to the callback.
                                    manager.printers.put(uuid, printerInfo);
                                    callbackHolder.callback.onPrinterFound(printerInfo);
                                }
                            }
                        }
                    }
                    // The queue advances whether or not the printer was reported, so filtered-out
                    // services still release the head.
                    synchronized(ResolveManager.this){
                        if(!ResolveManager.this.manager.scanning.get())return;
                        if(resolveQueue.isEmpty())return;
                        // pop removes whatever is at the head, assumed to be this resolver, and
                        // then the next entry is started.
                        resolveQueue.pop();
                        if(!resolveQueue.isEmpty()){
                            ServiceResolver firstElement = resolveQueue.getFirst();
                            if(firstElement.nsdManager != null){                            
                                firstElement.nsdManager.resolveService(firstElement.serviceInfo, firstElement);
                            }
                        }
                    }
                }
            });
        }
        
    }
    
    /**
     * Returns the value of the first attribute whose key equals the given key ignoring case, or
     * null if there is none.
     */
    public static String getAttribute(NsdServiceInfo serviceInfo, String key){
        String result = null;
        Map<String, byte[]> attributes = serviceInfo.getAttributes();
        // Locale.US keeps the lower-casing independent of the device locale, for example Turkish
        // dotted and dotless i.
        key = key.toLowerCase(Locale.US);
        for(Map.Entry<String, byte[]> attributeEntry : attributes.entrySet()){
            String attributeKey = attributeEntry.getKey().toLowerCase(Locale.US);
            if(attributeKey.equals(key) && attributeEntry.getValue() != null){
                // Decodes the bytes with the platform default charset.
                result = new String(attributeEntry.getValue());
                break;
            }
        }
        return result;
    }
    
    /**
     * Arguments are only used on the first call; later calls ignore them.
     */
    public static synchronized ResolveManager getInstance(Context context, PrinterDiscovery manager) {
        if(instance == null)instance = new ResolveManager(context, manager);
        return instance;
    }
    
}
