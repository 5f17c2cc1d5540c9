/*
 * A synchronized FIFO of PrinterInfo entries that hands one entry at a time to a pluggable
 * Resolver. enqueue starts resolving only when the new entry is alone in the queue.
 * completeCurrent drops the head and starts the next entry, so progress past the head depends on
 * completeCurrent being called after each resolve.
 */
package app.discovery;

import java.util.LinkedList;

public final class ResolveQueue {
    
    public final LinkedList<PrinterInfo> printers;
    public final Resolver resolver;
    
    public ResolveQueue(Resolver resolver){
        this.printers = new LinkedList<PrinterInfo>();
        this.resolver = resolver;
    }
    
    public final synchronized void enqueue(PrinterInfo serviceInfo) {
        this.printers.addLast(serviceInfo);
        // A size of 1 means nothing was in progress. The isEmpty test cannot fail once size is 1.
        if(this.printers.size() == 1 && !this.printers.isEmpty()){
            PrinterInfo firstServiceInfo = this.printers.getFirst();
            if(this.resolver != null){
                // resolve runs while this lock is held; a resolver that calls completeCurrent
                // synchronously re-enters the lock, which Java monitors allow.
                this.resolver.resolve(firstServiceInfo, this);
            }
        }
    }
    
    public final synchronized void completeCurrent() {
        // When the queue is empty, a call does nothing.
        if(this.printers.isEmpty())return;
        this.printers.pop();
        if(!this.printers.isEmpty()){
            PrinterInfo firstServiceInfo = this.printers.getFirst();
            if(this.resolver != null){
                this.resolver.resolve(firstServiceInfo, this);
            }
        }
    }
    
    public interface Resolver {
        public void resolve(PrinterInfo serviceInfo, ResolveQueue queue);
    }
}
