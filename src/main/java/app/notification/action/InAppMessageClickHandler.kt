/*
 * Handles clicks on Firebase In-App Messaging messages shown over a PrinterConnectActivity. It
 * reads the message's custom data map and dispatches on its action_type key. Function runs go to
 * NotificationActionLauncher.launchFunction and other-app launches go to
 * NotificationActionLauncher.openOtherApp. Store and web links become ACTION_VIEW intents opened
 * through the activity. A missing or empty key at any step makes the click do nothing.
 */
package app.notification.action

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener
import com.google.firebase.inappmessaging.model.Action
import com.google.firebase.inappmessaging.model.InAppMessage
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity

class InAppMessageClickHandler(val activity: PrinterConnectActivity) :
    FirebaseInAppMessagingClickListener {
    override fun messageClicked(inAppMessage: InAppMessage, action: Action) {
        // The cast assumes the custom data is a string-to-string map. The Action argument is never
        // read, so which button was pressed does not change the result.
        val data = inAppMessage.data as MutableMap<String, String>
        val actionType = data["action_type"]
        if (actionType.isNullOrEmpty()) {
            return
        }
        when (actionType) {
            "execute_function" -> {
                val functionName = data["function_name"]
                if (!functionName.isNullOrEmpty()) {
                    NotificationActionLauncher.launchFunction(functionName, activity)
                }
            }
            "open_app_store" -> {
                val storeUrl = data["store_android"]
                if (!storeUrl.isNullOrEmpty()) {
                    val storeIntent = Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl))
                    // When no installed app can handle the URL, ActivityNotFoundException is
                    // thrown and swallowed, so the click has no visible effect.
                    try {
                        activity.openIntent(
                            storeIntent,
                            "OpenAppStore"
                        )
                    } catch (ignored: ActivityNotFoundException) {
                    }
                }
            }
            "open_other_app" -> {
                val appName = data["app_name"]
                val campaign = data["campaign_android"]
                if (appName.isNullOrEmpty()) {
                    return
                }
                // The "&" prefix lets openOtherApp append the campaign as an extra query parameter
                // after the store id. For example, campaign "src=ad" turns "details?id=<package>"
                // into "details?id=<package>&src=ad", while no campaign leaves the URL unchanged.
                if (!campaign.isNullOrEmpty()) {
                    NotificationActionLauncher.openOtherApp(appName, "&$campaign", activity)
                } else {
                    NotificationActionLauncher.openOtherApp(appName, "", activity)
                }
            }
            "open_url" -> {
                val url = data["url"]
                if (!url.isNullOrEmpty()) {
                    val urlIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    try {
                        activity.openIntent(
                            urlIntent,
                            "LaunchBrowser"
                        )
                    } catch (ignored: ActivityNotFoundException) {
                    }
                }
            }
            else -> {
                // Unknown action_type — ignore.
            }
        }
    }
}
