/*
 * Returns a resource URL cut back to its last slash, with a slash appended.
 */
package app.webarchive

internal class UrlDirectoryPrefix : Function1<MhtmlArchiver.Resource, String> {
    override fun invoke(resource: MhtmlArchiver.Resource): String {
        val url = resource.url
        val lastSlash = url.lastIndexOf('/')
        return (if (lastSlash != -1) {
            url.substring(0, lastSlash)
        } else {
            url
        }).plus("/")
    }
}
