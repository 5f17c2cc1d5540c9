package util.sort;

import I8.l_2;
import U8.h_2;

import java.util.Comparator;

/**
 * Compares by the extractors in array order. An empty array makes every pair equal.
 */
public final class MultiKeyComparator implements Comparator {
   public final l_2[] keyExtractors;

   public MultiKeyComparator(l_2[] keyExtractors) {
      this.keyExtractors = keyExtractors;
   }

   @Override
   public final int compare(Object first, Object second) {
      l_2[] extractors = this.keyExtractors;

      // the first key that differs decides the order
      for (int index = 0; index < extractors.length; index++) {
         // Both objects go through the same extractor. A key that is not Comparable fails the cast
         // here.
         int result = h_2.c((Comparable) extractors[index].invoke(first), (Comparable) extractors[index].invoke(second));
         if (result != 0) {
            return result;
         }
      }

      return 0;
   }
}
