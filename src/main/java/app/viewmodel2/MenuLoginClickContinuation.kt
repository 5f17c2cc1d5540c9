/*
 * Handles the menu login tap. It shows a progress dialog and checks the privacy-policy version. It
 * then requires the service agreement to be AGREE both in shared preferences and in
 * AgreementManager. Only then does it launch a coroutine that asks cpcRepository for authorization
 * and maps each SetupResult to UI state or queued menu events. Outcomes are reported only by
 * appending MenuEvent values to uiState's events list. The function returns as soon as that
 * coroutine is launched, so the authorization result arrives later through uiState.
 */
package app.viewmodel2

import android.content.Context
import androidx.lifecycle.viewModelScope
import app.agreement.AgreementManager
import app.agreement.AgreementState
import app.agreement.PrivacyPolicyVersionCheckService
import app.cpc2.AccessTokenHolder
import app.cpc2.SetupResult
import app.function.MonitoringNotificationCommunicationUseCase
import app.monitoring.notification.TriggerType as MonitoringNotificationEvent
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/// メニュー画面→ ログインタップ
suspend fun MenuViewModel.onLoginClick() {
    // プログレスダイアログ表示
    uiState.update {
        // Each update appends to events instead of replacing it, so earlier unconsumed events stay
        // queued; copy leaves the other fields as they are.
        it.copy(
            events = it.events + MenuViewModel.MenuEvent.ShowProgressDialog
        )
    }

    // 【アプリ共通処理】隠蔽型プライバシーポリシー更新確認（プライバシーポリシーファイルのダウンロードと更新確認を行う）
    val privacyPolicyVersionCheck = PrivacyPolicyVersionCheckService()
    // Suspends while the policy is downloaded and compared; of the four results, only UpToDate can
    // go on to authorization.
    val result = privacyPolicyVersionCheck.downloadPrivacyPolicyAndCheckVersion()
    when (result) {
        // A newer policy stops login: ShowAbpByPPUpdated is queued together with the dismiss for
        // the dialog opened above.
        PrivacyPolicyVersionCheckService.CheckResult.Updated -> {
            uiState.update {
                it.copy(
                    events = it.events + MenuViewModel.MenuEvent.ShowAbpByPPUpdated + MenuViewModel.MenuEvent.DismissProgressDialog
                )
            }
            return
        }

        PrivacyPolicyVersionCheckService.CheckResult.UpToDate -> {
            // 【アプリ共通処理】「サービス利用規約」への同意状態取得
            val appContext = MyApplication.getAppContext()
            val sharedPreferences =
                appContext.getSharedPreferences("AgreementByPurposeSettings", Context.MODE_PRIVATE)
            // Reads the stored agreement value, using 0 when the key is absent; fromValue decides
            // which AgreementState that becomes.
            val agreementState =
                AgreementState.fromValue(sharedPreferences.getInt("key_service_agreement", 0))

            if (agreementState != AgreementState.AGREE) {
                uiState.update {
                    it.copy(
                        events = it.events + MenuViewModel.MenuEvent.ShowAbpByPPNotUpdated + MenuViewModel.MenuEvent.DismissProgressDialog
                    )
                }
                return
            }

            // 【アプリ固有処理】 アプリ固有制御フラグを取得
            val agreeState = AgreementManager.serviceAgreement
            // This second check uses AgreementManager's state; both it and the stored value must
            // be AGREE to reach authorization.
            if (agreeState == AgreementState.AGREE) {
                // cpcLogin
                viewModelScope.launch {
                    // Runs inside the launched coroutine, after onLoginClick has returned; this is
                    // the second ShowProgressDialog on this path, and one DismissProgressDialog
                    // follows once authorization returns.
                    uiState.update {
                        it.copy(
                            events = it.events + MenuViewModel.MenuEvent.ShowProgressDialog
                        )
                    }

                    // Suspends until authorization with AccessTokenHolder.LOGIN finishes; the
                    // dialog is dismissed before branching, so every result below is handled with
                    // it closed.
                    val cpcResult: SetupResult = cpcRepository.ensureAuthorized(AccessTokenHolder.LOGIN)

                    // プログレスダイアログ非表示
                    uiState.update {
                        it.copy(
                            events = it.events + MenuViewModel.MenuEvent.DismissProgressDialog
                        )
                    }

                    when (cpcResult) {
                        is SetupResult.SetupSuccess -> {
                            val monitoringNotificationCommunicationUseCase =
                                MonitoringNotificationCommunicationUseCase()

                            // 【アプリ共通処理】ログイン状態設定と監視通知設定送信
                            viewModelScope.launch {
                                // This block is launched separately, so the uiState update below
                                // may run before setLoggedIn or the CpcLogin notification; inside
                                // the block, setLoggedIn precedes execute.
                                cpcRepository.setLoggedIn(true)
                                monitoringNotificationCommunicationUseCase.execute(
                                    triggerType = MonitoringNotificationEvent.CpcLogin
                                )
                            }

                            // ユーザー情報とログイン状態の更新
                            uiState.update {
                                // Reads the user info from the repository now and sets isLoggedIn
                                // directly, without waiting for the launched block above.
                                it.copy(renneRia = cpcRepository.getRenneRia(), isLoggedIn = true)
                            }
                        }

                        is SetupResult.LoginNeeded -> {
                            // The result carries a URL, which is queued in an event to open the
                            // sign-in page.
                            uiState.update {
                                it.copy(
                                    events = it.events + MenuViewModel.MenuEvent.OpenRenneRiaLoginPage(cpcResult.url)
                                )
                            }
                        }

                        // Each of the three failure results maps to one dedicated event; nothing
                        // but events changes.
                        SetupResult.FetchAccessTokenFailure -> {
                            uiState.update {
                                it.copy(
                                    events = it.events + MenuViewModel.MenuEvent.FailureFetchAccessToken
                                )
                            }
                        }

                        SetupResult.FetchRenneRiaFailure -> {
                            uiState.update {
                                it.copy(
                                    events = it.events + MenuViewModel.MenuEvent.FailureFetchRenneRia
                                )
                            }
                        }

                        SetupResult.UpdateAccessTokenFailure -> {
                            uiState.update {
                                it.copy(
                                    events = it.events + MenuViewModel.MenuEvent.FailureUpdateAccessToken
                                )
                            }
                        }
                    }
                }
            } else {
                // AgreementManager is not AGREE although the stored value is, which gets the same
                // two events as the stored-value check above.
                uiState.update {
                    it.copy(
                        events = it.events + MenuViewModel.MenuEvent.ShowAbpByPPNotUpdated + MenuViewModel.MenuEvent.DismissProgressDialog
                    )
                }
                return
            }
        }

        // An unparsable policy file stops login with a parse-failure event and the dialog
        // dismissal.
        PrivacyPolicyVersionCheckService.CheckResult.ParseFailure -> {
            uiState.update {
                it.copy(
                    events = it.events + MenuViewModel.MenuEvent.FailurePPParse + MenuViewModel.MenuEvent.DismissProgressDialog
                )
            }
            return
        }

        // A failed download stops login the same way, with a download-failure event.
        PrivacyPolicyVersionCheckService.CheckResult.Failure -> {
            uiState.update {
                it.copy(
                    events = it.events + MenuViewModel.MenuEvent.FailurePPDownload + MenuViewModel.MenuEvent.DismissProgressDialog
                )
            }
            return
        }
    }
}
