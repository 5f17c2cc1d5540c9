/*
 * Holds the menu screen's account and login state and exposes it as a derived state flow. The init
 * block builds a repository from the app context and runs the settings use-case builder.
 * initCpcView later loads the account and login flag from that repository into uiState.
 * isRegistered maps each uiState value to NotCpcUser or CpcUser, and MenuEvent values travel
 * inside the state's events list.
 */
package app.viewmodel2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.cpc2.RenneRia
import app.di2.SettingsComponent
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaTokenManager
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CpcPrinterRepository
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MenuViewModel : ViewModel() {

    val cpcRepository: CpcPrinterRepository

    /**
     * Initializers run in declaration order, so this block runs before uiState and isRegistered
     * are set and must not read them.
     */
    init {
        val context = MyApplication.getAppContext()
        val tokenManager = RenneRiaTokenManager(context)
        cpcRepository = CpcPrinterRepository(tokenManager)

        SettingsComponent.create(MyApplication.getAppContext()).buildUseCase()
    }
    val uiState = MutableStateFlow(MenuViewModelState())
    /**
     * Eagerly starts collecting in viewModelScope at once, so value stays current even with no
     * collectors.
     */
    val isRegistered: StateFlow<CpcUserState> = uiState
        .map {
            val user = it.renneRia
            when  {
                user == null -> CpcUserState.NotCpcUser
                else -> CpcUserState.CpcUser(
                    renneRia = user.email,
                    isLoggedIn = it.isLoggedIn,
                    events = it.events
                )
            }
        }
        .stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            with(uiState.value) {
                val user = this.renneRia
                when  {
                    user == null -> CpcUserState.NotCpcUser
                    else -> CpcUserState.CpcUser(
                        renneRia = user.email,
                        isLoggedIn = this.isLoggedIn,
                        events = this.events
                    )
                }
            }
        )

    fun initCpcView() {
        viewModelScope.launch {
            // update reruns this lambda if uiState changed concurrently, so the repository calls
            // can run more than once.
            uiState.update {
                it.copy(
                    renneRia = cpcRepository.getRenneRia(),
                    isLoggedIn =  cpcRepository.isLoggedIn()
                )
            }
        }
    }

    sealed class MenuEvent {
        data object DismissProgressDialog: MenuEvent()
        data object FailureFetchAccessToken : MenuEvent()
        data object FailureFetchRenneRia : MenuEvent()
        data object FailurePPDownload : MenuEvent()
        data object FailurePPParse : MenuEvent()
        data object FailureUpdateAccessToken : MenuEvent()
        data class OpenRenneRiaLoginPage(val url: String): MenuEvent()
        data object ShowAbpByPPNotUpdated : MenuEvent()
        data object ShowAbpByPPUpdated : MenuEvent()
        data object ShowProgressDialog: MenuEvent()
    }

    /**
     * A null renneRia means NotCpcUser; isProcessing is not read by isRegistered.
     */
    data class MenuViewModelState(
        val renneRia: RenneRia? = null,
        val isLoggedIn: Boolean = false,
        val isProcessing: Boolean = false,
        val events: List<MenuEvent> = emptyList()
    )

    sealed interface CpcUserState {
        /**
         * renneRia here holds the account's email string, not a RenneRia object.
         */
        data class CpcUser(val renneRia: String, val isLoggedIn: Boolean, val events: List<MenuEvent>) : CpcUserState
        data object NotCpcUser : CpcUserState
    }
}
