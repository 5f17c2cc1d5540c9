package app.viewmodel2

import app.chatbot.message.ChatMessage

// チャットボットメッセージ画面
data class ChatbotMessageState(
    val messageList: List<ChatMessage> = emptyList()
)
