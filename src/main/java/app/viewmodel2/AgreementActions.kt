/*
 * Implements the CapabilityFetcher callbacks that react to the outcome of an agreement step for
 * one printer, forwarding results to the EULA view model. Three callbacks share the same
 * persistence sequence: post Ready, record the printer's MAC as agreed in ConsentPrefs, rewrite
 * the current policy version and analysis and marketing values into AgreementSettings with the
 * service agreement forced to 1, and hand the settings to AgreementManager. Two of those three
 * then start printer login. Four other callbacks append Ready plus one Agree event to the view
 * model's UI state, and onAgreementRefused does nothing.
 */
package app.viewmodel2

import app.agreement.CapabilityFetcher
import app.agreement.AgreementManager
import app.consent.ConsentPrefs
import app.prefs.AgreementSettings
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlinx.coroutines.flow.update

/**
 * The view model receives events and login requests, the printer supplies its MAC and is passed to
 * login, and agreementPrefs is both read and written.
 */
class AgreementActions(
    private val viewModel: EulaActivityViewModel,
    private val printer: IjCsPrinterExtension,
    private val agreementPrefs: AgreementSettings
) : CapabilityFetcher {

    /**
     * Order matters: Ready is posted first, preferences are written and applied next, and printer
     * login starts only after AgreementManager has the updated settings.
     */
    override fun onAgreementSent() {
        viewModel.postEvent(EulaActivityViewModel.EulaEventsHandler.Ready)
        ConsentPrefs(MyApplication.getAppContext(), "cv_agreement_preference")
            .setAgreement(printer.macAddress, true)
        // All three values are read before any putInt, so each put stores what the settings held
        // on entry to this method.
        val policyVersion = agreementPrefs.privacyPolicyVersion
        val analysisAgreement = agreementPrefs.analysisAgreement
        val marketingAgreement = agreementPrefs.marketingAgreement
        agreementPrefs.putInt(policyVersion, "key_privacy_policy_version")
        // The service agreement is stored as 1 whatever value it had before.
        agreementPrefs.putInt(1, "key_service_agreement")
        agreementPrefs.putInt(analysisAgreement.value, "key_analysis_agreement")
        agreementPrefs.putInt(marketingAgreement.value, "key_marketing_agreement")
        // Runs after all four puts, so AgreementManager sees the rewritten values.
        AgreementManager.applyPreferences(agreementPrefs)
        viewModel.startPrinterLogin(printer, MyApplication.getAppContext())
    }

    /**
     * Same steps as onAgreementSent, including the call to startPrinterLogin rather than a CPC
     * login.
     */
    override fun onAgreementSendFailed() {
        viewModel.postEvent(EulaActivityViewModel.EulaEventsHandler.Ready)
        ConsentPrefs(MyApplication.getAppContext(), "cv_agreement_preference")
            .setAgreement(printer.macAddress, true)
        val policyVersion = agreementPrefs.privacyPolicyVersion
        val analysisAgreement = agreementPrefs.analysisAgreement
        val marketingAgreement = agreementPrefs.marketingAgreement
        agreementPrefs.putInt(policyVersion, "key_privacy_policy_version")
        agreementPrefs.putInt(1, "key_service_agreement")
        agreementPrefs.putInt(analysisAgreement.value, "key_analysis_agreement")
        agreementPrefs.putInt(marketingAgreement.value, "key_marketing_agreement")
        AgreementManager.applyPreferences(agreementPrefs)
        viewModel.startPrinterLogin(printer, MyApplication.getAppContext())
    }

    /**
     * Performs the same writes as onAgreementSent but never starts printer login; the view model
     * only receives Ready.
     */
    override fun onServiceAgreed() {
        viewModel.postEvent(EulaActivityViewModel.EulaEventsHandler.Ready)
        ConsentPrefs(MyApplication.getAppContext(), "cv_agreement_preference")
            .setAgreement(printer.macAddress, true)
        val policyVersion = agreementPrefs.privacyPolicyVersion
        val analysisAgreement = agreementPrefs.analysisAgreement
        val marketingAgreement = agreementPrefs.marketingAgreement
        agreementPrefs.putInt(policyVersion, "key_privacy_policy_version")
        agreementPrefs.putInt(1, "key_service_agreement")
        agreementPrefs.putInt(analysisAgreement.value, "key_analysis_agreement")
        agreementPrefs.putInt(marketingAgreement.value, "key_marketing_agreement")
        AgreementManager.applyPreferences(agreementPrefs)
    }

    /**
     * Posts no event and changes no preference.
     */
    override fun onAgreementRefused() {

    }
    override fun onPolicyUpdated() {
        // The list is built from the events read here, outside the update lambda, and update then
        // sets events to it; for example [X] becomes [X, Ready, AgreeAll], with Ready ahead of the
        // Agree event.
        val events = viewModel.uiState.value.events +
            EulaActivityViewModel.EulaEventsHandler.Ready +
            EulaActivityViewModel.EulaEventsHandler.AgreeAll
        viewModel.uiState.update { state: EulaActivityViewModel.UiState ->
            state.copy(events = events)
        }
    }

    /**
     * Same pattern as onPolicyUpdated, ending with AgreeService.
     */
    override fun onAgreementNotSent() {
        val events = viewModel.uiState.value.events +
            EulaActivityViewModel.EulaEventsHandler.Ready +
            EulaActivityViewModel.EulaEventsHandler.AgreeService
        viewModel.uiState.update { state: EulaActivityViewModel.UiState ->
            state.copy(events = events)
        }
    }

    /**
     * Same pattern as onPolicyUpdated, ending with AgreeAnalysis.
     */
    override fun onVersionCheckFailed() {
        val events = viewModel.uiState.value.events +
            EulaActivityViewModel.EulaEventsHandler.Ready +
            EulaActivityViewModel.EulaEventsHandler.AgreeAnalysis
        viewModel.uiState.update { state: EulaActivityViewModel.UiState ->
            state.copy(events = events)
        }
    }

    /**
     * Same pattern as onPolicyUpdated, ending with AgreeMarketing.
     */
    override fun onVersionCheckParseFailed() {
        val events = viewModel.uiState.value.events +
            EulaActivityViewModel.EulaEventsHandler.Ready +
            EulaActivityViewModel.EulaEventsHandler.AgreeMarketing
        viewModel.uiState.update { state: EulaActivityViewModel.UiState ->
            state.copy(events = events)
        }
    }
}
