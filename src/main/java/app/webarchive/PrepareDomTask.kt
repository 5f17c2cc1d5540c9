package app.webarchive

import android.webkit.WebView
import kotlin.jvm.functions.Function0

/**
 * Lets ChatScriptRunner.applyValue run later as a Function0 with the arguments captured here.
 */
@Suppress("FunctionName")
class PrepareDomTask(val function: kotlin.jvm.internal.G_2, val value: String, val key: String, val callback: Int, val message: Int, val resumeCallback: ChatScriptRunner, val successFunction: ResumeUnitOnSuccess, val webView: WebView, val thisResume: ResumeUnitOnError) : Function0<Unit> {
	override fun invoke() {
	ChatScriptRunner.applyValue(function, value, key, callback, message, resumeCallback, successFunction, webView, thisResume)
	}
}
