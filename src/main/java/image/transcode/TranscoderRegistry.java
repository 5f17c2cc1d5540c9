/*
 * Answers which target classes a resource class can be transcoded to. If the requested class is
 * already a supertype of the resource class, the list holds just that class; otherwise each
 * registered entry that accepts the input and produces a subtype of the target adds the requested
 * class once. The method is synchronized, so it walks the entries under the registry's lock.
 */
package image.transcode;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;

public final class TranscoderRegistry {
   public final ArrayList entries = new ArrayList();

   @NonNull
   public final synchronized ArrayList getTranscodeClasses(@NonNull Class<?> resourceClass, @NonNull Class<?> transcodeClass) {
      ArrayList classes = new ArrayList();
      boolean assignable = transcodeClass.isAssignableFrom(resourceClass);
      if (assignable) {
         classes.add(transcodeClass);
         return classes;
      } else {
         Iterator iterator = this.entries.iterator();

         while (iterator.hasNext()) {
            TranscoderEntry entry = (TranscoderEntry) iterator.next();
            Class entryResourceClass = entry.resourceClass;
            boolean handles = entryResourceClass.isAssignableFrom(resourceClass);
            if (handles) {
               // For a Bitmap requested as Drawable, an entry from Bitmap to BitmapDrawable passes
               // both tests and adds Drawable; two such entries add it twice, and no match leaves
               // the list empty.
               handles = transcodeClass.isAssignableFrom(entry.transcodedClass);
               if (handles) {
                  classes.add(transcodeClass);
               }
            }
         }

         return classes;
      }
   }

   public static final class TranscoderEntry<Z, R> {
      public final Class<Z> resourceClass;
      public final Class<R> transcodedClass;
      public final ResourceTranscoder<Z, R> transcoder;

      public TranscoderEntry(@NonNull Class<Z> resourceClass, @NonNull Class<R> transcodedClass, @NonNull ResourceTranscoder<Z, R> transcoder) {
         this.resourceClass = resourceClass;
         this.transcodedClass = transcodedClass;
         this.transcoder = transcoder;
      }
   }
}
