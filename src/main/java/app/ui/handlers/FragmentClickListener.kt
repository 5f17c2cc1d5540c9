/*
 * Handles clicks for three fragment-owned buttons, chosen by kind. Kind 0 asks the setup presenter
 * to refresh, kind 1 opens the printer's remote UI page, and any other kind shows the
 * unsupported-function dialog from a menu fragment. Each branch casts owner to the type it needs,
 * so a mismatched owner throws ClassCastException.
 */
package app.ui.handlers

import app.dialog4.AdminProcedureDialogFragment
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import androidx.fragment.app.Fragment
import app.blocking.BlockKeyManager
import chat.screen.ChatbotClickLambda
import print.ui.DialogUtils
import app.dialog3.UnsupportedFunctionDialogFragment
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.EPRemoteUiActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.MenuFragment
import app.network.SessionState

class FragmentClickListener(private val owner: Fragment, kind: Int) : View.OnClickListener {
    private val kind: Int = kind

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                (owner as SetupActivity.EnterRouterPasswordDialog).requireActivity().let {
                    (it as SetupActivity).presenter?.onRefreshEvent()
                }
            }
            1 -> {
                val dialog = owner as AdminProcedureDialogFragment
                val view = dialog.activity?.window?.decorView?.rootView
                // Nothing happens if the fragment is detached or the printer has no device.
                dialog.activity?.let { activity ->
                    val printer = dialog.mPrinter.device
                    
                    printer?.let { device ->
                        val modelName = device.modelName
                        val ipAddress = device.address
                        // The page address is the remote_ui_url string with the device address
                        // appended.
                        val urlString = activity.getString(R.string.remote_ui_url) + ipAddress
                        
                        // Below API 29 the URL goes to an external viewer; from API 29 on it opens
                        // in EPRemoteUiActivity.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            val intent = Intent("android.intent.action.VIEW", Uri.parse(urlString))
                            DialogUtils.startViewIntent(view, intent, activity)
                        } else {
                            BlockKeyManager.addBlockKey("remoteUi")
                            // The URL is handed over through SessionState rather than the intent,
                            // so it is set before startActivity.
                            SessionState.pendingTitle = urlString
                            val intent = Intent()
                            intent.setClass(activity, EPRemoteUiActivity::class.java)
                            activity.startActivity(intent)
                        }
                    }
                }
            }
            else -> {
                val menuFragment = owner as MenuFragment
                val dialog = UnsupportedFunctionDialogFragment()
                val parentFragmentManager = menuFragment.parentFragmentManager
                dialog.showIfSupported(parentFragmentManager, ChatbotClickLambda(1, menuFragment))
            }
        }
    }

}
