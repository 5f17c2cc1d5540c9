package androidx.work.impl.model

import app.webarchive.MhtmlArchiver
import app.webarchive.DataUriResolver

// Several callbacks share this class; [a] selects which one runs.
public class b0_2 : Function1<Any?, Any?> {
  @JvmField public val a: Int
  @JvmField public val c: Any?
  @JvmField public val b: String
  @JvmField public val d: Any?

  public constructor(c: MhtmlArchiver, b: String, d: DataUriResolver) {
    // This constructor selects the CSS url() rewrite.
    a = 1
    this.c = c
    this.b = b
    this.d = d
  }

  public override fun invoke(p0: Any?): Any? {
    when (a) {
      else -> {
        val match = p0 as MatchResult
        val runner = c as MhtmlArchiver
        val cssUrl = b
        val resolveToDataUri = d as DataUriResolver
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
