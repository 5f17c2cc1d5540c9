/*
 * Keeps distinct elements in an open-addressed array with linear probing: add places an element at
 * its hashed slot or the next free one and doubles the table once size reaches threshold, while
 * shiftDelete frees a slot and pulls later cluster entries back so probes still reach them. table,
 * mask and threshold must be set before the first add.
 */
package app.exception;

import io.reactivex.disposables.Disposable;

public final class ObjectHashSet<T> {
  public T[] table;
  public int mask;
  public int size;
  public int threshold;

  public final void add(Disposable t) {
    Object entry;
    T[] table = this.table;
    int mask = this.mask;
    // Multiplying the hash code and folding its high half into the low half spreads hash codes
    // before masking.
    int index = t.hashCode() * -1640531527;
    int n = (index ^ index >>> 16) & mask;
    T curr = table[n];
    if (curr != null) {
      if (curr.equals(t)) {
        return;
      }
      // Linear probing until a free slot or the same element is found.
      while (true) {
        n = n + 1 & mask;
        entry = table[n];
        if (entry == null) {
          break;
        }
        if (entry.equals(t)) {
          return;
        }
      }
    }
    table[n] = (T) t;
    this.size = index = this.size + 1;
    if (index >= this.threshold) {
      T[] t2 = this.table;
      n = t2.length;
      int capacity = n << 1;
      mask = capacity - 1;
      Object[] newTable = new Object[capacity];
      index = this.size;
      // Moves exactly size entries, scanning the old array downward past empty slots.
      while (index-- != 0) {
        do {
          entry = t2[--n];
        } while (entry == null);
        int index2 = entry.hashCode() * -1640531527;
        int index3 = (index2 ^ index2 >>> 16) & mask;
        if (newTable[index3] != null) {
          do {
            index3 = index3 + 1 & mask;
          } while (newTable[index3] != null);
        }
        newTable[index3] = t2[n];
      }
      this.mask = mask;
      // A doubled capacity of 32 gives a threshold of 24.
      this.threshold = (int) ((float) capacity * 0.75f);
      this.table = (T[]) newTable;
    }
  }

  /**
   * n must be the occupied slot being removed, with this set's current mask and table.
   */
  public final void shiftDelete(int n, int mask, Object[] table) {
    --this.size;
    block0: do {
      int n2 = n + 1;
      int n3 = n;
      while (true) {
        Object value;
        if ((value = table[n2 = n2 & mask]) == null) {
          table[n3] = null;
          return;
        }
        int index = value.hashCode() * -1640531527;
        int n4 = (index ^ index >>> 16) & mask;
        // Move the entry back when its home slot does not lie between the freed slot and its current slot.
        if (n3 <= n2
                ? n3 >= n4 || n4 > n2
                : n3 >= n4 && n4 > n2) {
          table[n3] = value;
          n = n2;
          continue block0;
        }
        ++n2;
      }
    } while (true);
  }
}
