package app.webarchive

internal class UrlDirectoryPrefix : Function1<ChatScriptRunner.Resource, String> {
    override fun invoke(resource: ChatScriptRunner.Resource): String {
        val url = resource.url
        val lastSlash = url.lastIndexOf('/')
        // "a/b/c.css" gives "a/b/"; a URL with no slash is kept whole with "/" appended.
        return (if (lastSlash != -1) {
            url.substring(0, lastSlash)
        } else {
            url
        }).plus("/")
    }
}
