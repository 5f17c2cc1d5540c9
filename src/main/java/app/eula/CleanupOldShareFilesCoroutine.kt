/*
 * Deletes .jpg and .mht files, in any letter case, from the share work directory when they were
 * last modified over a week ago; a missing directory means nothing is done.
 */
package app.eula

import java.io.File
import app.media.AppStorage

fun cleanupOldShareFiles() {
        val dir = File(AppStorage.workShareDir)
        if (!dir.isDirectory) return

        // Shared files older than seven days are removed
        val deadline = System.currentTimeMillis() - 604800000L

        // listFiles returns null on an I/O error, and the ?. then skips the loop entirely.
        dir.listFiles()?.forEach { file ->
            if (file.isFile && file.lastModified() < deadline
                && (file.name.endsWith(".jpg", ignoreCase = true) || file.name.endsWith(".mht", ignoreCase = true))
            ) {
                val deleted = file.delete()
                if (!deleted) {
                    file.path
                }
            }
        }
}
