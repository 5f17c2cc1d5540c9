package app.questionnaire

object QuestionnaireUrls {
    /**
     * The task appends its kind and ".xml", e.g. kind 3 gives questionnaire3.xml.
     */
    val questionnaireUrl: String = "https://download.example/rmds/ij/ijs/app/common/info/questionnaire"
}
