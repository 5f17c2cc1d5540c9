package app.webarchive

// variant 0 tells whether a resource is a stylesheet; any other variant is a no-op callback.
internal class CssResourcePredicate(@JvmField val variant: Int) : Function1<Any?, Any> {
    override fun invoke(value: Any?): Any {
        when (variant) {
            0 -> {
                val resource = value as MhtmlArchiver.Resource
                val mt = resource.mimeType?.lowercase()?.trim()
                // Any URL containing ".css", even inside a query string, counts as a stylesheet
                // whatever its mime type.
                return mt == "text/css" || resource.url.lowercase().contains(".css")
            }
            else -> return Unit
        }
    }
}
