/*
 * Drives the menu's account section from the view model through three nested steps: a
 * lifecycle-bound scope, collection of the isRegistered flow, and a per-value emitter that writes
 * to the fragment's binding. For a CpcUser it fills in the account texts and the button handler.
 * It then takes the first pending MenuEvent, removes that event from the view model's uiState and
 * performs it: opening a browser, showing a message dialog, launching AbpActivity, or showing or
 * dismissing the progress dialog.
 */
package app.printer.select2

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.dialog3.DialogRunnable
import app.dialog3.DialogUtils
import app.printer.ui.BrowserLauncher
import app.ui.handlers.SwitchClickListener
import app.ui.handlers.ViewClickHandler
import app.viewmodel2.MenuViewModel.CpcUserState
import app.viewmodel2.MenuViewModel.MenuEvent
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AbpActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.MenuFragment
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects the menu UI state while the fragment is started.
 */
class MenuUiStateCollector(private val fragment: MenuFragment) {

    /**
     * Suspends until the fragment is destroyed. repeatOnLifecycle starts the block each time the
     * fragment reaches STARTED and cancels it when the fragment drops below that state, so
     * collection restarts after every stop and start.
     */
    suspend fun collect() {
        fragment.repeatOnLifecycle(Lifecycle.State.STARTED) {
            MenuStateFlowCollector(fragment).collect()
        }
    }

    class MenuStateFlowCollector(private val fragment: MenuFragment) {

        /**
         * Suspends while collection runs, handing each value of isRegistered to a
         * MenuUiStateEmitter bound to the same fragment.
         */
        suspend fun collect() {
            fragment.viewModel.isRegistered.collect(MenuUiStateEmitter(fragment))
        }

        class MenuUiStateEmitter(private val fragment: MenuFragment) : FlowCollector<CpcUserState> {

            override suspend fun emit(value: CpcUserState) {
                // binding!! throws NullPointerException if the fragment's binding has already been
                // cleared while collection is still running.
                val binding = fragment.binding!!
                // Only two states are handled: CpcUser shows and fills the account layout, and
                // NotCpcUser hides it. Any other value throws NoWhenBranchMatchedException.
                if (value is CpcUserState.CpcUser) {
                    binding.cpcUserLayout.setVisibility(View.VISIBLE)
                    binding.userIdText.setText(value.renneRia)
                    // Logged-in users get the my-page link text and a change-user button handled
                    // by SwitchClickListener kind 1. Otherwise the button gets different texts and
                    // is handled by ViewClickHandler kind 2.
                    if (value.isLoggedIn) {
                        binding.accountLinkText.setText(R.string.common_button_message_my_page)
                        binding.accountButton.setText(R.string.common_button_message_change_user)
                        binding.accountButton.setOnClickListener(SwitchClickListener(fragment, 1))
                    } else {
                        binding.accountLinkText.setText(R.string.response_detail_message)
                        binding.accountButton.setText(R.string.common_button_message_change_user2)
                        binding.accountButton.setOnClickListener(ViewClickHandler(fragment, 2))
                    }

                    // Only the first event in value.events is handled in this call; the rest of
                    // the list is not touched here.
                    val currentEvent = value.events.firstOrNull()
                    if (currentEvent != null) {
                        val viewModel = fragment.viewModel
                        // Remove the consumed event from the UI state
                        while (true) {
                            val stateFlow = viewModel.uiState
                            val oldState = stateFlow.value
                            val oldList = oldState.events
                            val newList = ArrayList<MenuEvent>()
                            for (item in oldList) {
                                if (item != currentEvent) {
                                    newList.add(item)
                                }
                            }
                            val newState = oldState.copy(events = newList)
                            if (stateFlow.compareAndSet(oldState, newState)) {
                                break
                            }
                        }
                        // OpenRenneRiaLoginPage is the only event that carries data here; its url
                        // is parsed and opened through BrowserLauncher on the menu activity.
                        if (currentEvent is MenuEvent.OpenRenneRiaLoginPage) {
                            val activity = fragment.menuActivity
                            val launcher = BrowserLauncher(activity)
                            val uri = Uri.parse(
                                currentEvent.url
                            )
                            launcher.launchBrowser(uri)
                        } else if (currentEvent == MenuEvent.FailureFetchRenneRia) {
                            val dialog = DialogUtils.createMessageDialog(
                                fragment.requireActivity(),
                                null,
                                fragment.getString(R.string.app_customize_soldout)
                            )
                            dialog.show()
                        } else if (currentEvent == MenuEvent.FailureFetchAccessToken) {
                            val dialog = DialogUtils.createMessageDialog(
                                fragment.requireActivity(),
                                null,
                                fragment.getString(R.string.menu_ui_state_collector_text)
                            )
                            dialog.show()
                        } else if (currentEvent == MenuEvent.FailurePPParse) {
                            val dialog = DialogUtils.createMessageDialog(
                                fragment.requireActivity(),
                                null,
                                fragment.getString(R.string.app_customize_soldout)
                            )
                            dialog.show()
                        } else if (currentEvent == MenuEvent.FailurePPDownload) {
                            val dialog = DialogUtils.createMessageDialog(
                                fragment.requireActivity(),
                                null,
                                fragment.getString(R.string.app_customize_soldout_details)
                            )
                            dialog.show()
                        } else if (currentEvent == MenuEvent.FailureUpdateAccessToken) {
                            val dialog = DialogUtils.createMessageDialog(
                                fragment.requireActivity(),
                                null,
                                fragment.getString(R.string.response_description)
                            )
                            dialog.show()
                        } else if (currentEvent == MenuEvent.ShowAbpByPPUpdated) {
                            val intent = Intent()
                            intent.setClass(fragment.requireActivity(), AbpActivity::class.java)
                            intent.putExtra("ABP_SITUATION", "ABP_PP_UPDATE")
                            intent.putExtra("ABP_LAUNCH", "ABP_EXECUTING_CPC_LOGIN")
                            fragment.settingsLauncher.launch(intent)
                        } else if (currentEvent == MenuEvent.ShowAbpByPPNotUpdated) {
                            val intent = Intent()
                            intent.setClass(fragment.requireActivity(), AbpActivity::class.java)
                            intent.putExtra("ABP_SITUATION", "ABP_PP_NOT_UPDATE")
                            intent.putExtra("ABP_LAUNCH", "ABP_EXECUTING_CPC_LOGIN")
                            fragment.settingsLauncher.launch(intent)
                        } else if (currentEvent == MenuEvent.ShowProgressDialog) {
                            val menuActivity = fragment.menuActivity
                            val existingDialog = menuActivity.getSupportFragmentManager().findFragmentByTag(
                                "dialog"
                            )
                            // No new progress dialog is requested while the menu activity's
                            // fragment manager already holds a fragment tagged "dialog", so
                            // repeated ShowProgressDialog events do not request a second one.
                            if (existingDialog == null) {
                                menuActivity.runOnUiThread(DialogRunnable(menuActivity, 0))
                            }
                        } else if (currentEvent == MenuEvent.DismissProgressDialog) {
                            // dismissProgressDialog runs on the main thread 100 ms later rather
                            // than synchronously inside this collector.
                            Handler(Looper.getMainLooper()).postDelayed(
                                Runnable({
                                    fragment.dismissProgressDialog()
                                }),
                                100L
                            )
                        } else {
                            // An unlisted MenuEvent type throws here, and the exception propagates
                            // out of the collecting coroutine.
                            throw NoWhenBranchMatchedException()
                        }
                    }
                } else if (value == CpcUserState.NotCpcUser) {
                    binding.cpcUserLayout.setVisibility(View.GONE)
                } else {
                    throw NoWhenBranchMatchedException()
                }
            }
        }
    }
}
