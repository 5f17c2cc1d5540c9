/*
 * Shows a notice screen. It binds activity_notice by hand, sets up its WebView, and loads a banner
 * page for the selected printer only when that printer is neither a PrinterDeviceInfo nor a
 * PrintServerDeviceInfo and the ARC feature is absent. A NoticeLinkHandler holds the activity,
 * WebView, logo view and a NoticeDialogHelper, and is passed to SetupWebViewClient, which makes it
 * available to the page handling. The binding is kept while the activity lives and cleared in
 * onDestroy.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import app.analytics.AnalyticsLogger
import app.media.PrinterNameUtil
import app.printer.discovery2.PrintServerDeviceInfo
import app.printer.discovery2.PrinterDeviceInfo
import app.printer.notify.ServerUrls
import databinding.ActivityNoticeBinding
import app.ui.handlers.NoticeDialogHelper
import app.webarchive.NoticeLinkHandler
import app.webarchive.ScrollTouchListener
import app.webarchive.SetupWebViewClient
import app.obratia.PrinterDevice as CpnpPrinterDevice
import arc.network.ArcSystemUtils
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import printer.IjPrinter
import java.util.Locale

class NoticeActivity : PrinterConnectActivity() {
    /**
     * Assigned only after all four views are found in onCreate, and reset to null in onDestroy.
     */
    var binding: ActivityNoticeBinding? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val rootView = layoutInflater.inflate(R.layout.activity_notice, null, false)
        // Each lookup that succeeds moves missingId on to the next view id. If web_view is absent,
        // for example, the exception at the end names web_view.
        var missingId = R.id.logo_view
        val logoView = ViewBindings.findChildViewById<ImageView>(rootView, R.id.logo_view)
        if (logoView != null) {
            missingId = R.id.toolbar
            val toolbarView = ViewBindings.findChildViewById<Toolbar>(rootView, R.id.toolbar)
            if (toolbarView != null) {
                missingId = R.id.web_view
                val webViewView = ViewBindings.findChildViewById<WebView>(rootView, R.id.web_view)
                if (webViewView != null) {
                    missingId = R.id.banner_layout
                    val bannerLayoutView = ViewBindings.findChildViewById<LinearLayout>(rootView, R.id.banner_layout)
                    if (bannerLayoutView != null) {
                        binding = ActivityNoticeBinding(rootView as ConstraintLayout, logoView, toolbarView, webViewView, bannerLayoutView)
                        setContentView(rootView)

                        val toolbar = binding!!.toolbar
                        toolbar.setTitle(R.string.label_notice)
                        setSupportActionBar(toolbar)

                        val imageView = binding!!.logoView
                        val webView = binding!!.webView
                        // Draws the WebView in software rather than with a hardware layer.
                        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null)

                        NoticeLinkHandler.lock

                        val noticeLauncher = NoticeDialogHelper(this)
                        val linkHandler = NoticeLinkHandler().apply {
                            activity = this@NoticeActivity
                            this.webView = webView
                            bannerView = imageView
                            linkLauncher = noticeLauncher
                        }

                        val webSettings = webView.settings
                        // JavaScript is enabled for the loaded page. The wide viewport together
                        // with overview mode scales the page to the view's width.
                        webSettings.javaScriptEnabled = true
                        webSettings.loadWithOverviewMode = true
                        webSettings.useWideViewPort = true

                        webView.setHorizontalScrollbarOverlay(false)
                        webView.isVerticalScrollBarEnabled = false
                        webView.isHorizontalScrollBarEnabled = false
                        webView.setOnTouchListener(ScrollTouchListener())
                        webView.webViewClient = SetupWebViewClient(linkHandler)

                        val printer = printerRepository.getSelectedPrinter()
                        val bannerLayout: View = binding!!.bannerLayout

                        // A null printer also passes this check, as long as ARC is absent. Its URL
                        // then takes the else branch below, where every printer field is
                        // "Unknown".
                        val shouldLoadContent = if (printer !is PrinterDeviceInfo) {
                            !ArcSystemUtils.hasArcFeature(MyApplication.getAppContext()) && printer !is PrintServerDeviceInfo
                        } else {
                            false
                        }

                        if (shouldLoadContent) {
                            bannerLayout.visibility = View.VISIBLE
                            linkHandler.printer = printer
                            linkHandler.loaded = false

                            // Takes the first configured locale. If reading the configuration
                            // throws a NullPointerException, the default locale is used instead.
                            val locale: Locale = run {
                                val configuration = try {
                                    resources.configuration
                                } catch (e: NullPointerException) {
                                    return@run Locale.getDefault()
                                }
                                configuration.locales[DEFAULT_VALUE]
                            }

                            // A locale with no country sends "Unknown" as the region.
                            val region = locale.country.ifEmpty { "Unknown" }
                            val currentPrinter = linkHandler.printer
                            // The format arguments are, in order: OS version, printer name, a
                            // device id, a family tag, the app id and the region. An IjPrinter,
                            // for example, sends "Unknown" as its id and "LFP" as its tag.
                            val url = when (currentPrinter) {
                                is IjCsPrinterExtension -> String.format(
                                    ServerUrls.bannerUrl, ServerUrls.getOsVersion(), PrinterNameUtil.getPrinterName(currentPrinter),
                                    currentPrinter.pdrID, "IJP", getString(R.string.app_id), region
                                )
                                is IjPrinter -> String.format(
                                    ServerUrls.bannerUrl, ServerUrls.getOsVersion(), PrinterNameUtil.getPrinterName(currentPrinter),
                                    "Unknown", "LFP", getString(R.string.app_id), region
                                )
                                is CpnpPrinterDevice -> String.format(
                                    ServerUrls.bannerUrl, ServerUrls.getOsVersion(), PrinterNameUtil.getPrinterName(currentPrinter),
                                    "Unknown", "SEL", getString(R.string.app_id), region
                                )
                                else -> String.format(
                                    ServerUrls.bannerUrl, ServerUrls.getOsVersion(), "Unknown",
                                    "Unknown", "Unknown", getString(R.string.app_id), region
                                )
                            }

                            linkHandler.webView.loadUrl(url)
                        } else {
                            bannerLayout.visibility = View.GONE
                        }
                        return
                    }
                }
            }
        }
        // Reached only when one of the four required views is absent.
        throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(missingId))
    }

    override fun onResume() {
        super.onResume()
        AnalyticsLogger.logScreenView("News")
    }

    override fun onDestroy() {
        // Cleared before super.onDestroy so the views are not referenced after the activity is
        // destroyed.
        binding = null
        super.onDestroy()
    }
    companion object {
        /**
         * Index of the locale read from the configuration's locale list.
         */
        const val DEFAULT_VALUE = 0
    }
}
