/*
 * Offers three ways to register a printer over Wi-Fi: QR code reading (only when a camera is
 * present), router connection and the quick start guide. Each is wired to a click handler in
 * onCreate. Guides run inside the MainActivity host through openGuideScreen, which passes the
 * target screen as "next_fragment". Permission results for codes 1 and 2 decide whether a guide
 * opens or permissions are requested again. When a guide returns RESULT_OK for request 1 or 2,
 * extra_result_type 1 or 0 goes back to the caller and the screen closes.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import app.analytics.AnalyticsLogger
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import app.dialogbase.BaseDialogFragment
import app.dialog.ConfirmDialog
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity
import app.settings.SettingsIntents
import app.printer4.PrintHelper
import app.ui.handlers.MultiActionClickListener
import app.ui.handlers.SetupGuideClickListener
import app.ui.handlers.ViewClickListener2
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import app.print3.FeatureKey
import l7.ScreenRouter
import app.network.SessionState
import settings.PrefStore

/**
 * Wi-Fi接続指定画面のアクティビティクラス
 */
class SearchSelectActivity : PrinterConnectActivity() {

    /**
     * ダイアログリスナークラス
     */
    class SearchDialogListener : BaseDialogFragment(), ConfirmDialog.ResultListener {
        /**
         * Dialog生成完了時に呼び出される。
         * Listenerの設定等、Dialog生成後の処理を記述する。
         *
         * @param tag Dialog識別タグ
         * @param dialog Dialogインスタンス
         */
        override fun onShown(tag: String, dialog: AlertDialog) {}

        /**
         * Dismissal is ignored whatever action or tag is passed.
         */
        override fun onDismissed(action: Int, tag: String) {
            // no-op
        }

    }

    /**
     * Both SessionState screens are reset to DUMMY_VIEW before any guide can be opened from here.
     */
    @Suppress("DEPRECATION")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.screen_search_select)

        // Toolbar
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        toolbar.setTitle(R.string.title_SearchPrinter)
        setSupportActionBar(toolbar)

        // 次の画面初期化
        SessionState.nextView = ScreenRouter.ScreenType.DUMMY_VIEW

        // 前の画面の初期化
        SessionState.previousView = ScreenRouter.ScreenType.DUMMY_VIEW

        // カメラアクセスを検知し、boolean値を返す
        val hasCamera = SettingsIntents.hasCamera()

        // Without a camera the QR button is hidden rather than given a listener.
        if (hasCamera) {
            // カメラありの場合
            // QRコード読み取りボタン（リスナー設定）
            findViewById<View>(R.id.QrCode)!!.setOnClickListener(MultiActionClickListener(this, 2))
        } else {
            // カメラなしの場合
            // QRコード読み取りボタン（非表示）
            findViewById<View>(R.id.QrCode)!!.visibility = View.GONE
        }

        // ルータコネクト接続ボタン
        findViewById<View>(R.id.RouterConnection)!!.setOnClickListener(ViewClickListener2(this, 1))

        // かんたんスタートガイド接続ボタン（リスナー設定）
        findViewById<View>(R.id.QuickStartGuide)!!.setOnClickListener(SetupGuideClickListener(this,
                1))
    }

    override fun onPermissionsGranted(requestCode: Int, missingPermissions: Array<String>?) {
        if (requestCode == 1) {
            // With every permission granted, the guide chosen by getGuideMode opens for result 1;
            // otherwise the permissions are requested again together with the guide.
            if (missingPermissions == null) {
                // 完了
                openGuideScreen(getGuideMode(), 1)
                return
            } else {
                if (requestPermissionsWithGuide(1, missingPermissions, true, false)) {
                    return
                }
            }
        }

        // Setup Guide permissions
        if (requestCode == 2) {
            // Once all permissions are granted, PrintHelper is called with
            // SHOW_PRINTER_SETUP_GUIDE and then released, the tap is logged, and the wireless LAN
            // guide opens for result 3, a code onActivityResult does not act on.
            if (missingPermissions == null) {
                PrintHelper.printWithDefault(FeatureKey.SHOW_PRINTER_SETUP_GUIDE)
                PrintHelper.release()
                AnalyticsLogger.logEvent(
                        "printer_setup_guide_tap",
                        null)
                openGuideScreen(ScreenRouter.ScreenType.DTC035_WIRELESS_LAN_SETTING_GUIDE,
                        3)
                return
            }
            requestPermissionsWithGuide(2, missingPermissions, true, false)
        }
    }

    fun openGuideScreen(screen: ScreenRouter.ScreenType, requestCode: Int): Unit {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("next_fragment", screen)
        startActivityForResult(intent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Unit {
        super.onActivityResult(requestCode, resultCode, data)

        // 戻り時の処理
        if (resultCode == RESULT_OK) {
            // Results other than RESULT_OK, and request codes other than 1 and 2, leave this
            // screen open.
            when (requestCode) {
                1 -> {
                    // QR指定で戻ってきた場合

                    // resultをセットして終了
                    val resultData = Intent()
                    // Request 1 reports type 1 to the caller, while request 2 below reports type
                    // 0.
                    resultData.putExtra("extra_result_type", 1)
                    setResult(RESULT_OK, resultData)
                    finish()
                }

                2 -> {
                    // resultをセットして終了
                    val resultData = Intent()
                    resultData.putExtra("extra_result_type", 0)
                    setResult(RESULT_OK, resultData)
                    finish()
                }
            }
        }
    }

    companion object {

        /**
         * Returns QRCODE_READING once the "Opal" preferences hold "1" under QrCodeGuide, and
         * QRCODE_GUIDE otherwise. The preferences are loaded into PrefStore.prefs on first use, so
         * later calls reuse them.
         */
        @JvmStatic
        fun getGuideMode() : ScreenRouter.ScreenType {
            var guideType = ScreenRouter.ScreenType.QRCODE_GUIDE

            var prefs = PrefStore.prefs
            val appContext = MyApplication.getAppContext()
            if (prefs == null) {
                prefs = appContext.getSharedPreferences("Opal", Context.MODE_PRIVATE)
                PrefStore.prefs = prefs
            }
            if ("1" == prefs!!.getString("QrCodeGuide", null)) {
                guideType = ScreenRouter.ScreenType.QRCODE_READING
            }

            return guideType
        }
    }
}
