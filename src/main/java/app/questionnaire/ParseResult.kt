/*
 * Outcome of parsing questionnaire XML: the questions for the app locale, or a failure.
 */
package app.questionnaire

sealed class ParseResult {
    data class Success(val questionnaireInformationList: ArrayList<QuestionnaireInformation>) :
        ParseResult()

    object Failure : ParseResult()
}
