/*
 * Holds one question's text with its answer texts and answer values; toString labels them
 * questionnaireText, answerText and answerValue instead of using the property names.
 */
package app.questionnaire

data class QuestionnaireInformation(
        val questionText: String,
        val answerTexts: ArrayList<String>,
        val answerValues: ArrayList<String>) {

    override fun toString(): String {
        val string = "QuestionnaireInformation(questionnaireText=" + questionText +
                ", answerText=" + answerTexts +
                ", answerValue=" + answerValues + ")"

        return string
    }
}
