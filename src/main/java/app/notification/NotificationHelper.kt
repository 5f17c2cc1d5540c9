/*
 * Builds an ongoing notification from the given text and uses it to keep the bound service in the
 * foreground. Nothing happens until holder has a bound service, and failures are dropped silently.
 */
package app.notification

import androidx.core.app.NotificationCompat
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.application.service.ForegroundConnection

object NotificationHelper {

    /**
     * Must point to a bound service before showOngoingNotification is called, or each call returns
     * early.
     */
    @JvmField
    var holder: ForegroundConnection? = null

    /**
     * 常駐（ongoing）通知を更新する
     *
     * @param text 表示する文字列
     */
    @JvmStatic
    fun showOngoingNotification(text: String) {
        // Serviceオブジェクトの取得
        val service = holder?.boundService ?: return
        val context = service.applicationContext

        // 変数の生成
        val builder =
            NotificationCompat.Builder(
                context,
                "jp.co.fenrovex.oip.android.opal.notification"
            )

        // 動的に変換可能な部分を設定
        builder.setContentTitle(context.getString(R.string.label_notify_message))
        builder.setSmallIcon(R.drawable.notification_banner_icon)

        // 固定項目、必要なもの
        builder.setContentIntent(null)
        // Stamped on each call, so the shown time is that of the latest update.
        builder.setWhen(System.currentTimeMillis())
        builder.setAutoCancel(false)
        // Ongoing and not auto-cancelled, so the user cannot dismiss it while the service runs.
        builder.setOngoing(true)

        // 表示文字列の設定
        builder.setContentText(text)

        try {
            val notification = builder.build()
            // Reusing id 2 makes every call replace the same notification instead of adding
            // another.
            service.startForeground(
                2,
                notification)
        } catch (e: Exception){
            // 失敗は無視する
        }
    }
}
