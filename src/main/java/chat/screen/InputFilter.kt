package chat.screen

/** Control characters: stripped from the chat input before it is judged sendable or sent. */
val controlCharRegex = Regex("\\p{Cntrl}")
