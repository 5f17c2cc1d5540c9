/*
 * Runs a step-by-step chatbot conversation: user taps go through completeAction, and follow-up
 * steps produced by the server go through dispatch. Both are queued on actionChannel, and a single
 * coroutine takes them one at a time once the screen is active. Each step calls the remote data
 * source, and handleApiResult turns the returned node into chat messages, UI state and one-shot
 * effects. The message list, the UI state and the free-text input state are each held in a
 * MutableStateFlow, and effects such as closing with an error go out on a shared flow. activeJobs
 * counts steps that are queued or running, so user input is accepted only when the count is zero.
 * The last processed action is kept so that FlushPending can replay it after a network failure.
 */
package app.viewmodel2

import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsLogger
import app.chatbot.AuthorizationStore
import app.viewmodel2.ChatbotEffect
import app.chatbot.launch.ChatStepState
import app.chatbot.message.ChatMessage
import app.chatbot.message.ChoiceMessage
import app.chatbot.message.ErrorCategory
import app.chatbot.message.ExecuteScenario
import app.chatbot.message.ExecuteScenarioChoice
import app.chatbot.message.ExecuteScenarioDiagnosticTool
import app.chatbot.message.ExecuteScenarioFreeTextInquiry
import app.chatbot.message.ExecuteScenarioManual
import app.chatbot.message.FlushPending
import app.chatbot.message.FreeTextInquiryMessage
import app.chatbot.message.FreeTextInquirySolvedConfirmationMessage
import app.chatbot.message.ManualEndActionMessage
import app.chatbot.message.ManualMessage
import app.chatbot.message.RestartScenario
import app.chatbot.message.ResponseLoadingMessage
import app.chatbot.message.ResumablePromptInkPurchaseData
import app.chatbot.message.RetryMessage
import app.chatbot.message.ScenarioStep
import app.chatbot.message.StartScenario
import app.chatbot.message.TerminalMessage
import app.chatbot.message.TextMessage
import app.chatbot.message.TransientMessage
import app.chatbot.message.UserMessage
import app.printer.notify.ServerUrls
import printer.registration.PrinterRegistrar
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.domain.chatbot.ChatbotRepository.DiagnosisResult
import jp.co.fenrovex.bsd.ad.pixmaprint.domain.chatbot.ChatbotRepository.ScenarioNodeType
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ApiResult
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.ChoiceNodeParams
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.DiagnosticToolNodeParams
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.ErrorDiagnosisNodeParams
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.FreeTextInquiryNodeParams
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.ManualEndActionType
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.ManualNodeParams
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.MessageNodeParams
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.PrintTroubleDiagnosisNodeParams
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.PromptInkPurchaseNodeParams
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.ScenarioNodeParams
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.TerminalNodeParams
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotRemoteDataSource
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * The constructor values come from ChatbotViewModelFactory. When sessionId is null, start and
 * restart emit ShowErrorDialogAndClose and make no request. printerName and pdrId are copied into
 * every analytics bundle.
 */
class ChatbotViewModel(
    private val sessionId: String?,
    internal val printerName: String?,
    internal val pdrId: String?
) : ViewModel() {

    /**
     * Holds the whole rendered conversation. Every change goes through update and replaces the
     * list with a new ChatbotMessageState, so collectors always receive a fresh instance.
     */
    private val messageStateFlow = MutableStateFlow(ChatbotMessageState())
    val messageFlow: StateFlow<ChatbotMessageState> = messageStateFlow

    /**
     * Effects have no replay, so an effect emitted while nothing is collecting is not delivered
     * later. The one-slot buffer lets emit return without waiting for a slow collector while that
     * slot is free.
     */
    val events = MutableSharedFlow<ChatbotEffect>(extraBufferCapacity = 1)
    val eventsReadOnly: SharedFlow<ChatbotEffect> = events

    /**
     * isScreenActive gates the action processor. progressKind is set by the diagnosis and ink
     * nodes and reset to null at the start of every handleApiResult.
     */
    internal val stateFlow = MutableStateFlow(ChatUiState())
    val stateView: StateFlow<ChatUiState> = stateFlow
    /**
     * Replaced when a free-text node arrives, and hidden by completeAction when the user submits
     * text. resetSession restores it to the default state.
     */
    private val inputFlow = MutableStateFlow(FreeTextInquiryState())
    val inputView: StateFlow<FreeTextInquiryState> = inputFlow.asStateFlow()
    internal val chatStepState = ChatStepState(ChatbotRemoteDataSource())

    /**
     * Zero means idle. completeAction moves it from 0 to 1, dispatch adds one for each queued
     * step, and the processor subtracts one after each step and clamps the result at zero.
     */
    internal val activeJobs = AtomicInteger(0)
    /**
     * trySend fails when the buffer is full or after onCleared has closed the channel, and both
     * senders undo their count when that happens.
     */
    internal val actionChannel = Channel<ScenarioStep>(Channel.BUFFERED)
    /**
     * The last non-FlushPending action given to processAction. FlushPending replays it with retry
     * set to true, and restartSession overwrites it with RestartScenario when the network fails.
     */
    private var pendingAction: ScenarioStep? = null
    /**
     * Set by an ink-purchase node and consumed once by flushPendingPrompt.
     */
    private var pendingPrompt: ResumablePromptInkPurchaseData? = null
    internal var promptPending = false
    /**
     * Supplies the uiId of each consumable message, starting at 1. completeAction matches on this
     * id to mark the tapped message as consumed.
     */
    private val nodeIdCounter = AtomicLong(0L)
    /**
     * Makes the free-input analytics event fire at most once per session. The finish event reports
     * this flag as "on" or "off", and resetSession clears it.
     */
    private var freeInputStarted = false

    init {
        // Started from init, so the channel is drained for the whole life of viewModelScope.
        startActionProcessor()
    }

    /**
     * The loop ends when onCleared closes the channel. Actions run strictly one after another
     * because the next one is not received until the current one, including its network call, has
     * finished.
     */
    private fun startActionProcessor() {
        viewModelScope.launch {
            for (action in actionChannel) {
                // Hold each action until the screen is active again.
                stateFlow.map { it.isScreenActive }
                    .filter { it }
                    .first()
                // Queued actions always run with retry set to false. Only the FlushPending replay
                // inside processAction passes true.
                try {
                    processAction(action, false)
                } catch (e: CancellationException) {
                    // Rethrown so that cancelling viewModelScope stops the loop instead of being
                    // shown as a retry item.
                    throw e
                } catch (e: Throwable) {
                    // Any other failure, such as the response cast in handleApiResult, replaces
                    // the transient item with a retry item.
                    emitStopped()
                } finally {
                    // Runs after every action, including failed ones. For example, a tapped choice
                    // sets the count to 1, and its message node dispatches ExecuteScenario, which
                    // raises the count to 2. The finally block then lowers it to 1, and after the
                    // follow-up step it reaches 0, so input is accepted again.
                    if (activeJobs.decrementAndGet() <= 0) {
                        activeJobs.set(0)
                    }
                }
            }
        }
    }

    /**
     * Appends at the end of the list. Because update is atomic, concurrent appends are not lost.
     */
    private fun appendMessage(message: ChatMessage) {
        messageStateFlow.update { state ->
            ChatbotMessageState(state.messageList + message)
        }
    }

    /**
     * Clears the conversation and the per-session memory only. activeJobs, queued actions and
     * stateFlow are left as they are.
     */
    fun resetSession() {
        messageStateFlow.update { ChatbotMessageState(emptyList()) }
        inputFlow.value = FreeTextInquiryState()
        pendingAction = null
        pendingPrompt = null
        promptPending = false
        freeInputStarted = false
    }

    /**
     * Maps one server node to messages. Message, manual-NONE, diagnostic-tool, error-diagnosis and
     * print-trouble nodes continue on their own through dispatch. Choice, manual-CHOICE and
     * free-text nodes wait for completeAction. An ink-purchase node waits for flushPendingPrompt,
     * and a terminal node ends the flow.
     */
    private suspend fun handleNode(
        nodeId: String,
        nodeType: String,
        params: ScenarioNodeParams
    ) {
        when (params) {
            is MessageNodeParams -> {
                appendMessage(TextMessage(nodeId, nodeType, params.message))
                // A plain message needs no user answer, so the next node is requested immediately.
                dispatch(
                    ExecuteScenario(
                        nodeId = nodeId,
                        nodeType = ScenarioNodeType.fromType(nodeType)
                    )
                )
            }

            is ChoiceNodeParams -> {
                // A fresh uiId keeps each choice separately consumable. isConsumed starts as
                // false.
                val uiId = nodeIdCounter.incrementAndGet()
                appendMessage(ChoiceMessage(nodeId, nodeType, params.label, params.options, uiId, false))
            }

            is ManualNodeParams -> {
                val mType = params.endManualAction
                val uiId = nodeIdCounter.incrementAndGet()
                appendMessage(ManualMessage(nodeId, nodeType, params.category, params.message, mType.type, mType.action, params.links, uiId, false))
                // For a CHOICE end action, the follow-up prompt reuses the manual message's uiId,
                // so answering either one marks both as consumed. End-action types other than
                // CHOICE and NONE add nothing and do not continue.
                if (mType.type == ManualEndActionType.CHOICE) {
                    mType.action?.let {
                        appendMessage(ManualEndActionMessage(nodeId, nodeType, it.label, it.options, uiId, false))
                    }
                } else if (mType.type == ManualEndActionType.NONE) {
                    dispatch(ExecuteScenario(
                        nodeId = nodeId,
                        nodeType = ScenarioNodeType.fromType(nodeType)
                    ))
                }
            }

            is DiagnosticToolNodeParams -> {
                val type = params.diagnosisType

                // Only NETWORK emits an effect. Every diagnostic type then continues with
                // DiagnosisResult.Unknown.
                if (type == ChatbotApiService.DiagnosticType.NETWORK) {
                    events.emit(ChatbotEffect.NetworkDiagnostic)
                }

                dispatch(
                    ExecuteScenarioDiagnosticTool(
                        nodeId = nodeId,
                        nodeType = ScenarioNodeType.fromType(nodeType),
                        diagnosisResult = DiagnosisResult.Unknown
                    )
                )
            }

            is FreeTextInquiryNodeParams -> {
                val mId = params.messageId
                val message = params.assistantMessage
                val eMsg = params.endInquiryMessage
                val eLabel = params.endInquiryButtonLabel
                val disclaimer = params.disclaimerNotice
                val cList = params.citations
                // Logged on the first free-text node only, and the scenario type is added when an
                // authorization scenario definition exists.
                if (!freeInputStarted) {
                    freeInputStarted = true
                    val bundle = Bundle()
                    bundle.putString("printer_name", printerName)
                    bundle.putString("pdr", pdrId)
                    val auth = AuthorizationStore.getAuthorization().scenarioDefinition
                    if (auth != null) {
                        bundle.putString("type", auth.type)
                    }
                    AnalyticsLogger.logEvent("in_app_chatbot_start_free_input", bundle)
                }
                // Replaces the whole input state, so the next submission carries this node's ids.
                // A null disclaimer becomes an empty string.
                inputFlow.value = FreeTextInquiryState(
                    nodeId = nodeId,
                    messageId = mId,
                    disclaimerNotice = disclaimer ?: "",
                    inputAreaVisible = true
                )
                appendMessage(FreeTextInquiryMessage(nodeId, nodeType, mId, message, cList))
                // The "solved?" confirmation appears only when citations, the end message and the
                // end label are all non-null.
                if (cList != null && eMsg != null && eLabel != null) {
                    val uiId = nodeIdCounter.incrementAndGet()
                    appendMessage(FreeTextInquirySolvedConfirmationMessage(nodeId, nodeType, eMsg, eLabel, uiId, false))
                }
            }
            is ErrorDiagnosisNodeParams -> {
                // Sets progressKind, which stays set until the next API result arrives and
                // clearLoading resets it.
                setDiagnosisType(ErrorCategory.ErrorDiagnosis)
                dispatch(ExecuteScenario(
                    nodeId = nodeId,
                    nodeType = ScenarioNodeType.fromType(nodeType)
                ))
            }

            is PrintTroubleDiagnosisNodeParams -> {
                setDiagnosisType(ErrorCategory.PrintTroubleDiagnosis)
                dispatch(ExecuteScenario(
                    nodeId = nodeId,
                    nodeType = ScenarioNodeType.fromType(nodeType)
                ))
            }
            is PromptInkPurchaseNodeParams -> {
                setDiagnosisType(ErrorCategory.PromptInkPurchase)
                // No step is dispatched here. The conversation pauses until flushPendingPrompt
                // resumes it from the saved node.
                pendingPrompt = ResumablePromptInkPurchaseData(nodeId, nodeType)
                promptPending = false
                events.emit(ChatbotEffect.PromptInkPurchase)
            }
            is TerminalNodeParams -> {
                val resolutionStatus = params.resolutionStatus
                val bundle = Bundle()
                bundle.putString("printer_name", printerName)
                bundle.putString("pdr", pdrId)
                // The enum constant's name is lowercased, so a constant named X_Y is logged as
                // "x_y".
                bundle.putString("result", resolutionStatus.name.lowercase())
                val auth = AuthorizationStore.getAuthorization().scenarioDefinition
                if (auth != null) {
                    bundle.putString("version", "1")
                    bundle.putString("type", auth.type)
                }
                if (freeInputStarted) {
                    bundle.putString("free_input", "on")
                } else {
                    bundle.putString("free_input", "off")
                }
                AnalyticsLogger.logEvent("in_app_chatbot_finish", bundle)
                appendMessage(
                    TerminalMessage(
                        nodeId = nodeId,
                        nodeType = nodeType,
                        resolutionStatus = resolutionStatus,
                        message = params.message
                    )
                )
            }
        }
    }

    /**
     * Used for steps that are not user taps. When the count goes from 0 to 1 the processor was
     * idle, so the loading item is shown here; otherwise a step is already running and showing it
     * again is skipped.
     */
    fun dispatch(action: ScenarioStep) {
        if (activeJobs.incrementAndGet() == 1) {
            clearMessages()
        }
        val isSuccess = actionChannel.trySend(action).isSuccess
        // The count is decremented only when the send fails, and the indicator is removed only if
        // that leaves nothing pending.
        if (!isSuccess && activeJobs.decrementAndGet() <= 0) {
            activeJobs.set(0)
            removeIndicators()
        }
    }

    private suspend fun startScenario(action: ExecuteScenario) {
        // Every API path shows the loading item before its request; handleApiResult then replaces
        // it or removes it.
        clearMessages()
        val result = chatStepState.dataSource.startScenario(action.nodeId, action.nodeType)
        // The second argument becomes the RetryMessage flag on a network error. Automatic steps
        // pass false and user replies pass true.
        handleApiResult(result, false)
    }

    private suspend fun continueScenario(action: ExecuteScenarioChoice, retry: Boolean) {
        // Echoing only on the first attempt keeps a FlushPending replay from adding a duplicate
        // user bubble.
        if (!retry) {
            appendMessage(UserMessage(action.label))
        }
        clearMessages()
        val result = chatStepState.dataSource.sendNodeReply(
            nodeId = action.nodeId,
            nodeType = action.nodeType,
            choiceId = action.selectedOption
        )

        handleApiResult(result, true)
    }

    private suspend fun advanceScenario(action: ExecuteScenarioDiagnosticTool) {
        clearMessages()
        val result = chatStepState.dataSource.submitDiagnosis(
            nodeId = action.nodeId,
            nodeType = action.nodeType,
            diagnosticResult = action.diagnosisResult
        )
        handleApiResult(result, false)
    }

    private suspend fun startInquiry(action: ExecuteScenarioFreeTextInquiry, retry: Boolean) {
        if (!retry) {
            // Typed text is echoed and any open "solved?" confirmation is removed. When there is
            // no text, the end-inquiry button label is echoed instead.
            action.userInput?.let {
                appendMessage(UserMessage(it))
                messageStateFlow.update { state ->
                    ChatbotMessageState(state.messageList.filterNot {
                        it is FreeTextInquirySolvedConfirmationMessage
                    })
                }
            } ?: run {
                action.endInquiryButtonLabel?.let {
                    appendMessage(UserMessage(it))
                }
            }
        }
        clearMessages()
        val result = chatStepState.dataSource.sendNodeAnswer(
            nodeId = action.nodeId,
            nodeType = action.nodeType,
            freeText = action.userInput,
            messageId = action.messageId,
            endInquiry = action.endInquiry
        )
        handleApiResult(result, true)
    }

    private suspend fun startManualScenario(action: ExecuteScenarioManual, retry: Boolean) {
        if (!retry) {
            appendMessage(UserMessage(action.label))
        }
        // Choosing a sub-category removes every pending end-action prompt from the list.
        if (action.subManualCategory != null) {
            messageStateFlow.update { state ->
                ChatbotMessageState(state.messageList.filterNot {
                    it is ManualEndActionMessage
                })
            }
        }
        clearMessages()
        val result = chatStepState.dataSource.sendInquiry(
            nodeId = action.nodeId,
            nodeType = action.nodeType,
            subManualCategory = action.subManualCategory,
            selectedOption = action.selectedOption
        )
        handleApiResult(result, true)
    }

    private suspend fun startChatbot() {
        if (sessionId == null) {
            events.emit(ChatbotEffect.ShowErrorDialogAndClose)
            return
        }
        // The same resource language is logged and sent with the session request.
        val appLang = MyApplication.getAppContext().getString(R.string.chatbot_language)
        val bundle = Bundle()
        bundle.putString("printer_name", printerName)
        bundle.putString("pdr", pdrId)
        val auth = AuthorizationStore.getAuthorization().scenarioDefinition
        if (auth != null) {
            bundle.putString("version", "1")
            bundle.putString("type", auth.type)
        }
        bundle.putString("language", appLang)
        AnalyticsLogger.logEvent("in_app_chatbot_start", bundle)
        clearMessages()
        val result = chatStepState.dataSource.fetchSession(appLang, sessionId)
        handleApiResult(result, false)
    }

    /**
     * Called both by the processor for RestartScenario and directly. resetSession runs before the
     * fetch, so the old conversation disappears even if the request fails.
     */
    suspend fun restartSession() {
        if (sessionId == null) {
            events.emit(ChatbotEffect.ShowErrorDialogAndClose)
            return
        }
        resetSession()
        val appLang = MyApplication.getAppContext().getString(R.string.chatbot_language)
        clearMessages()
        val result = chatStepState.dataSource.fetchSession(appLang, sessionId)
        handleApiResult(result, false)
        // Setting this here lets a later FlushPending rerun the restart even when this method was
        // called outside processAction.
        if (result is ApiResult.NetworkError) {
            pendingAction = RestartScenario
        }
    }

    /**
     * Only progressKind is reset, and transient list items are left in place.
     */
    fun clearLoading() {
        stateFlow.update { state ->
            state.copy(progressKind = null)
        }
    }

    /**
     * Removes every transient item, which covers both the loading item and the retry item.
     */
    internal fun removeIndicators() {
        messageStateFlow.update { state ->
            ChatbotMessageState(state.messageList.filterNot {
                it is TransientMessage
            })
        }
    }

    /**
     * Keeps at most one transient item, always in the last position, by dropping the existing ones
     * before appending.
     */
    fun appendItem(item: TransientMessage) {
        messageStateFlow.update { state ->
            ChatbotMessageState(state.messageList.filterNot {
                it is TransientMessage
            } + item)
        }
    }

    private fun emitStopped() {
        appendItem(RetryMessage(false))
    }

    private fun setDiagnosisType(type: ErrorCategory) {
        stateFlow.update { state ->
            state.copy(progressKind = type)
        }
    }

    /**
     * Shows the loading indicator by replacing any transient item with ResponseLoadingMessage.
     */
    internal fun clearMessages() {
        appendItem(ResponseLoadingMessage)
    }

    private suspend fun processAction(action: ScenarioStep, retry: Boolean) {
        // The action is recorded before it runs, so a step that fails is still the one
        // FlushPending replays.
        if (action != FlushPending) {
            pendingAction = action
        }
        when (action) {
            is StartScenario -> {
                startChatbot()
            }

            is RestartScenario -> {
                restartSession()
            }
            is FlushPending -> {
                // With no recorded action, FlushPending does nothing. Otherwise the recorded
                // action runs again with retry set to true, which suppresses the user echo.
                pendingAction?.let {
                    clearMessages()
                    processAction(it, true)
                }
            }

            is ExecuteScenarioChoice -> {
                continueScenario(action, retry)
            }

            is ExecuteScenarioManual -> {
                startManualScenario(action, retry)
            }
            is ExecuteScenarioFreeTextInquiry -> {
                startInquiry(action, retry)
            }

            is ExecuteScenario -> {
                startScenario(action)
            }

            is ExecuteScenarioDiagnosticTool -> {
                advanceScenario(action)
            }
        }
    }

    /**
     * Each step calls this exactly once after its request, and clearLoading runs first for every
     * result kind.
     */
    private suspend fun handleApiResult(result: ApiResult<*, *>, markError: Boolean = true) {
        clearLoading()
        when (result) {
            is ApiResult.Success -> {
                removeIndicators()
                val response = result.body
                if (response is ChatbotApiService.ScenarioResponse) {
                    handleNode(
                        response.nodeId,
                        response.nodeType,
                        response.nodeParams
                    )
                } else {
                    // Any body that is not one of the two response types makes this cast throw.
                    // The processor catches the exception and shows a retry item.
                    val executionResponse = response as ChatbotApiService.ScenarioExecutionResponse
                    handleNode(
                        executionResponse.nodeId,
                        executionResponse.nodeType,
                        executionResponse.nodeParams
                    )
                }
            }

            is ApiResult.HttpError -> {
                // HTTP and unknown errors close the screen through the error dialog. Only network
                // errors stay in the chat as a retry item.
                events.emit(ChatbotEffect.ShowErrorDialogAndClose)
            }

            is ApiResult.NetworkError -> {
                appendItem(RetryMessage(markError))
            }

            is ApiResult.UnknownError -> {
                events.emit(ChatbotEffect.ShowErrorDialogAndClose)
            }
        }
    }

    /**
     * The entry point for user taps on choices, manual options and free-text submissions.
     */
    fun completeAction(action: ScenarioStep) {
        // Ignore user input while another action is still being processed.
        val lock = activeJobs.compareAndSet(0, 1)
        if (!lock) {
            return
        }
        val selectedId = when(action) {
            is ExecuteScenarioChoice -> action.sourceUiId
            is ExecuteScenarioManual -> action.sourceUiId
            is ExecuteScenarioFreeTextInquiry -> action.sourceUiId
            else -> null
        }
        // Rebuilds only the unconsumed messages with the matching uiId so that they are marked
        // consumed. Actions without a source uiId leave the list unchanged.
        selectedId?.let { uiId ->
            messageStateFlow.update { state ->
                ChatbotMessageState(state.messageList.map {
                    when {
                        it is ChoiceMessage && it.uiId == uiId && !it.isConsumed -> {
                            ChoiceMessage(it.nodeId, it.nodeType, it.label, it.options, it.uiId, true)
                        }
                        it is ManualMessage && it.uiId == uiId && !it.isConsumed -> {
                            ManualMessage(it.nodeId, it.nodeType, it.category, it.message, it.type, it.action, it.links, it.uiId, true)
                        }
                        it is ManualEndActionMessage && it.uiId == uiId && !it.isConsumed -> {
                            ManualEndActionMessage(it.nodeId, it.nodeType, it.label, it.options, it.uiId, true)
                        }
                        it is FreeTextInquirySolvedConfirmationMessage && it.uiId == uiId && !it.isConsumed-> {
                            FreeTextInquirySolvedConfirmationMessage(it.nodeId, it.nodeType, it.endInquiryMessage, it.endInquiryButtonLabel, it.uiId, true)
                        }
                        else -> it
                    }
                })
            }
        }
        // Hides the input area as soon as text is submitted. The next free-text node shows it
        // again.
        if (action is ExecuteScenarioFreeTextInquiry) {
            inputFlow.update { state ->
                state.copy(inputAreaVisible = false )
            }
        }
        clearMessages()
        val sendAction = actionChannel.trySend(action)
        // On failure the lock taken above is released and the loading item is removed.
        if (sendAction.isFailure) {
            activeJobs.set(0)
            removeIndicators()
        }
    }

    fun flushPendingPrompt() {
        promptPending = false
        // Returns early when nothing is saved. When the saved data lacks a node id or node type,
        // the finally block still drops it, so a saved prompt is used at most once.
        val data = pendingPrompt ?: return
        try {
            val nodeId = data.nodeId ?: return
            val nodeType = data.nodeType ?: return
            dispatch(ExecuteScenario(
                nodeId = nodeId,
                nodeType = ScenarioNodeType.fromType(nodeType)
            ))
        } finally {
            pendingPrompt = null
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Closing the channel ends the processor loop, and later trySend calls fail.
        actionChannel.close()
    }

    class ChatbotViewModelFactory(
        private val sessionId: String?,
        private val printerName: String?,
        private val pdrId: String?
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Accepts any requested class to which ChatbotViewModel can be assigned. Every other
            // class throws.
            if (modelClass.isAssignableFrom(ChatbotViewModel::class.java)) {
                return ChatbotViewModel(sessionId, printerName, pdrId) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }

    companion object {
        /**
         * Returns null when the selected printer is not a PrinterDevice. Otherwise the base URI
         * built from the model name, pdrID and hriID is returned directly in two cases: when
         * protocolGettingStatus is 0, or when an XML status exists but yields no EID base URL.
         */
        suspend fun resolvePrinterUri(vm: ChatbotViewModel, printer: PrinterRegistrar): Uri? {
            val printerDevice = printer.getSelectedPrinter() as? PrinterDevice ?: return null
            val baseUri = ServerUrls.buildUri(
                serialNumber = printerDevice.modelName,
                EID = printerDevice.pdrID,
                high = printerDevice.hriID
            )
            if (printerDevice.protocolGettingStatus == 0) {
                return baseUri
            }
            val xmlStatus = printerDevice.xmlStatusDevice
            if (xmlStatus != null) {
                val eidBaseUrlInfo = CLSSUtility.CLSSGetEidBaseUrl(xmlStatus)
                if (eidBaseUrlInfo.baseUrl == null) {
                    return baseUri
                }
            }
            // Every other case, including a null XML status, is resolved by EidUriCoroutine on the
            // IO dispatcher.
            return withContext(Dispatchers.IO) {
                EidUriCoroutine(vm, printerDevice, printer).resolve()
            }
        }
    }

}
