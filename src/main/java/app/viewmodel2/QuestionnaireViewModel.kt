/*
 * Holds the questionnaire state: the printer, the questions, the chosen answers and the UI state
 * flow that QuestionnaireCallback updates. The lateinit fields must be set before any method reads
 * them. getUserAppDataSelect builds the tagged answer string and logQuestionnaireAnswer sends an
 * analytics event.
 */
package app.viewmodel2

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.analytics.AnalyticsLogger
import app.questionnaire.QuestionnaireInformation
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import printer.registration.PrinterRegistrar

class QuestionnaireViewModel : ViewModel() {
    lateinit var mPrinter: PrinterDevice

    var mQuestionCount: Int = 0

    // 選択した回答のインデックス
    val selectedAnswers: ArrayList<String> = arrayListOf()

    var isQuestionnaireShown: Boolean = false

    // 質問のリスト
    lateinit var mQuestionnaireList: ArrayList<QuestionnaireInformation>
    lateinit var mPrinterManagerApplicationService: PrinterRegistrar

    /**
     * Public and mutable so QuestionnaireCallback can append events and clear isRejectSending.
     * Views should read uiState.
     */
    val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState

    private val _closeEvents = MutableLiveData<Void?>()
    val closeEventsLive = _closeEvents

    private val _selectionEvents = MutableLiveData<Int?>()
    val selectionEventsLive = _selectionEvents

    val selectedIndices: ArrayList<Int> = arrayListOf()

    // 各質問の回答を <IBA>...</IBA> 形式のタグで連結する
    fun getUserAppDataSelect(): String {
        var appData = "<application_data>"
        for (i in 0 until mQuestionCount) {
            // Code 65 is 'A', so question 0 is tagged IBA, question 1 IBB, and so on.
            val letter = (65 + i).toChar()
            appData += String.format("<IB%s>", letter.toString())
            // Each selectedAnswers entry is an index string into that question's answerValues. For
            // two questions with selections "1" and "0", the result is
            // <application_data><IBA>second value</IBA><IBB>first value</IBB></application_data>.
            // A non-numeric entry throws NumberFormatException.
            appData += mQuestionnaireList[i].answerValues[Integer.parseInt(selectedAnswers[i])]
            appData += String.format("</IB%s>",
                                     letter.toString()
            )

        }
        return "$appData</application_data>"
    }

    /**
     * アンケート回答結果をログ送信
     * @param selectionKey 選択したキー
     */
    fun logQuestionnaireAnswer(selectionKey: String) {
        val analyticsEvent = "questionnaire_answer"
        val analyticsParams = Bundle()
        val printerName = mPrinter.modelName
        analyticsParams.putString(
            "printer_name",
            printerName
        )
        analyticsParams.putString(
            "selection",
            selectionKey
        )
        AnalyticsLogger.logEvent(
            analyticsEvent,
            analyticsParams
        )
    }

    /**
     * events grows as a list. Each answer adds one more entry.
     */
    data class UiState(
        val events: List<UiEvent> = listOf(),
        val isSettingSending: Boolean = false,
        val isRejectSending: Boolean = false
    )

    sealed class UiEvent {
        object QuestionnaireAnsweredEvent : UiEvent()
        object DismissEvent : UiEvent()
    }

}
