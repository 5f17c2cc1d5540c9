/*
 * Implements five callback interfaces in one class, and each override casts target to its own
 * type. accept needs a PrinterViewModel2, apply a PrinterSession, dispatch a
 * PrinterFunctionMenuActivity, getInterpolation an easing-name String and onFragmentResult an
 * EulaActivity. An instance therefore serves only the callback that matches its target, and
 * calling any other throws ClassCastException. apply chains SmartContentsLoader, ResponseMapper
 * and ZipExtractor into a Completable for one printer. onFragmentResult acts on a
 * MidaNixAgreementDialog.ButtonType result and saves a per-printer flag.
 */
package app.eula

import android.content.Context
import android.os.Bundle
import androidx.constraintlayout.core.state.Interpolator
import androidx.constraintlayout.core.motion.utils.Easing
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.ViewModelProvider
import app.agreement.SendWhenExecutionTask
import app.valmevex.ResponseMapper
import app.dialog3.MidaNixAgreementDialog
import app.prefs.AgreementSettings
import app.prefs.AnalyticsLoggerBase
import app.consent.ConsentPrefs
import app.consent.PrefsStoreTwo
import app.presenter.ZipExtractor
import app.tasks.SmartContentsLoader
import app.strings.StringPair
import app.viewmodel2.AgreementActions
import app.viewmodel2.EulaActivityViewModel
import app.viewmodel2.PrinterFunctionMenuViewModel
import app.viewmodel2.PrinterViewModel2
import app.webarchive.BackgroundTaskRunner
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import printer.connection.ConnectorHolder
import printer.flow.PrinterSession
import printer.registration.PrinterRegistrar
import java.util.regex.Pattern

class ServiceCallbacks(val target: Any) :
    FragmentResultListener, io.reactivex.functions.Function<Any?, Any?>, Interpolator,
    PrinterConnectActivity.ActionCallback, io.reactivex.functions.Consumer<Any?> {
    /**
     * A non-null argument that is not a Disposable throws here, before the cancel request is cleared.
     */
    override fun accept(o: Any?) {
        val disposable = o as io.reactivex.disposables.Disposable?
        (target as PrinterViewModel2).cancelRequestLiveData.postValue(null)
    }

    override fun apply(o: Any): Any? {
        val printer = o as PrinterDevice
        val manager = (target as PrinterSession).manager
        // the connector has to be set before the contents are requested
        manager.connector as ConnectorHolder
        val modelName = printer.modelName
        // the first whitespace in the model name is URL-encoded
        val matcher = Pattern.compile("\\s").matcher(modelName.trim())
        // The matcher runs on the trimmed name, but the untrimmed name is kept when no whitespace
        // is found. For example, " AB X C" becomes "AB%20X C", while "ABXC" stays as it is.
        val normalizedModelName = if (matcher.find()) matcher.replaceFirst("%20") else modelName
        val pdrID = printer.pdrID
        val pair = StringPair(normalizedModelName, pdrID)
        val loader = SmartContentsLoader(pair)
        // retry(1) resubscribes once after an error, so the loader runs at most twice before the
        // error reaches the subscriber.
        val single = io.reactivex.Single.create<Any>(loader).retry(1)
        val mapper = ResponseMapper(3)
        val mapped = single.flatMap { mapper.apply(it) as io.reactivex.Single<Any> }
        val extractor = ZipExtractor(manager)
        // Nothing is loaded or extracted until the returned Completable is subscribed.
        // ZipExtractor works with the same session manager read above.
        return mapped.flatMapCompletable { extractor.apply(it) as io.reactivex.Completable }
    }

    override fun dispatch() {
        val activity = target as PrinterFunctionMenuActivity
        val viewModel: PrinterFunctionMenuViewModel = activity.mPrinterFunctionMenuViewModel
        val printer = activity.mPrinter
        // Throws if mPrinter is null or is not a PrinterDevice.
        viewModel.startIkkyuRegistration(printer as PrinterDevice)
    }

    override fun getInterpolation(f: Float): Float {
        // The target string names the easing curve. The Float input is widened to Double for the
        // curve and the result is narrowed back.
        return Easing.getInterpolator(target as String).get(f.toDouble()).toFloat()
    }

    override fun onFragmentResult(requestKey: String, bundle: Bundle) {
        val activity = target as EulaActivity
        val string = bundle.getString("result")
        // With no "result" string the bundle is ignored entirely, and the don't-show-again flag is
        // not saved either.
        if (string != null) {
            val z = bundle.getBoolean("dont_show_again", false)
            val context: Context = MyApplication.getAppContext()
            val guidePrefs: AnalyticsLoggerBase = PrefsStoreTwo(context, "cv_service_agreement_guide")
            // The !! throws when no printer is selected, before anything is saved.
            val macAddress: String = activity.printerRepository.getSelectedPrinter()!!.macAddress
            val s1 = "key_is_never_show_" + macAddress
            // The flag is stored per printer, under the selected printer's MAC address. It is
            // saved before the choice is parsed, so it persists even when the result names no
            // known ButtonType.
            guidePrefs.putBoolean(z, s1)
            // An unknown name makes valueOf throw IllegalArgumentException, which runCatching
            // turns into null, so nothing further happens.
            val choice = runCatching { MidaNixAgreementDialog.ButtonType.valueOf(string) }.getOrNull()
            if (choice != null) {
                val ordinal = choice.ordinal
                // Ordinal 0 is the first ButtonType and 1 is the second. Adding a third constant makes
                // this throw NoWhenBranchMatchedException.
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        throw NoWhenBranchMatchedException()
                    }
                    val context1: Context = MyApplication.getAppContext()
                    val consentPrefs = ConsentPrefs(context1, "cv_agreement_preference")
                    val macAddress1: String = activity.printerRepository.getSelectedPrinter()!!.macAddress
                    // Stores false as the agreement for this printer's MAC address, then moves the
                    // activity on to nextScreen.
                    consentPrefs.setAgreement(macAddress1, false)
                    activity.goToNextScreen(activity.nextScreen)
                } else {
                    // ViewModelProvider(activity) returns the activity-scoped
                    // EulaActivityViewModel and creates it on first use, so this is the same
                    // instance the activity gets from its own provider.
                    val eulaViewModel: EulaActivityViewModel = ViewModelProvider(activity)[EulaActivityViewModel::class.java]
                    val registrar: PrinterRegistrar = activity.printerRepository
                    val printer = registrar.getSelectedPrinter()
                    // A null selected printer also fails this check and posts PrinterNotIjCs.
                    if (printer !is IjCsPrinterExtension) {
                        eulaViewModel.postEvent(EulaActivityViewModel.EulaEventsHandler.PrinterNotIjCs)
                    } else {
                        eulaViewModel.postEvent(EulaActivityViewModel.EulaEventsHandler.PrinterIjCs)
                        val context1: Context = MyApplication.getAppContext()
                        val agreementPrefs = AgreementSettings(context1)
                        val extension = printer as IjCsPrinterExtension
                        val agreementActions = AgreementActions(eulaViewModel, extension, agreementPrefs)
                        val lock = Any()
                        val task = SendWhenExecutionTask(printer, agreementPrefs, registrar, agreementActions, false, true)
                        synchronized(lock) {
                            // SendWhenExecutionTask runs on a new background thread, so this
                            // callback returns before the task finishes.
                            BackgroundTaskRunner.TaskThread(task).start()
                        }
                    }
                }
            }
        }
    }
}
