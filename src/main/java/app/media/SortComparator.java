/*
 * Orders image entries for the file-system scan: by name alone in mode 1, otherwise by ascending
 * modification time with ties broken by name, the same as ModifiedDateComparator.
 */
package app.media;

import java.util.Comparator;

public final class SortComparator implements Comparator {
    public final int sortMode;

    public SortComparator(int mode) {
        this.sortMode = mode;
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        ImageFileScanner.ImageEntry entryLhs = (ImageFileScanner.ImageEntry) lhs;
        ImageFileScanner.ImageEntry entryRhs = (ImageFileScanner.ImageEntry) rhs;
        int result;
        // Example: in mode 1, "b.jpg" sorts before "c.jpg" whatever their dates. String.compareTo
        // makes the order case-sensitive.
        if (this.sortMode == 1) {
            result = entryLhs.name.compareTo(entryRhs.name);
        } else {
            if (entryLhs.dateModified > entryRhs.dateModified) {
                result = 1;
            } else {
                if (entryLhs.dateModified == entryRhs.dateModified) {
                    result = entryLhs.name.compareTo(entryRhs.name);
                } else {
                    result = -1;
                }
            }
        }
        return result;
    }
}
