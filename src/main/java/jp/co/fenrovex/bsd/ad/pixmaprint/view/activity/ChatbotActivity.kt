/*
 * Opens the in-app chatbot as Compose content inside AppTheme. It passes on three intent extras
 * (device id, model name, PDR id), each null when absent, and logs an InAppChatbot screen view on
 * every resume.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import app.analytics.AnalyticsLogger
import app.ui.theme.AppTheme

class ChatbotActivity : PrinterConnectActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent
        val printerId = intent.getStringExtra("CPC_PRINTER_DEVICE_ID")
        val modelName = intent.getStringExtra("PRINTER_MODEL_NAME")
        val pdrId = intent.getStringExtra("PRINTER_PDR_ID")

        setContent {
            AppTheme { ChatbotNavHostContent(printerId, modelName, pdrId)() }
        }
    }

    override fun onResume() {
        super.onResume()
        AnalyticsLogger.logScreenView("InAppChatbot")
    }
}
