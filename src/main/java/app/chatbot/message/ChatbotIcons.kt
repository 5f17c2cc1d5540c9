package app.chatbot.message

import androidx.annotation.DrawableRes
import jp.co.fenrovex.bsd.ad.pixmaprint.R

/**
 * Maps a print-result icon asset name to its bundled drawable resource.
 */
internal object ChatbotIcons {

    /**
     * Keys must match exactly, case included. Names outside chatbot_print_result1 to 13 get null,
     * so each new icon needs an entry here.
     */
    private val printResultIcons = mapOf(
        "chatbot_print_result1"  to R.drawable.chatbot_print_result1,
        "chatbot_print_result2"  to R.drawable.chatbot_print_result2,
        "chatbot_print_result3"  to R.drawable.chatbot_print_result3,
        "chatbot_print_result4"  to R.drawable.chatbot_print_result4,
        "chatbot_print_result5"  to R.drawable.chatbot_print_result5,
        "chatbot_print_result6"  to R.drawable.chatbot_print_result6,
        "chatbot_print_result7"  to R.drawable.chatbot_print_result7,
        "chatbot_print_result8"  to R.drawable.chatbot_print_result8,
        "chatbot_print_result9"  to R.drawable.chatbot_print_result9,
        "chatbot_print_result10" to R.drawable.chatbot_print_result10,
        "chatbot_print_result11" to R.drawable.chatbot_print_result11,
        "chatbot_print_result12" to R.drawable.chatbot_print_result12,
        "chatbot_print_result13" to R.drawable.chatbot_print_result13,
    )

    /** Returns the drawable resource id for [assetName], or `null` if it is null, blank or unknown. */
    @DrawableRes
    fun getPrintResultIcon(assetName: String?): Int? =
        if (assetName.isNullOrBlank()) null else printResultIcons[assetName]
}
