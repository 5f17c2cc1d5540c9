/*
 * Classifies a resource by its lowercased MIME type or its URL suffix, and a font match always
 * wins over an allowed match, so a font URL that also looks like an image is still rejected.
 */
package app.webarchive

import java.util.Locale

// Fonts are never prefetched; images, stylesheets and scripts are
class PrefetchUrlFilter {
    fun shouldPrefetch(url: String, mimeType: String?): Boolean {
        // A null MIME type stays null, so only the URL checks can match, and trim drops
        // surrounding spaces.
        val mime = mimeType?.lowercase(Locale.ROOT)?.trim()
        val lowerUrl = url.lowercase(Locale.ROOT)
        // A suffix followed by '?' catches query strings, so 'a.woff2?v=3' counts as a font, while
        // 'a.woff#x' does not.
        val isFont = (mime != null && (mime.startsWith("font/") || mime == "application/font-woff" || mime == "application/vnd.ms-fontobject")) ||
                lowerUrl.endsWith(".woff") || lowerUrl.contains(".woff?") ||
                lowerUrl.endsWith(".woff2") || lowerUrl.contains(".woff2?") ||
                lowerUrl.endsWith(".ttf") || lowerUrl.contains(".ttf?") ||
                lowerUrl.endsWith(".otf") || lowerUrl.contains(".otf?") ||
                lowerUrl.endsWith(".eot") || lowerUrl.contains(".eot?")
        if (isFont) return false
        val isAllowed = (mime != null && (mime.startsWith("image/") || mime == "text/css" || mime == "application/javascript" || mime == "text/javascript" || mime == "application/x-javascript")) ||
                lowerUrl.endsWith(".css") || lowerUrl.contains(".css?") ||
                lowerUrl.endsWith(".js") || lowerUrl.contains(".js?") ||
                lowerUrl.endsWith(".png") || lowerUrl.contains(".png?") ||
                lowerUrl.endsWith(".jpg") || lowerUrl.contains(".jpg?") ||
                lowerUrl.endsWith(".jpeg") || lowerUrl.contains(".jpeg?") ||
                lowerUrl.endsWith(".gif") || lowerUrl.contains(".gif?") ||
                lowerUrl.endsWith(".webp") || lowerUrl.contains(".webp?") ||
                lowerUrl.endsWith(".svg") || lowerUrl.contains(".svg?") ||
                lowerUrl.endsWith(".ico") || lowerUrl.contains(".ico?")
        // Anything unmatched, such as text/html or a .json URL, is not prefetched.
        return isAllowed
    }
}
