/*
 * Names what started a launch, each with its own numeric kind from 1 to 5; only NotificationError
 * carries data.
 */
package app.printer.flow

sealed class HomeTrigger(val kind: Int) {
    data object QrFaq : HomeTrigger(kind = 2)

    data object HomeError : HomeTrigger(kind = 3)

    data class NotificationError(val errorCode: String) : HomeTrigger(kind = 4)

    data object NotificationUnexpectedPowerOff : HomeTrigger(kind = 5)

    data object IconTap : HomeTrigger(kind = 1)
}
