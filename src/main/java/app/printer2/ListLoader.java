/*
 * Hands a callback a copy of the printer list, loading it once through a background LoadTask and
 * serving the cached copy after that. The loaded flag and cachedList are shared with LoadTask
 * under this object's lock.
 */
package app.printer2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import java.util.ArrayList;

import printer.registration.PrinterRegistrar;

public final class ListLoader {
   public boolean loaded;
   public ArrayList cachedList;

   @UiThread
   public final void load(@Nullable LoadCallback callback, PrinterRegistrar printerRegistrar) {
      ArrayList list;
      synchronized(this) {
         if (!this.loaded) {
            (new Thread(new LoadTask(this, printerRegistrar, callback))).start();
            // Returns at once; the list reaches the callback later, posted by LoadTask to the main
            // thread.
            return;
         }

         list = new ArrayList<>(this.cachedList);
      }

      callback.onLoaded(list);
   }

   public interface LoadCallback {
      @UiThread
      void onLoaded(@NonNull ArrayList list);
   }
}
