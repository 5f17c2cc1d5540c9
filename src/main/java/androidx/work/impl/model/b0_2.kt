package androidx.work.impl.model

import androidx.sqlite.SQLiteConnection
import app.webarchive.MhtmlArchiver
import app.webarchive.DataUriResolver
import webarchive.UrlMode

// Several callbacks share this class; [a] selects which one runs.
public class b0_2 : Function1<Any?, Any?> {
  @JvmField public val a: Int
  @JvmField public val c: Any?
  @JvmField public val b: String
  @JvmField public val d: Any?

  public constructor(c: MhtmlArchiver, b: String, d: DataUriResolver) {
    // This constructor always selects the CSS url() rewrite; the other one selects mode 0.
    a = 1
    this.c = c
    this.b = b
    this.d = d
  }

  public override fun invoke(p0: Any?): Any? {
    when (a) {
      0 -> {
        val connection = p0 as SQLiteConnection
        return WorkSpecDao_Impl.M(b, c as List<*>, d as WorkSpecDao_Impl, connection)
      }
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
                  // OMIT empties the url and ABSOLUTE keeps the resolved remote address; both
                  // leave a CSS comment behind.
                  when (runner.fontPolicy.mode) {
                    UrlMode.OMIT -> "url(\"\") /* removed font due to policy */"
                    UrlMode.ABSOLUTE ->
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

  /**
   * Mode 0 constructor: b, c and d feed the DAO call, and the connection comes in as p0.
   */
  public constructor(b: String, c: List<*>, d: WorkSpecDao_Impl) {
    a = 0
    this.b = b
    this.c = c
    this.d = d
  }
}
