package app.viewmodel2

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import app.chatbot.AuthorizationStore
import app.chatbot.ChatbotAuthorization
import app.chatbot.message.ChoiceMessage
import app.chatbot.message.StartScenario
import app.chatbot.message.TextMessage
import chat.screen.LifecycleStartStopObserver
import chatbot.ChatbotServer
import chatbot.agreement.ScenarioTypeCheckStep
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.ServerSocket
import java.time.Duration
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ChatbotActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ApiResult
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotRemoteDataSource
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class ChatbotConversationTest {

    private lateinit var server: HttpServer

    companion object {
        // The service address is read once per run (ChatbotServiceConfig), so every test uses one port.
        private val port = ServerSocket(0).use { it.localPort }
    }

    @Before
    fun setUp() {
        System.setProperty("chatbot.port", port.toString())
        System.setProperty("chatbot.data", File(javaClass.getResource("/chatbot/conversation.json")!!.toURI()).path)
        server = ChatbotServer.start()
        // The chatbot calls bind to a validated network with internet.
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    @After
    fun tearDown() {
        server.stop(0)
        synchronized(AuthorizationStore) { AuthorizationStore.state = ChatbotAuthorization() }
        System.clearProperty("chatbot.port")
        System.clearProperty("chatbot.data")
    }

    @Test
    fun theChatShowsTheServersFirstNodesAfterTheEligibilityCheck() {
        // The launch checks: eligibility, then the general scenario.
        val eligibility = runBlocking { ChatbotRemoteDataSource().authenticate("1", "id-token", "SN1") }
        assertTrue((eligibility as ApiResult.Success).body.eligible)
        synchronized(AuthorizationStore) {
            AuthorizationStore.state =
                AuthorizationStore.state.copy(scenarioDefinition = ScenarioTypeCheckStep.GENERAL_SCENARIO)
        }

        // The chat screen starts its view model so.
        val viewModel = ChatbotViewModel("device-1", "TS8300 series", "1")
        val owner = object : LifecycleOwner {
            override val lifecycle: Lifecycle get() = throw UnsupportedOperationException()
        }
        LifecycleStartStopObserver(viewModel).onStateChanged(owner, Lifecycle.Event.ON_START)
        viewModel.dispatch(StartScenario)
        val deadline = System.currentTimeMillis() + 10_000
        while (viewModel.messageFlow.value.messageList.none { it is ChoiceMessage } &&
            System.currentTimeMillis() < deadline
        ) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }

        val messages = viewModel.messageFlow.value.messageList
        assertEquals(TextMessage("n1", "MESSAGE", "How can I help?"), messages[0])
        val choice = messages[1] as ChoiceMessage
        assertEquals("Which trouble?", choice.label)
        assertEquals(listOf("Paper jam", "Ink"), choice.options.map { it.label })
    }

    @Test
    fun aFreeTextReplyTypedOnTheChatScreenIsSentAndAnswered() {
        runBlocking { ChatbotRemoteDataSource().authenticate("1", "id-token", "SN1") }
        synchronized(AuthorizationStore) {
            AuthorizationStore.state =
                AuthorizationStore.state.copy(scenarioDefinition = ScenarioTypeCheckStep.ERROR_SCENARIO)
        }
        // The intent that the home tab's chat launch builds.
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatbotActivity::class.java)
            .putExtra("CPC_PRINTER_DEVICE_ID", "device-1")
            .putExtra("PRINTER_MODEL_NAME", "TS8300 series")
            .putExtra("PRINTER_PDR_ID", "1")
        // Frames come only as the test moves the clock: the loading indicator's endless animation
        // would otherwise move it for ever.
        ShadowChoreographer.setPaused(true)
        val controller = Robolectric.buildActivity(ChatbotActivity::class.java, intent).setup()
        try {
            typeAndSend(controller.get())
        } finally {
            // The screen goes with its animation, and the frame it asked for comes, so later
            // screens get their frames.
            controller.pause().stop().destroy()
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    private fun typeAndSend(activity: ChatbotActivity) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val root = composeRoot(activity.window.decorView)!!
        // The free-text node opens the input panel with its send button.
        waitFor(root) { texts(it).contains("What is the trouble?") && node(it) { n -> n.has(SemanticsActions.SetText) } != null }

        node(root.semanticsOwner.rootSemanticsNode) { it.has(SemanticsActions.SetText) }!!
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("Lines in prints"))
        waitFor(root) { true }
        node(root.semanticsOwner.rootSemanticsNode) {
            it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("送信") && it.has(SemanticsActions.OnClick)
        }!!.config[SemanticsActions.OnClick].action!!.invoke()

        waitFor(root) { texts(it).contains("Clean the print head.") }
        assertTrue(texts(root.semanticsOwner.rootSemanticsNode).contains("Lines in prints"))
    }

    private fun SemanticsNode.has(action: androidx.compose.ui.semantics.SemanticsPropertyKey<*>) =
        config.contains(action)

    private fun composeRoot(view: View): ViewRootForTest? = when (view) {
        is ViewRootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { composeRoot(view.getChildAt(it)) }
        else -> null
    }

    private fun node(node: SemanticsNode, match: (SemanticsNode) -> Boolean): SemanticsNode? =
        if (match(node)) node else node.children.firstNotNullOfOrNull { node(it, match) }

    private fun texts(node: SemanticsNode): String =
        (node.config.getOrNull(SemanticsProperties.Text)?.joinToString("\n") ?: "") + "\n" +
            node.children.joinToString("") { texts(it) }

    private fun waitFor(root: ViewRootForTest, shown: (SemanticsNode) -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        do {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        } while (!shown(root.semanticsOwner.rootSemanticsNode) && System.currentTimeMillis() < deadline)
        assertTrue(texts(root.semanticsOwner.rootSemanticsNode), shown(root.semanticsOwner.rootSemanticsNode))
    }

}
