/*
 * Receives NsdManager discovery events and forwards them to the main-looper handler of its
 * PrinterDiscovery. Each found service of the printer type is wrapped in a ServiceResolver and
 * appended to the shared ResolveManager queue. Resolution starts here only when that entry is
 * alone in the queue; later entries are started by ResolveManager as each resolve finishes. Lost
 * services are removed from the manager's printer map by service name. The start, stop and failure
 * callbacks do nothing.
 */
package app.discovery;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public final class PrinterDiscoveryListener implements NsdManager.DiscoveryListener {
    
    public final PrinterDiscovery manager;
    public final Context context;
    
    public PrinterDiscoveryListener(Context context, PrinterDiscovery manager) {
        this.context = context;
        this.manager = manager;
    }
    
    @Override
    public final void onDiscoveryStarted(String serviceType) {}
    
    @Override
    public final void onDiscoveryStopped(String serviceType) {}
    
    @Override
    public final void onServiceFound(final NsdServiceInfo serviceInfo) {
        this.manager.handler.post(new Runnable() {
            @Override
            public void run() {
                if (!manager.scanning.get())return;
                if (!"_printer._tcp.".equals(serviceInfo.getServiceType()))return;
                ResolveManager resolveManager = ResolveManager.getInstance(context, PrinterDiscovery.getInstance());
                ResolveManager.ServiceResolver resolver =
                        resolveManager.new ServiceResolver(manager.nsdManager, serviceInfo, manager.callbackHolder);
                // Services are resolved one at a time; start resolving if the queue was empty
                synchronized(resolveManager){
                    resolveManager.resolveQueue.addLast(resolver);
                    // Size 1 means no resolve was in flight. For example, with A resolving, B
                    // arriving makes size 2 and waits until ResolveManager pops A and starts B.
                    if(resolveManager.resolveQueue.size() == 1){
                        LinkedList<ResolveManager.ServiceResolver> resolveQueue = resolveManager.resolveQueue;
                        if(!resolveQueue.isEmpty()){
                            ResolveManager.ServiceResolver firstElement = resolveQueue.getFirst();
                            if(firstElement.nsdManager != null){
                                firstElement.nsdManager.resolveService(firstElement.serviceInfo, firstElement);
                            }
                        }
                    }
                }
            }
        });
    }
    
    @Override
    public final void onServiceLost(NsdServiceInfo serviceInfo) {
        final String serviceName = serviceInfo.getServiceName();
        // Run on the main-looper handler, the same thread that stores resolve results in the map.
        this.manager.handler.post(new Runnable() {
            @Override
            public void run() {
        HashMap<String, PrinterInfo> printers = manager.printers;        
        // Matches by service name because the map key is the UUID. Only the first match is
        // removed, and breaking right after remove avoids a ConcurrentModificationException from
        // continuing the iteration.
        for(Map.Entry<String, PrinterInfo> printerEntry : printers.entrySet()){
            PrinterInfo printerInfo = printerEntry.getValue();
            if(printerInfo.name.equals(serviceName)){
                printers.remove(printerEntry.getKey());
                break;
            }
        }
            }
        });
    }
    
    @Override
    public final void onStartDiscoveryFailed(String serviceType, int errorCode) {}
    
    @Override
    public final void onStopDiscoveryFailed(String serviceType, int errorCode) {}
    
}
