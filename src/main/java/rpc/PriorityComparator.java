/*
 * Sorts Resolution objects by port, lowest first, by casting both arguments and subtracting their
 * ports.
 */
package rpc;

import java.util.Comparator;

/**
 * Orders resolutions by ascending port.
 */
public final class PriorityComparator implements Comparator {
  @Override
  public final int compare(Object first, Object second) {
    Resolution a = (Resolution) first;
    Resolution b = (Resolution) second;
    return a.getPort() - b.getPort();
  }
}
