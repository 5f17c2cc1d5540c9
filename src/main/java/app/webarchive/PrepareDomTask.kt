package app.webarchive

import android.webkit.WebView
import kotlin.jvm.functions.Function0

/**
 * Lets MhtmlArchiver.applyValue run later as a Function0 with the arguments captured here.
 */
@Suppress("FunctionName")
class PrepareDomTask(val function: kotlin.jvm.internal.Ref.IntRef, val value: String, val key: String, val callback: Int, val message: Int, val resumeCallback: MhtmlArchiver, val successFunction: ResumeUnitOnSuccess, val webView: WebView, val thisResume: ResumeUnitOnError) : Function0<Unit> {
	override fun invoke() {
	MhtmlArchiver.applyValue(function, value, key, callback, message, resumeCallback, successFunction, webView, thisResume)
	}
}
