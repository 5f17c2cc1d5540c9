package androidx.work.impl.model

import app.webarchive.MhtmlArchiver
import app.webarchive.DataUriResolver

// Several callbacks share this class; [kind] selects which one runs.
public class CssUrlRewriter : Function1<Any?, Any?> {
  @JvmField public val kind: Int
  @JvmField public val runner: Any?
  @JvmField public val cssUrl: String
  @JvmField public val resolveToDataUri: Any?

  public constructor(runner: MhtmlArchiver, cssUrl: String, resolveToDataUri: DataUriResolver) {
    // This constructor selects the CSS url() rewrite.
    kind = 1
    this.runner = runner
    this.cssUrl = cssUrl
    this.resolveToDataUri = resolveToDataUri
  }

  public override fun invoke(p0: Any?): Any? {
    when (kind) {
      else -> {
        val match = p0 as MatchResult
        val runner = runner as MhtmlArchiver
        val resolveToDataUri = resolveToDataUri as DataUriResolver
        // Replaces a relative or remote CSS url() with a data URI, or drops it per the font policy.
        val rawUrl = match.groupValues[2].trim()
        return when {
          // Absolute urls are returned exactly as matched, url() wrapper included.
          MhtmlArchiver.isAbsoluteUrl(rawUrl) -> match.value
          else -> {
            val resolvedUrl = MhtmlArchiver.resolveUrl(cssUrl, rawUrl)
            // A null result means the resolved url could not be inlined.
            val dataUri = resolveToDataUri.invoke(resolvedUrl) as String?
            when {
              dataUri == null -> {
                // Only remote urls fall under the font policy; an unresolved local url is always
                // replaced by an empty url().
                if (
                    MhtmlArchiver.isRemoteUrl(resolvedUrl) ||
                        MhtmlArchiver.isRemoteUrl(rawUrl)
                ) {
                  // SKIP_ALL empties the url and LEAVE_AS_REMOTE_URL keeps the resolved remote
                  // address; both leave a CSS comment behind.
                  when (runner.fontPolicy.kind) {
                    MhtmlArchiver.FontPolicy.Kind.SKIP_ALL -> "url(\"\") /* removed font due to policy */"
                    MhtmlArchiver.FontPolicy.Kind.LEAVE_AS_REMOTE_URL ->
                        "url(\"$resolvedUrl\") /* left remote font due to policy */"
                  }
                } else {
                  "url(\"\") /* removed $resolvedUrl */"
                }
              }
              else -> "url(\"$dataUri\")"
            }
          }
        }
      }
    }
  }
}
