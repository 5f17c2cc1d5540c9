/*
 * Saves the user information edit dialog for type 0 and posts backEvent on ChatbotSignals for any
 * other type. For type 0 it reads the guest login, job name and domain login check boxes as "1" or
 * "0" strings, along with the user, password and domain fields. It then records analytics for
 * non-guest names, dismisses the dialog, updates the user info row and writes all six values to
 * SecurePrefs. When the default device is a CanonDevice, it also resets that device's login state
 * and clears cookies.
 */
package app.ui.handlers

import settings.SecurePrefs
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import app.analytics.AnalyticsLogger
import app.lantedor.CanonDevice
import login.LoginState
import app.print3.FeatureKey
import app.printer4.PrintHelper
import app.viewmodel2.ChatbotSignals
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil
import jp.co.fenrovex.android.cnml.device.CNMLDevice
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AppSettingsActivity
import java.net.CookieHandler
import java.net.CookieManager

/**
 * UserInfo Editdialog - save button listener
 */
@Suppress("RedundantVisibilityModifier")
public class UserInfoSaveClickListener(private val target: Any, private val type: Int) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                val activity = target as AppSettingsActivity
                // The dialog must be open; every findViewById below also throws via !! if its view
                // is missing.
                val mEditDialog = activity.dialog!!

                val guestLoginFlg: String
                val userName: String
                val password: String
                val domainName: String
                val nameUsedWhenPrinting: String
                val domainFlg: String

                // Getting information
                val mCheckBox_guest =
                    mEditDialog.findViewById<CheckBox>(R.id.edit_userinfo_check_guestlogin)!!
                if (mCheckBox_guest.isChecked) {
                    guestLoginFlg = "1"
                } else {
                    guestLoginFlg = "0"
                }
                userName = mEditDialog.findViewById<EditText>(R.id.edit_userinfo_name)!!
                    .text
                    .toString()
                password = mEditDialog.findViewById<EditText>(R.id.edit_userinfo_password)!!
                    .text
                    .toString()
                domainName = mEditDialog.findViewById<EditText>(R.id.edit_userinfo_domain)!!
                    .text
                    .toString()
                val jobCheckBox = mEditDialog.findViewById<CheckBox>(R.id.edit_userinfo_job)!!
                if (jobCheckBox.isChecked) {
                    nameUsedWhenPrinting = "1"
                } else {
                    nameUsedWhenPrinting = "0"
                }
                val domainCeckBox =
                    mEditDialog.findViewById<CheckBox>(R.id.edit_userinfo_check_login)!!
                if (domainCeckBox.isChecked) {
                    // checked
                    domainFlg = "1"
                } else {
                    // unchecked
                    domainFlg = "0"
                }

                // Only for non-guest login: each non-empty user or domain name triggers
                // printWithDefault with its feature key, then release, then an analytics event.
                // Guest login or empty fields log nothing.
                if ("0" == guestLoginFlg) {
                    if (!CNMLJCmnUtil.isEmpty(userName)) {
                        PrintHelper.printWithDefault(FeatureKey.APP_USER_NAME)
                        PrintHelper.release()
                        AnalyticsLogger.logEvent("set_user_name", null)
                    }
                    if (!CNMLJCmnUtil.isEmpty(domainName)) {
                        PrintHelper.printWithDefault(FeatureKey.APP_DOMAIN_NAME)
                        PrintHelper.release()
                        AnalyticsLogger.logEvent("set_domain_name", null)
                    }
                }

                // Change string
                val summary: String
                // Example: non-guest with an empty user name shows the none label, non-guest with
                // a name shows the name itself, and guest login shows the guest label whatever the
                // fields hold.
                if ("0" == guestLoginFlg) {
                    if (CNMLJCmnUtil.isEmpty(userName)) {
                        summary = activity.getString(R.string.djc_sett_label_user_none)
                    } else {
                        summary = userName
                    }
                } else {
                    summary = activity.getString(R.string.djc_sett_label_user_guest)
                }

                // Return to the Preferences dialog.
                mEditDialog.dismiss()

                // View change
                activity.settingListAdapter.set(activity.userInfoIndex, summary)
                activity.settingListAdapter.notifyDataSetChanged()

                // Every field is written even with guest login checked, so the stored name,
                // password and domain always mirror the dialog's contents at save time.
                SecurePrefs.putSecureString("UserInfoGuestLogin", guestLoginFlg)
                SecurePrefs.putSecureString("UserInfoUserName", userName)
                SecurePrefs.putSecureString("UserInfoPassword", password)
                SecurePrefs.putSecureString("UserInfoDomainName", domainName)
                SecurePrefs.putSecureString(
                    "UserInfoNameUsedWhenPrinting",
                    nameUsedWhenPrinting
                )
                SecurePrefs.putSecureString("UserInfoUseDomainNameWhenLogin", domainFlg)

                //-----------------------------------------------------------------------------------------
                // The login status is stored in the printer object.
                // When the user information is changed, the login status is reset to not login.
                //-----------------------------------------------------------------------------------------
                val defaultDevice: CNMLDevice? = CNMLDeviceManager.getDefaultDevice()
                // Any other device type, or no default device at all, keeps its login state and
                // cookies.
                if (defaultDevice is CanonDevice) {
                    defaultDevice.loginState = LoginState.NOT_LOGIN
                    // Clear the cookie.
                    try {
                        // If the default handler is null or not a CookieManager, the cast throws
                        // and the catch skips the clear; a new empty CookieManager is installed
                        // afterwards either way.
                        val cookieManager = CookieHandler
                            .getDefault() as CookieManager
                        cookieManager.cookieStore
                            .removeAll()
                    } catch (e: Exception) {
                        // no process.
                    }
                    CookieHandler.setDefault(CookieManager())
                }
            }

            else -> {
                (target as ChatbotSignals).backEvent.postValue(null)
            }
        }
    }
}
