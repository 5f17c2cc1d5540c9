package app.viewmodel2

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.chatbot.AuthorizationStore
import app.chatbot.message.ChoiceMessage
import app.chatbot.message.StartScenario
import app.chatbot.message.TextMessage
import chat.screen.LifecycleStartStopObserver
import chatbot.ChatbotServer
import chatbot.agreement.ScenarioTypeCheckStep
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.ServerSocket
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ApiResult
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotRemoteDataSource
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class ChatbotConversationTest {

    private lateinit var server: HttpServer

    @Before
    fun setUp() {
        System.setProperty("chatbot.port", ServerSocket(0).use { it.localPort }.toString())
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
}
