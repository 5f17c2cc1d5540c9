/*
 * Computes the questionnaire base URL on each read by appending a fixed path to
 * ServerUrls.serviceBase's result.
 */
package app.questionnaire

import app.printer.notify.ServerUrls

object QuestionnaireUrls {
    val questionnaireUrl: String
        get() = ServerUrls.serviceBase("https://download.example/") + "rmds/ij/ijs/app/common/info/questionnaire"
}
