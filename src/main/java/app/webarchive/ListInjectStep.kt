/*
 * Fetches the page's list of missing items for one inject request, then continues with a
 * CssBaseInjector. On failure it skips that step and calls onDone directly.
 */
package app.webarchive

import android.webkit.WebView

internal class ListInjectStep(
    private val onDone: () -> Unit,
    private val webView: WebView,
    private val item: MhtmlArchiver.InjectRequest,
    private val owner: MhtmlArchiver,
    private val pageUrl: String
) : () -> Unit {
  override fun invoke(): Unit {
    val cssBaseStep = CssBaseInjector(
  onDone,
  webView,
  item,
  owner,
  pageUrl
)

    owner.fetchList(
  webView,
  item.preDispatchTag,
  item.candidatesAction,
  0,
  5,
  50L,
  cssBaseStep,
  { _: Throwable? -> onDone() }
)
  }
}
