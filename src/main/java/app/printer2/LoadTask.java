/*
 * Background job started by ListLoader.load. It fills the owner's cache from the registrar's
 * printer manager and marks the owner loaded, all inside the owner's monitor. It then posts a copy
 * of the list to the callback on the main looper.
 */
package app.printer2;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import printer.registration.PrinterRegistrar;

public final class LoadTask implements Runnable {
   public final ListLoader.LoadCallback callback;
   public final PrinterRegistrar loader;
   public final ListLoader owner;

   public LoadTask(ListLoader owner, PrinterRegistrar loader, ListLoader.LoadCallback callback) {
      this.owner = owner;
      this.loader = loader;
      this.callback = callback;
   }

   @Override
   public final void run() {
      // 10 is Android's background priority, below the UI thread's.
      android.os.Process.setThreadPriority(10);
      synchronized(this.owner) {
         // Only the first task fills the cache. A task that finds it already set hands on a copy
         // of it.
         if (this.owner.cachedList == null) {
            this.owner.cachedList = this.loader.printerManager.getPrinters();
         }
         // A new ArrayList is posted, so adding or removing entries in the callback never alters
         // the cache.
         final ArrayList list = new ArrayList<>(this.owner.cachedList);
         this.owner.loaded = true;
         (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public final void run() {
               LoadTask.this.callback.onLoaded(list);
            }
         });
      }
   }
}
