package chat.screen

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.AlertDialog
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavController
import app.chatbot.message.ChoiceMessage
import app.chatbot.message.FlushPending
import app.chatbot.message.FreeTextInquiryMessage
import app.chatbot.message.FreeTextInquirySolvedConfirmationMessage
import app.chatbot.message.ManualEndActionMessage
import app.chatbot.message.ManualMessage
import app.chatbot.message.StartScenario
import app.chatbot.message.TerminalMessage
import app.chatbot.message.TextMessage
import app.chatbot.message.UserMessage
import app.printer.ui.BrowserLauncher
import app.viewmodel2.ChatbotEffect
import app.viewmodel2.ChatbotViewModel
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity

/** Input panel slide: in from and out to below by its own full height. */
val PanelExitSlideSpec: (Int) -> Int = { fullHeight -> fullHeight }

/** Hint shown in the empty chat input. */
val InputPlaceholder: @Composable () -> Unit = {
    Text(stringResource(R.string.chatbot_input_hint), color = colorResource(R.color.textSub))
}

/** Chat destination: the view model is kept by the back-stack entry and built from the launch values. */
@Composable
fun ChatbotRoute(
    viewModelProvider: ViewModelStoreOwner,
    navController: NavController,
    routeArg: String?,
    titleArg: String?,
    messageArg: String?,
) {
    val viewModel = remember(viewModelProvider) {
        ViewModelProvider(
            viewModelProvider,
            ChatbotViewModel.ChatbotViewModelFactory(routeArg, titleArg, messageArg),
        )[ChatbotViewModel::class.java]
    }
    ChatbotScreen(viewModelOwner = viewModelProvider, navController = navController, viewModel = viewModel)
}

/**
 * The chat: top bar (close, restart), message list and free-text panel, with the close, restart
 * and error dialogs the view model's effects raise. The scenario starts on the first showing.
 */
@Composable
fun ChatbotScreen(viewModelOwner: ViewModelStoreOwner, navController: NavController, viewModel: ChatbotViewModel) {
    val activity = LocalContext.current as? PrinterConnectActivity
    val messagesState = viewModel.messageFlow.collectAsState()
    val inputState = viewModel.inputView.collectAsState()
    val showClose = remember { mutableStateOf(false) }
    val showRefresh = remember { mutableStateOf(false) }
    val showError = remember { mutableStateOf(false) }
    val listState = rememberLazyListState()
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val lifecycleOwner = LocalLifecycleOwner.current

    DisposableEffect(lifecycleOwner, viewModel, effect = LifecycleObserverEffect(lifecycleOwner, viewModel))
    LaunchedEffect(viewModel) {
        ObserveEventsEffect(showClose, showRefresh, showError, activity, viewModel).invoke()
    }
    LaunchedEffect(viewModel) {
        if (messagesState.value.messageList.isEmpty()) viewModel.dispatch(StartScenario)
    }
    LaunchedEffect(messagesState.value.messageList.size) {
        ScrollToLastMessageEffect(listState, messagesState).invoke()
    }
    LaunchedEffect(inputState.value.inputAreaVisible) {
        FocusClearEffect(inputState.value, focusManager, keyboardController).invoke()
    }
    BackHandler { viewModel.events.tryEmit(ChatbotEffect.CloseRequested) }

    Scaffold(
        topBar = {
            AppCompatToolbarLikeTopBar(
                { viewModel.events.tryEmit(ChatbotEffect.CloseRequested) },
                { viewModel.events.tryEmit(ChatbotEffect.RefreshRequested) },
                null,
            )
        },
        bottomBar = { ChatbotPanelVisibility(inputState.value, viewModel) },
    ) { innerPadding ->
        ChatbotScreenContent(innerPadding, focusManager, keyboardController, listState, messagesState, viewModel)
    }

    if (showClose.value) {
        CancelableContent({ showClose.value = false }, CloseChatbotLambda(viewModel, activity, showClose))
    }
    if (showRefresh.value) {
        CancelableContentWithKey({ showRefresh.value = false }, ChatbotResetLambda(0, viewModel, showRefresh))
    }
    if (showError.value) {
        AlertDialog(
            onDismissRequest = {},
            text = { Text(stringResource(R.string.chatbot_error_message)) },
            confirmButton = {
                TextButton(onClick = CloseChatbotDialogLambda(viewModel, activity, showError)) {
                    Text(stringResource(R.string.n7_18_ok))
                }
            },
        )
    }
}

/** Top bar with the close (back) icon on the left and the restart icon on the right. */
@Composable
fun AppCompatToolbarLikeTopBar(onNavigationClick: () -> Unit, onActionClick: () -> Unit, title: String?) {
    val tint = colorResource(R.color.textSub)
    TopAppBar(
        title = { Text(title ?: stringResource(R.string.chatbot_title)) },
        navigationIcon = { IconButton(onClick = onNavigationClick) { ToolbarBackIconLambda(tint).invoke() } },
        actions = { IconButton(onClick = onActionClick) { ToolbarCloseIconLambda(tint).invoke() } },
        backgroundColor = Color.White,
    )
}

@Composable
fun ConfirmCloseDialog(onCancel: () -> Unit, onConfirm: () -> Unit) =
    ConfirmDialog(stringResource(R.string.chatbot_close_confirm), onCancel, onConfirm)

@Composable
fun ConfirmRefreshDialog(onCancel: () -> Unit, onConfirm: () -> Unit) =
    ConfirmDialog(stringResource(R.string.chatbot_refresh_confirm), onCancel, onConfirm)

@Composable
private fun ConfirmDialog(message: String, onCancel: () -> Unit, onConfirm: () -> Unit) {
    AlertDialog(
        onDismissRequest = CancelLambda(onCancel),
        text = { Text(message) },
        confirmButton = { TextButton(onClick = onConfirm) { Text(stringResource(R.string.n7_18_ok)) } },
        dismissButton = { TextButton(onClick = CancelLambda(onCancel)) { Text(stringResource(R.string.str_cancel)) } },
    )
}

/** Free-text input: the typed text lives here; SendMessageLambda sends it for the current node. */
@Composable
fun InputArea(onSendMessage: SendMessageLambda, modifier: Modifier = Modifier) {
    val text = remember { mutableStateOf("") }
    Box(modifier) { InputFieldContent("${text.value.length}/500", text, onSendMessage, null).invoke() }
}

/** One choice of a message; a consumed message's choices are disabled. */
@Composable
fun ActionChoiceButton(label: String, iconRes: Int?, onClick: () -> Unit, enabled: Boolean = true) {
    OutlinedButton(onClick = onClick, enabled = enabled, modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        if (iconRes != null) {
            Icon(painterResource(iconRes), null, Modifier.size(24.dp).padding(end = 8.dp), Color.Unspecified)
        }
        Text(label)
    }
}

/** Bubble of the assistant's side, at the left of the list. */
@Composable
private fun BotBubble(content: @Composable ColumnScope.() -> Unit) {
    Surface(
        modifier = Modifier.padding(start = 16.dp, end = 48.dp, bottom = 12.dp),
        shape = RoundedCornerShape(12.dp),
        color = colorResource(R.color.borderPrimary),
    ) {
        Column(Modifier.padding(12.dp), content = content)
    }
}

@Composable
fun TextMessageItem(asset: TextMessage) = BotBubble { Text(asset.message) }

@Composable
fun UserMessageItem(asset: UserMessage, enableShadow: Boolean) {
    Row(Modifier.fillMaxWidth().padding(start = 48.dp, end = 16.dp, bottom = 12.dp), horizontalArrangement = Arrangement.End) {
        Surface(shape = RoundedCornerShape(12.dp), elevation = if (enableShadow) 4.dp else 0.dp) {
            UserMessageTextContent(asset).invoke()
        }
    }
}

@Composable
fun ChoiceMessageItem(viewModel: ChatbotViewModel, asset: ChoiceMessage) = BotBubble {
    asset.label?.let { Text(it) }
    for (option in asset.options) {
        ActionChoiceButton(option.label, null, SelectOptionAction(viewModel, asset, option), !asset.isConsumed)
    }
}

@Composable
fun ResponseLoadingMessageItem() {
    Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.CenterStart) {
        CircularProgressIndicator(Modifier.size(24.dp))
    }
}

/** Shown after a failed request; retrying replays the last step. */
@Composable
fun RetryMessageItem(viewModel: ChatbotViewModel) = BotBubble {
    Text(stringResource(R.string.chatbot_error_message))
    ActionChoiceButton(stringResource(R.string.chatbot_retry), null, { viewModel.completeAction(FlushPending) })
}

@Composable
fun ManualMessageItem(viewModel: ChatbotViewModel, asset: ManualMessage) {
    val activity = LocalContext.current as? PrinterConnectActivity
    BotBubble {
        Text(asset.category)
        asset.message?.let { Text(it) }
        for (link in asset.links) {
            ActionChoiceButton(link.label, null, ManualLinkClickAction(link, viewModel, asset, this, activity), !asset.isConsumed)
        }
    }
}

@Composable
fun ManualEndActionMessageItem(viewModel: ChatbotViewModel, asset: ManualEndActionMessage) = BotBubble {
    asset.label?.let { Text(it) }
    for (option in asset.options) {
        ActionChoiceButton(option.label, null, SendChoiceAction(viewModel, asset, option), !asset.isConsumed)
    }
}

/** The assistant's answer, with its cited pages opened in the browser on a tap. */
@Composable
fun FreeTextInquiryMessageItem(asset: FreeTextInquiryMessage) {
    val activity = LocalContext.current as? PrinterConnectActivity
    BotBubble {
        asset.assistantMessage?.let { Text(it) }
        asset.citations?.forEach { citation ->
            val url = citation.url ?: return@forEach
            Text(
                citation.title ?: url,
                color = colorResource(R.color.color_2957a0),
                modifier = Modifier.padding(top = 4.dp).clickable {
                    activity?.let { BrowserLauncher(it).launchBrowser(Uri.parse(url)) }
                },
            )
        }
    }
}

@Composable
fun FreeTextInquirySolvedConfirmationMessageItem(viewModel: ChatbotViewModel, asset: FreeTextInquirySolvedConfirmationMessage) = BotBubble {
    asset.endInquiryMessage?.let { Text(it) }
    asset.endInquiryButtonLabel?.let { ActionChoiceButton(it, null, SendNodeAction(viewModel, asset), !asset.isConsumed) }
}

@Composable
fun TerminalMessageItem(asset: TerminalMessage) {
    asset.message?.let { message -> BotBubble { Text(message) } }
}
