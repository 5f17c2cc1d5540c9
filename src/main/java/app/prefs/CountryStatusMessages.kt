/*
 * Maps the psCode stored in the CountryDeterminationResponse preferences to a status message
 * resource id. getStatusMessageResId checks maintenance before out-of-service, and each check
 * reads psCode again through the application context.
 */
package app.prefs

import android.content.Context
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication

object CountryStatusMessages {

    /** Returns a string resource id for the current service state, or 0 when the service is available. */
    @JvmStatic
    fun getStatusMessageResId(isKr: Boolean, hasAccount: Boolean): Int {
        // With an account, isKr chooses between two resources for each state. For example, isKr
        // false and psCode "out_of_svr_service" gives country_status_messages_text_0d5.
        if (hasAccount) {
            return if (isMaintenance()) {
                if (isKr) {
                    R.string.country_status_messages_text_0d6
                } else {
                    R.string.country_status_messages_text_0d7
                }
            } else if (isOutOfService()) {
                if (isKr) {
                    R.string.country_status_messages_text
                } else {
                    R.string.country_status_messages_text_0d5
                }
            } else {
                0
            }
        }

        // Without an account, isKr is ignored, and both states map to the same resources as the
        // Korean account case.
        if (isMaintenance()) {
            return R.string.country_status_messages_text_0d6
        }
        if (isOutOfService()) {
            return R.string.country_status_messages_text
        }
        return 0
    }

    @JvmStatic
    fun isMaintenance(): Boolean {
        val psCode = getPsCode(MyApplication.getAppContext())
        return if (psCode.isEmpty()) {
            false
        } else {
            psCode == "maintenance"
        }
    }

    @JvmStatic
    fun isOutOfService(): Boolean {
        val psCode = getPsCode(MyApplication.getAppContext())
        return if (psCode.isEmpty()) {
            false
        } else {
            // Two different codes both count as out of service.
            psCode == "out_of_app_service" || psCode == "out_of_svr_service"
        }
    }

    private fun getPsCode(context: Context): String {
        val prefs = context.getSharedPreferences("CountryDeterminationResponse", Context.MODE_PRIVATE)
        // A missing key yields "", which both checks treat as false, so getStatusMessageResId
        // returns 0.
        return prefs.getString("psCode", "") ?: ""
    }
}
