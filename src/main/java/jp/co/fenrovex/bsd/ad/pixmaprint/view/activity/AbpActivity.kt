/*
 * Shows a scrollable agreement screen whose four agreement check boxes mirror a view model's
 * LiveData, with three rows that take the user to detail links. onCreate binds the views by hand
 * and wires click handlers. It then reads the ABP_LAUNCH and ABP_SITUATION intent extras to choose
 * the title and back-press behaviour and whether saved agreements are loaded or reset, and stores
 * the login route in cpcState. For a Korean locale it may open an age check dialog. The nested
 * dialog fragments extend NonCancelableDialogFragment and pass button taps to the shared handler
 * classes.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import app.agreement.AgreementState
import app.agreement.AgreementSubmitter
import app.dialog.AlertDialogBuilder
import app.printer.ui.BrowserLauncher
import app.ui.binding.OptionsBinding
import app.printer.discovery2.PrinterDeviceInfo
import app.printer.select2.NonCancelableDialogFragment
import app.ui.handlers.ActionClickListener2
import app.ui.handlers.AgeAnswerClickListener
import app.ui.handlers.AnalysisDetailClickListener
import app.ui.handlers.DialogClickDispatcher
import app.ui.handlers.DialogClickListener
import app.ui.handlers.DialogResultClickListener
import app.ui.handlers.EmptyDialogClickListenerB
import app.ui.handlers.EventsHandlingCoroutine
import app.ui.handlers.MenuClickDispatcher
import app.ui.handlers.NavigateClickListener
import app.ui.handlers.ResultDialogListener
import app.ui.handlers.ScrollViewEnableListener
import app.ui.handlers.SwitchClickListener
import app.ui.handlers.ViewClickHandler
import java.util.Locale
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaTokenManager
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CpcPrinterRepository
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.pixmaprint.view.helper.AbpScrollView
import kotlinx.coroutines.launch
import app.prefs.AgreementSettings
import app.dialog4.AdminProcedureDialogFragment
import app.printer.notify.ServerUrls
import app.printer3.ScrollStateTask
import app.viewmodel2.EulaScreenViewModel

class AbpActivity : PrinterConnectActivity() {

    /**
     * Null when the intent carries no ABP_LAUNCH extra; read lazily because the intent is not
     * available when the activity is constructed.
     */
    val entryPoint: String? by lazy {
        intent.getStringExtra("ABP_LAUNCH")
    }

    /**
     * Read lazily from the intent. onCreate throws IllegalStateException unless it is
     * ABP_PP_UPDATE or ABP_PP_NOT_UPDATE, so a missing extra stops the screen.
     */
    private val situation: String? by lazy {
        intent.getStringExtra("ABP_SITUATION")
    }

    /**
     * Set in onCreate. Reading it earlier throws UninitializedPropertyAccessException, as does
     * reading mBinding.
     */
    lateinit var mViewModel: EulaScreenViewModel

    lateinit var mBinding: OptionsBinding

    companion object {

        @JvmStatic
        fun showAdminNcaDialog(activity: AbpActivity, printerDeviceInfo: PrinterDeviceInfo) {
            val dialog = AdminProcedureDialogFragment(
                printerDeviceInfo,
                activity.entryPoint.toString(),
                callback = {}
            )
            val fm = activity.supportFragmentManager
            dialog.showAdminDialog(fm, "tag_dialog_procedure_for_admin_nca")
        }
    }


    val helper: BrowserLauncher

    private val agePreferences: AgreementSettings

    private val cpcRepository: CpcPrinterRepository

    /**
     * Runs during construction, before onCreate, so these fields exist before any lifecycle
     * callback. The activity's own Context is not usable this early, so the settings and
     * repository take the application context.
     */
    init {
        // Construct the new BrowserLauncher with the current activity context
        helper = BrowserLauncher(this)

        // Initialize AgreementSettings with the application context
        agePreferences = AgreementSettings(MyApplication.getAppContext())

        // Initialize CpcPrinterRepository with the application context
        cpcRepository = CpcPrinterRepository(
            RenneRiaTokenManager(MyApplication.getAppContext())
        )
    }

    /**
     * Back is ignored unless backPressEnabled is true. onCreate sets it true only for the two
     * data-sending entry points, so from app launch or other entries back does nothing.
     */
    override fun onBackPressed() {
        if (backPressEnabled) {
            super.onBackPressed()
        }
    }

    /**
     * Starts false so back stays blocked until onCreate has read the entry point.
     */
    private var backPressEnabled = false

    /** The login route decided at start; the next button shows CpcStatusDialog unless it is Normal. */
    var cpcState: app.cpc2.CpcState = app.cpc2.CpcState.Normal

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.view_abp, null, false)

        // Bind the layout's views; id holds the view that is looked up last
        var id = R.id.scroll_view
        // The labelled run returns null at the first view it cannot find, so id still holds that
        // view's ID for the exception below. For example, if check_two is missing, the message
        // names check_two. Lookups without a val only check that the view exists.
        val binding: OptionsBinding? = run bind@{
            val scrollView = ViewBindings.findChildViewById<AbpScrollView>(view, id) ?: return@bind null
            id = R.id.abp_activity_on_create
            ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@bind null
            id = R.id.abp_activity_on_create_018
            ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind null
            id = R.id.section_one
            val sectionOne = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@bind null
            id = R.id.check_one
            val checkOne = ViewBindings.findChildViewById<CheckBox>(view, id) ?: return@bind null
            id = R.id.abp_activity_on_create_01b
            ViewBindings.findChildViewById<View>(view, id) ?: return@bind null
            id = R.id.abp_activity_on_create_01c
            ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind null
            id = R.id.section_two
            val sectionTwo = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@bind null
            id = R.id.label_one
            val labelOne = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind null
            id = R.id.section_three
            val sectionThree = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@bind null
            id = R.id.label_two
            val labelTwo = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind null
            id = R.id.abp_activity_on_create_138
            ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@bind null
            id = R.id.check_two
            val checkTwo = ViewBindings.findChildViewById<CheckBox>(view, id) ?: return@bind null
            id = R.id.check_three
            val checkThree = ViewBindings.findChildViewById<CheckBox>(view, id) ?: return@bind null
            id = R.id.check_four
            val checkFour = ViewBindings.findChildViewById<CheckBox>(view, id) ?: return@bind null
            id = R.id.label_three
            val labelThree = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind null
            id = R.id.toolbar_6b0
            val toolbar = ViewBindings.findChildViewById<Toolbar>(view, id) ?: return@bind null
            id = R.id.secondary_switch
            val secondarySwitch = ViewBindings.findChildViewById<CheckBox>(view, id) ?: return@bind null
            // The layout root must be a ConstraintLayout, or this cast throws ClassCastException.
            val root = view as ConstraintLayout
            OptionsBinding(
                root, scrollView, sectionOne, checkOne, sectionTwo, labelOne, sectionThree,
                labelTwo, checkTwo, checkThree, checkFour, labelThree, toolbar, secondarySwitch
            )
        }
        if (binding == null) {
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        }
        mBinding = binding

        setContentView(mBinding.root)


        // ViewModelProvider returns the same view model instance across configuration changes, so
        // the checked states survive rotation.
        mViewModel = ViewModelProvider(this)[EulaScreenViewModel::class.java]

        // Each observer is tied to this activity's lifecycle and copies one LiveData value into
        // its check box. A null or non-Boolean value makes the cast throw.
        mViewModel.eulaAgreed.observe(this, FunctionObserver { isChecked ->
            mBinding.checkOne.isChecked = isChecked as Boolean
        })

        mViewModel.privacyAgreed.observe(this, FunctionObserver { isChecked ->
            mBinding.checkTwo.isChecked = isChecked as Boolean
        })

        mViewModel.serviceAgreed.observe(this, FunctionObserver { isChecked ->
            mBinding.checkThree.isChecked = isChecked as Boolean
        })

        mViewModel.allAgreed.observe(this, FunctionObserver { isChecked ->
            mBinding.checkFour.isChecked = isChecked as Boolean
        })

        // lifecycleScope cancels this coroutine when the activity is destroyed.
        lifecycleScope.launch {
            EventsHandlingCoroutine(this@AbpActivity).run()
        }

        // Each of the three detail URLs comes from the AgreementByPurposeSettings preferences,
        // using the _cn key when ServerUrls.isChinaLocale() is true and the _ww key otherwise. A
        // missing key yields an empty string, so the !! never throws here.
        val policyUrl: String
        if (ServerUrls.isChinaLocale()) {
            // China
            policyUrl = MyApplication.getAppContext()
                .getSharedPreferences("AgreementByPurposeSettings", Context.MODE_PRIVATE)
                .getString("key_privacy_policy_cn", "")!!
        } else {
            // World
            policyUrl = MyApplication.getAppContext()
                .getSharedPreferences("AgreementByPurposeSettings", Context.MODE_PRIVATE)
                .getString("key_privacy_policy_ww", "")!!
        }

        val serviceAgreementDetailUrl: String
        if (ServerUrls.isChinaLocale()) {
            // China
            serviceAgreementDetailUrl = MyApplication.getAppContext()
                .getSharedPreferences("AgreementByPurposeSettings", Context.MODE_PRIVATE)
                .getString("key_service_agreement_detail_cn", "")!!
        } else {
            // World
            serviceAgreementDetailUrl = MyApplication.getAppContext()
                .getSharedPreferences("AgreementByPurposeSettings", Context.MODE_PRIVATE)
                .getString("key_service_agreement_detail_ww", "")!!
        }

        val analysisAgreementDetailUrl: String
        if (ServerUrls.isChinaLocale()) {
            // China
            analysisAgreementDetailUrl = MyApplication.getAppContext()
                .getSharedPreferences("AgreementByPurposeSettings", Context.MODE_PRIVATE)
                .getString("key_analysis_agreement_detail_cn", "")!!
        } else {
            // World
            analysisAgreementDetailUrl = MyApplication.getAppContext()
                .getSharedPreferences("AgreementByPurposeSettings", Context.MODE_PRIVATE)
                .getString("key_analysis_agreement_detail_ww", "")!!
        }

        // The rows and URLs pair up crosswise: sectionTwo opens the privacy policy URL,
        // sectionThree the service agreement URL, and sectionOne the analysis agreement URL.
        mBinding.sectionTwo.setOnClickListener(AnalysisDetailClickListener(this, policyUrl))
        mBinding.sectionThree.setOnClickListener(
            AnalysisDetailClickListener(this, serviceAgreementDetailUrl)
        )
        mBinding.sectionOne.setOnClickListener(
            AnalysisDetailClickListener(this, analysisAgreementDetailUrl)
        )

        // Each check box and labelTwo gets its own listener class, built with this activity and 0.
        mBinding.checkFour.setOnClickListener(SwitchClickListener(this, 0))
        mBinding.checkTwo.setOnClickListener(ActionClickListener2(this, 0))
        mBinding.checkThree.setOnClickListener(NavigateClickListener(this, 0))
        mBinding.checkOne.setOnClickListener(MenuClickDispatcher(this, 0))
        mBinding.labelTwo.setOnClickListener(ViewClickHandler(this, 0))

        // The two data-sending entry points allow back, retitle the screen and load the saved
        // agreements. APP_LAUNCH resets them, and any other value, including null, loads them. The
        // situation check that follows runs afterwards, so ABP_PP_UPDATE resets the agreements
        // even after a load here.
        when (entryPoint) {
            "DATA_SENDING_SETTINGS_BUTTON_IN_ABOUT_APP",
            "DATA_SENDING_SETTINGS_BUTTON_IN_PRINTER_FUNCTION" -> {
                backPressEnabled = true
                mBinding.toolbar.setTitle(R.string.abp_title_from_info)
                mBinding.labelThree.setText(R.string.data_send_settings)
                mViewModel.loadAgreements()
            }
            "APP_LAUNCH" -> {
                mViewModel.resetAgreements()
            }
            else -> {
                mViewModel.loadAgreements()
            }
        }

        // Handle the situation passed by the intent
        when (situation) {
            "ABP_PP_UPDATE" -> mViewModel.resetAgreements()
            "ABP_PP_NOT_UPDATE" -> {
            }

            else -> throw IllegalStateException("intent ABP_SITUATION must be set.")
        }

        // Passes both raw extras, the repository's login status and the repository itself. The
        // next button later relies on the route stored here.
        cpcState = mViewModel.decideLoginRoute(
            cpcSupportEvent = entryPoint,
            ppUpdateEvent = situation,
            cpcCancelledFlag = cpcRepository.isLoggedIn(),
            renneRiaRepository = cpcRepository
        )

        // The scroll view reports reaching the bottom to this activity through
        // ScrollViewEnableListener.
        mBinding.scrollView.setScrollBottomListener(ScrollViewEnableListener(this))

        // View.post defers the task until the view is attached and the current UI work is done, so
        // it runs after onCreate returns.
        mBinding.scrollView.post(ScrollStateTask(1, this))

        val context = MyApplication.getAppContext()
        // Falls back to the default locale if reading the configuration throws
        // NullPointerException. Otherwise it takes the first locale in the configuration's list.
        val locale: Locale = run {
            val configuration: Configuration = try {
                context.resources.configuration
            } catch (nullPointerException: NullPointerException) {
                return@run Locale.getDefault()
            }
            configuration.locales[0]
        }
        // Matches the country code case-insensitively, so "kr" also counts.
        if ("KR".equals(locale.country, ignoreCase = true)) {
            // 0 is used when no answer has been saved. The dialog therefore appears on every start
            // until the stored answer maps to AGREE.
            val savedAnswer = agePreferences.preferences.getInt("key_korea_age_answer", 0)
            if (AgreementState.fromValue(savedAnswer) != AgreementState.AGREE) {
                val ageDialog = AgeVerificationDialog()
                ageDialog.show(supportFragmentManager, "age_verification")
            }
        }
    }

    /**
     * Non-cancellable dialog with a fixed message and a single OK button handled by
     * ResultDialogListener.
     */
    class SimpleAlertDialog : NonCancelableDialogFragment() {

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            super.onCreateDialog(savedInstanceState)

            return AlertDialogBuilder(context)
                .setMessage(R.string.abp_could_not_continue)
                .setPositiveButton(
                    R.string.ok,
                    ResultDialogListener(this, 0)
                )
                .create()
        }
    }


    /**
     * Shows a caller-supplied message, with the positive button labelled by the string resource
     * buttonTextId.
     */
    class MessageDialog(private val message: String, private val buttonTextId: Int) :
        NonCancelableDialogFragment() {

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            super.onCreateDialog(savedInstanceState)

            return AlertDialogBuilder(context)
                .setMessage(message)
                .setPositiveButton(
                    buttonTextId,
                    DialogResultClickListener(this, 0)
                )
                .create()
        }
    }

    /**
     * Yes and no dialog over the view_abp_0c2 layout. Only the negative handler receives this
     * fragment. The positive AgeAnswerClickListener is built without it.
     */
    class AgeVerificationDialog : NonCancelableDialogFragment() {

        /**
         * Built when the fragment is constructed, over its own AgreementSettings on the
         * application context.
         */
        val ageAnswerStore = AgreementSubmitter(
            AgreementSettings(MyApplication.getAppContext())
        )

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            super.onCreateDialog(savedInstanceState)

            return AlertDialogBuilder(context)
                .setView(R.layout.view_abp_0c2)
                .setPositiveButton(R.string.yes, AgeAnswerClickListener())
                .setNegativeButton(R.string.no, DialogClickDispatcher(this, 0))
                .create()
        }
    }

    /**
     * Picks its message and positive label from the ABP_VIEW_TYPE argument, adding Cancel as a
     * second button.
     */
    class CpcStatusDialog : NonCancelableDialogFragment() {

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            super.onCreateDialog(savedInstanceState)

            // Null when the fragment has no arguments, which falls through to the generic error
            // text below.
            val viewType = arguments?.getString("ABP_VIEW_TYPE")

            val messageText: String
            val buttonText: String

            // CPC_IN_USE_AND_PP_UPDATE gives the in-use message with OK. CPC_LOGGED_IN gives a
            // formatted message with a continue label. Any other or missing type gives the generic
            // error with OK.
            when (viewType) {
                "CPC_IN_USE_AND_PP_UPDATE" -> {
                    messageText = getString(R.string.abp_printer_in_use)
                    buttonText = getString(R.string.ok)
                }

                "CPC_LOGGED_IN" -> {
                    // The template's placeholder is filled with a string resource, not with an
                    // account name read at runtime.
                    val template = getString(R.string.abp_user_is_logged_in)
                    val userName = getString(R.string.logged_out_title)
                    messageText = String.format(template, userName)
                    buttonText = getString(R.string.clean_sort_continue)
                }

                else -> {
                    messageText = getString(R.string.abp_other_error)
                    buttonText = getString(R.string.ok)
                }
            }

            // The layout must contain message_view_718, or a NullPointerException naming that ID
            // is thrown. Its root must be a FrameLayout for the cast below.
            val view = layoutInflater.inflate(R.layout.view_abp_106, null)
            val messageView = ViewBindings.findChildViewById<TextView>(view, R.id.message_view_718)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(R.id.message_view_718)
                )
            val layout = view as FrameLayout
            messageView.text = messageText

            // Only the positive button hands this fragment to its handler. Cancel uses a handler
            // built with no reference to the dialog.
            return AlertDialogBuilder(context)
                .setView(layout)
                .setPositiveButton(buttonText, DialogClickListener(this, 0))
                .setNegativeButton(R.string.cancel, EmptyDialogClickListenerB())
                .create()
        }
    }
}
