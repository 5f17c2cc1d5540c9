/*
 * Orders objects by key extractors tried in array order; with no extractors every pair compares
 * equal.
 */
package util.sort;

import java.util.Comparator;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function1;

public final class MultiKeyComparator implements Comparator {
   public final Function1<Object, Object>[] keyExtractors;

   public MultiKeyComparator(Function1<Object, Object>[] keyExtractors) {
      this.keyExtractors = keyExtractors;
   }

   @Override
   public final int compare(Object first, Object second) {
      Function1<Object, Object>[] extractors = this.keyExtractors;

      // the first key that differs decides the order
      for (int index = 0; index < extractors.length; index++) {
         // Kotlin's compareValues ranks a null key below any non-null one; keys (30, "b") against
         // (30, "a") tie on the first and return positive on the second.
         int result = ComparisonsKt.compareValues((Comparable) extractors[index].invoke(first), (Comparable) extractors[index].invoke(second));
         if (result != 0) {
            return result;
         }
      }

      return 0;
   }
}
