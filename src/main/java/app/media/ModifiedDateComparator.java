/*
 * Orders image entries by ascending modification time, breaking ties by name. It is used to sort
 * the MediaStore scan results.
 */
package app.media;

import java.util.Comparator;

public final class ModifiedDateComparator implements Comparator {
    @Override
    public final int compare(Object lhs, Object rhs) {
        // The casts mean only ImageEntry objects can be compared; anything else throws
        // ClassCastException.
        ImageFileScanner.ImageEntry entryLhs = (ImageFileScanner.ImageEntry) lhs;
        ImageFileScanner.ImageEntry entryRhs = (ImageFileScanner.ImageEntry) rhs;
        int result;
        if (entryLhs.dateModified > entryRhs.dateModified) {
            result = 1;
        } else {
            if (entryLhs.dateModified == entryRhs.dateModified) {
                result = entryLhs.name.compareTo(entryRhs.name);
            } else {
                result = -1;
            }
        }
        return result;
    }
}
