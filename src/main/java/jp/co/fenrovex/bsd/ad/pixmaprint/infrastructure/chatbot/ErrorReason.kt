package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot

/** Error type of the chatbot calls' [ApiResult]: the parsed error body an HttpError carries. */
typealias ErrorReason = ErrorResponseAdapter.ErrorResponse
