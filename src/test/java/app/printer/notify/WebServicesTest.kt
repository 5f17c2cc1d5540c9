package app.printer.notify

import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.agreement.AgreementManager
import app.agreement.AgreementState
import app.di2.ServiceLocator
import app.di2.SettingsComponent
import app.exif.ImageData
import app.function.MonitoringNotificationAppInfo
import app.function.MonitoringNotificationDeviceInfo
import app.function.MonitoringNotificationPlan
import app.function.MonitoringNotificationPlanHandler
import app.monitoring.notification.MonitoringNotificationCommunicationType
import app.monitoring.notification.MonitoringNotificationPrinter
import app.monitoring.notification.MonitoringNotificationSettingInfo
import app.monitoring.notification.NotificationStore
import app.printer.resource.PrinterPaths
import app.printer.ui.PagerFragmentAdapter
import app.printing.settings.PrintSettingsBuilder
import app.state.StatusStore
import app.viewmodel2.PrinterFunctionMenuViewModel
import app.webarchive.PrintJobInfo
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.ServerSocket
import java.net.URL
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.AlmSendIntentService
import jp.co.fenrovex.bsd.ad.pixmaprint.model.network.print.PrintService
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AboutActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AbpActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.NoticeActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.QuestionnaireActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.QuestionnaireType3Activity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.printing.IJPrintingActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.SmartGettingStartActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.SmartGettingStartFragment
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterManager
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import services.ServicesServer
import ui.dialog.FileSizeDialog
import ui.dialog.LayoutDialogFragment

/** The jobs that call the app's own web services, each against the local stand-in. */
@RunWith(RobolectricTestRunner::class)
class WebServicesTest {

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var data: File
    private lateinit var received: File
    private lateinit var server: HttpServer

    @Before
    fun setUp() {
        data = folder.newFolder()
        File(javaClass.getResource("/services")!!.toURI()).copyRecursively(data)
        received = folder.newFolder()
        server = startServices(data, received)
    }

    @After
    fun tearDown() {
        server.stop(0)
        System.clearProperty("services.port")
        System.clearProperty("services.data")
        System.clearProperty("services.store")
        PrinterManager.currentPrinter = null
        AgreementManager.analysisAgreement = AgreementState.DISAGREE
        AgreementManager.policyVersion = 0
        PrinterSettings.instance = null
        PrinterSettings.logger = null
        StatusStore.details = null
    }

    private fun <T> await(what: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        var value = what()
        while (value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            value = what()
        }
        return value!!
    }

    private fun selectPrinter(): IjCsPrinterExtension {
        val printer = IjCsPrinterExtension()
        printer.setMacAddress("00:11:22:33:44:55")
        printer.setModelName("TS8300")
        printer.setIpAddress("127.0.0.1")
        printer.setXmlCapDevice("<capability/>")
        printer.parseXmlCapDeviceIfNecessary()
        printer.setXmlConfDevice("<configuration/>")
        printer.parseXmlConfDeviceIfNecessary()
        SettingsComponent.create(RuntimeEnvironment.getApplication()).buildUseCase().register(printer)
        return printer
    }

    @Test
    fun theDataSendingRowDownloadsThePolicyAndTheAgreementScreenShowsItsDocuments() {
        val about = Robolectric.buildActivity(AboutActivity::class.java, Intent()).setup().get()
        about.findViewById<View>(R.id.about_row_opensource_license)!!.performClick()
        val abp = await { shadowOf(about).nextStartedActivity }
        assertEquals(AbpActivity::class.java.name, abp.component!!.className)
        assertEquals("ABP_PP_UPDATE", abp.getStringExtra("ABP_SITUATION"))

        val screen = Robolectric.buildActivity(AbpActivity::class.java, abp).setup().get()
        screen.mBinding.sectionTwo.performClick()
        assertEquals("http://127.0.0.1/documents/privacy_ww.html", shadowOf(screen).nextStartedActivity.dataString)
    }

    @Test
    fun theAppInfoMakesTheEndOfAPrintAskForARating() {
        selectPrinter()
        val context = RuntimeEnvironment.getApplication()
        // Android creates the manifest's providers as the process starts; the launcher's start-up
        // (a first run) fetches the app info.
        Robolectric.setupContentProvider(InitializationProvider::class.java, context.packageName + ".androidx-startup")
        val start = Robolectric.buildActivity(EulaActivity::class.java).setup().get()
        await { start.mSplashScreenViewModel.showLiveData.isInitialized.takeIf { it } }

        // The print itself is the printer's (native stand-in): its service stays unbound, and the
        // screen is closed as its finish button closes it.
        shadowOf(context).declareComponentUnbindable(ComponentName(context, PrintService::class.java))
        val job = PrintJobInfo()
        job.items = arrayListOf(ImageData(Uri.fromFile(folder.newFile("photo.jpg"))))
        val printing = Robolectric.buildActivity(IJPrintingActivity::class.java,
            Intent(context, IJPrintingActivity::class.java).putExtra("params.PRINT", job)).setup().get()
        printing.finish()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(printing.supportFragmentManager.findFragmentByTag("fragment_rating_dialog"))
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun thePrinterMenuOpensTheSurveyWhichDownloadsAndShowsTheQuestionnaireOfThePrintersType() {
        val printer = selectPrinter()
        printer.capDevice.remoteui_link = arrayOf("rui/index.html", "rui/maintenance.html")
        printer.pliQuestionnaireType = 3
        val menu = Robolectric.buildActivity(PrinterFunctionMenuActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(menu).clearNextStartedActivities()
        // The event the menu queues when the printer has a questionnaire to answer.
        (menu.mPrinterFunctionMenuViewModel.uiState as MutableStateFlow<PrinterFunctionMenuViewModel.UiState>).value =
            PrinterFunctionMenuViewModel.UiState(listOf(PrinterFunctionMenuViewModel.UiEvent.ShowQuestionnaire(printer)))
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(menu).nextStartedActivity
        assertEquals(QuestionnaireType3Activity::class.java.name, intent.component!!.className)

        val survey = Robolectric.buildActivity(QuestionnaireType3Activity::class.java, intent).setup().visible().get()
        await { survey.viewPager.adapter }
        assertEquals("Where do you print most?", survey.viewModel.mQuestionnaireList.single().questionText)
        assertEquals(listOf("Home", "Office"), survey.viewModel.mQuestionnaireList.single().answerTexts)
        assertFalse(survey.isFinishing)

        // An answer taken, next turns to the confirmation page, whose send control (the view whose tap sends) has
        // its word.
        val pages = (survey.viewPager.adapter as PagerFragmentAdapter).fragments
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val answers = pages[0].requireView().findViewById<ListView>(R.id.questionnaire_question)
        answers!!.adapter.getView(0, null, answers).findViewById<RadioGroup>(R.id.list_questionnaire_item_radiogroup)!!
            .getChildAt(0).performClick()
        pages[0].requireView().findViewById<View>(R.id.questionnaire_intro_next_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val send = pages[1].requireView().findViewById<TextView>(R.id.title)!!
        assertTrue(send.hasOnClickListeners())
        assertEquals(survey.getString(R.string.confirm_survey_answer_send), send.text.toString())
    }

    @Test
    fun theUsageLogIsUploadedToTheLogServerWhichStoresIt() {
        AgreementManager.analysisAgreement = AgreementState.AGREE
        PrinterSettings.getInstance().addHistory(1, "PrintTimes", "TS8300")
        PrinterSettings.getInstance().initStorage()
        // As the home screen starts the upload.
        Robolectric.buildService(AlmSendIntentService::class.java, Intent().putExtra("key_alm", true)).create().startCommand(0, 1)

        // The log notes the upload once the server took it.
        await { PrintSettingsBuilder.readEncryptedFile(PrinterSettings.getInstance().almPath)?.takeIf { "SendedTime" in it } }
        val upload = File(received, "pesp").listFiles()!!.single().readText()
        assertTrue(upload, upload.startsWith("PLI=") && upload.contains("&TIMESTAMP="))
    }

    @Test
    fun aRegistrationPlanRunsInTheMonitoringWorkerAndTheServersClientIdIsStored() {
        // The host's part: Android creates the manifest's providers when the process starts.
        val context = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(InitializationProvider::class.java, context.packageName + ".androidx-startup")
        val plan = MonitoringNotificationPlan(
            MonitoringNotificationSettingInfo("pdrR", MonitoringNotificationCommunicationType.Registration,
                uriChannel = "token-1", monitoringEnabled = true, printerList = listOf(MonitoringNotificationPrinter("SN1", "pdrR", "dev-1"))),
            MonitoringNotificationAppInfo(appName = "Example App", platform = "android"), MonitoringNotificationDeviceInfo("US", "en"))
        (ServiceLocator.workManager.value as MonitoringNotificationPlanHandler).handlePlan(plan)

        val workManager = WorkManager.getInstance(context)
        val info = await { workManager.getWorkInfosForUniqueWork("pdrR").get().firstOrNull()?.takeIf { it.state.isFinished } }
        assertEquals(WorkInfo.State.SUCCEEDED, info.state)
        val client = File(received, "api/v1/pdrR/clients").listFiles()!!.single()
        assertTrue(client.readText(), client.readText().contains("\"serialNumber\":\"SN1\""))
        val result = (ServiceLocator.appInfoStore.value as NotificationStore).getRegistrationResults()!!.single { it.pdr == "pdrR" }
        assertEquals(client.name, result.clientId)
        assertTrue(result.isSuccess)
    }

    @Test
    fun aSurveyAnswerStaysCheckedInItsOwnQuestionOverARecreation() {
        val controller = Robolectric.buildActivity(QuestionnaireActivity::class.java).setup().visible()
        shadowOf(Looper.getMainLooper()).idle()
        controller.get().findViewById<RadioGroup>(R.id.choice_group_1)!!.getChildAt(0).performClick()
        val group = controller.recreate().get().findViewById<RadioGroup>(R.id.choice_group_1)!!
        assertEquals(0, group.checkedRadioButtonId)
    }

    @Test
    fun theNewsScreenLoadsTheServersBannerPage() {
        val notice = Robolectric.buildActivity(NoticeActivity::class.java, Intent()).setup().get()
        assertEquals(View.VISIBLE, notice.findViewById<View>(R.id.banner_layout)!!.visibility)
        val url = shadowOf(notice.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
        // The page request is the web view's, which Robolectric's web view does not make.
        assertEquals("<html><body>News of the week</body></html>\n", URL(url).readText())
    }

    @Test
    fun theGuideOpenedForTheSelectedPrinterDownloadsItsContentsOnConfirmation() {
        selectPrinter()
        ZipOutputStream(File(data, "rd.cgi/SGS/TS8300").apply { parentFile.mkdirs() }.outputStream()).use {
            it.putNextEntry(ZipEntry("contents/guide.xml"))
            it.write("<guide>Load paper</guide>".toByteArray())
        }
        val context = RuntimeEnvironment.getApplication()
        // As the home tab opens it (androidx/work/impl/model/d_2).
        val controller = Robolectric.buildActivity(SmartGettingStartActivity::class.java,
            Intent(context, SmartGettingStartActivity::class.java)).setup()
        val host = controller.get().supportFragmentManager.findFragmentById(R.id.fragment)!!
        val guide = host.childFragmentManager.primaryNavigationFragment as SmartGettingStartFragment
        // The contents' size from the server, then the confirmation's OK.
        val confirm = await { host.childFragmentManager.findFragmentByTag("dialog_contents_download_confirm") as FileSizeDialog? }
        confirm.dialog!!.findViewById<View>(R.id.file_size_dialog_on_create_dialog_3c9)!!.performClick()

        // The download ends in the printer's step, whose status read waits on the printer (README).
        await { guide.viewModel.velvaNexDisposable }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue((host.childFragmentManager.findFragmentByTag("dialog_progress") as LayoutDialogFragment).dialog!!.isShowing)
        controller.pause().stop().destroy()
        assertEquals("<guide>Load paper</guide>", File(PrinterPaths.getModelDirectory(context), "contents/guide.xml").readText())
    }

    companion object {
        /** Starts the services stand-in on a free port, serving [data] and storing into [store], on a validated Wi-Fi. */
        @JvmStatic
        fun startServices(data: File, store: File): HttpServer {
            System.setProperty("services.port", ServerSocket(0).use { it.localPort }.toString())
            System.setProperty("services.data", data.path)
            System.setProperty("services.store", store.path)
            // The downloads bind to a validated network with internet.
            val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
            return ServicesServer.start()
        }
    }
}
