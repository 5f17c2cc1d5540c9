/*
 * Orders files by name alone, using case-sensitive String ordering.
 */
package app.eula

import java.io.File

class FileNameComparator : Comparator<File> {
        override fun compare(o1: File, o2: File): Int {
            return compareValues(o1.name, o2.name)
        }
}
