/*
 * Downloads a questionnaire XML file chosen by kind, parses the questions for the app's locale,
 * and stores them in the view model held by state. call blocks while the HTTP fetch runs on
 * Dispatchers.IO under a cellular request from NetworkHelper, and that request is released in a
 * finally block. The download produces a DownloadResult, and the text is then walked with
 * XmlPullParser into a ParseResult. Each outcome ends with null posted to closeEventsLive, and
 * isQuestionnaireShown records whether questions were loaded.
 */
package app.questionnaire

import app.tasks3.NetworkHelper
import app.viewmodel2.ViewModelHolder
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.StringReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Callable
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Implements Callable so it can run on an executor; the return value is always null, and results
 * reach callers only through state's view model.
 */
class QuestionnaireDownloadTask(
    val kind: Int,
    val state: ViewModelHolder
) : Callable<Void?> {
    override fun call(): Void? {
        // runBlocking makes call wait for the whole download and parse, so the invoking thread
        // stays blocked until the view model is updated.
        runBlocking {
            val currentState = state
            val fileSuffix = kind
            // With kind 3 the address is questionnaireUrl followed directly by "3.xml", with no
            // separator added.
            val targetAddress = QuestionnaireUrls.questionnaireUrl + fileSuffix + ".xml"
            val urlObject = URL(targetAddress)

            val downloadResult = withContext(Dispatchers.IO) {
                try {
                    // The same tag is passed to releaseCellular in the finally below, so the
                    // request is released whether the connection succeeds or throws.
                    NetworkHelper.requestCellular("usage_questionnaire_download")
                    withContext(Dispatchers.IO) {
                        val connection = urlObject.openConnection() as HttpURLConnection
                        // Both timeouts are 1500 ms, so a slow server raises an exception that the
                        // catch below turns into Failure.
                        connection.connectTimeout = 1500
                        connection.readTimeout = 1500
                        try {
                            connection.connect()
                            val responseCode = connection.responseCode
                            // Any status other than 200 counts as a failure, and the body is then
                            // not read.
                            if (responseCode != HttpURLConnection.HTTP_OK) {
                                DownloadResult.Failure
                            } else {
                                val reader = BufferedReader(InputStreamReader(connection.inputStream))
                                // use closes the reader and its stream after the whole body has
                                // been read into one string decoded with the platform default
                                // charset.
                                reader.use {
                                    val fullText = reader.readText()
                                    DownloadResult.Success(fullText)
                                }
                            }
                        } catch (e: Exception) {
                            // Connect and read errors become Failure here, and disconnect in the
                            // finally runs on both outcomes.
                            DownloadResult.Failure
                        } finally {
                            connection.disconnect()
                        }
                    }
                } catch (e: Exception) {
                    // Errors from the cellular request or the inner block also become Failure, so
                    // download problems do not escape call.
                    DownloadResult.Failure
                } finally {
                    NetworkHelper.releaseCellular("usage_questionnaire_download")
                }
            }

            // A failed download hides the questionnaire and still posts the close event, skipping
            // parsing entirely.
            if (downloadResult is DownloadResult.Failure) {
                currentState.viewModel.isQuestionnaireShown = false
                currentState.viewModel.closeEventsLive.postValue(null)
                return@runBlocking
            }

            // The cast holds because Failure returned above, leaving Success as the only other
            // subclass.
            val xmlData = (downloadResult as DownloadResult.Success).xmlString
            val parseResult: ParseResult? = try {
                // Strip a leading byte order mark
                val step1 = if (xmlData.startsWith("\ufeff")) {
                    xmlData.substring(1)
                } else {
                    xmlData
                }
                val xmlPullParserFactory = XmlPullParserFactory.newInstance()
                val xmlPullParser = xmlPullParserFactory.newPullParser()
                val dataString = StringReader(step1)
                xmlPullParser.setInput(dataString)
                // The parser starts on START_DOCUMENT, whose name is null, so format_version can
                // only match after next has been called.
                var xmlEvent = xmlPullParser.eventType
                var tagName = xmlPullParser.name
                var finalResult: ParseResult? = null
                while (true) {
                    if (tagName == "format_version") {
                        xmlPullParser.next()
                        // For <format_version>1</format_version>, next moves to the text event and
                        // version becomes 1; non-numeric text makes toInt throw, and the catch
                        // below fails the parse.
                        val version = xmlPullParser.text.toInt()
                        val VERSION_FORMAT = 1.0
                        // The Int is compared with the Double 1.0, so version 1 passes and version
                        // 2 fails.
                        if (VERSION_FORMAT < version) {
                            finalResult = ParseResult.Failure
                            break
                        }
                        var isLocaleFound = false
                        // This string resource decides which <language> block is read, by
                        // comparing it with that element's first attribute value.
                        val targetLocale = MyApplication.getAppContext().getString(R.string.locale)
                        // Skip ahead to the <language> element matching the app's locale
                        while (true) {
                            if (isLocaleFound) {
                                break
                            }
                            xmlEvent = xmlPullParser.next()
                            tagName = xmlPullParser.name
                            // Event 2 is START_TAG and 3 is END_TAG; only the first attribute is
                            // compared, whatever its name, and a language tag with no attributes
                            // throws.
                            if (xmlEvent == 2 && tagName == "language" && xmlPullParser.getAttributeValue(0) == targetLocale) {
                                isLocaleFound = true
                            } else if (xmlEvent == XmlPullParser.END_DOCUMENT) {
                                finalResult = ParseResult.Failure
                                break
                            } else if (xmlEvent == 3) {
                                if (tagName == "questionnaire") {
                                    finalResult = ParseResult.Failure
                                    break
                                }
                            }
                        }
                        // Null here means the matching language start tag was found; xmlEvent and
                        // tagName still point at it, so collection starts from that tag.
                        if (finalResult == null) {
                            val list = ArrayList<QuestionnaireInformation>()
                            val answerTexts = ArrayList<String>()
                            val answerValues = ArrayList<String>()
                            // questionText keeps the latest question_text; a </question> before
                            // any question_text makes this lateinit read throw, which fails the
                            // whole parse.
                            lateinit var questionText: String
                            // Collect questions until the end of the selected <language> element
                            while (true) {
                                // The first </language> after the match closes the selected block
                                // and yields the questions gathered so far, possibly none.
                                if (xmlEvent == 3 && tagName == "language") {
                                    finalResult = ParseResult.Success(list)
                                    break
                                } else if (xmlEvent == 2) {
                                    when (tagName) {
                                        "question_text" -> {
                                            xmlPullParser.next()
                                            questionText = xmlPullParser.text
                                        }
                                        "answer_text" -> {
                                            xmlPullParser.next()
                                            answerTexts.add(xmlPullParser.text)
                                        }
                                        "answer_value" -> {
                                            xmlPullParser.next()
                                            answerValues.add(xmlPullParser.text)
                                        }
                                    }
                                } else if (xmlEvent == 3 && tagName == "question") {
                                    val info = QuestionnaireInformation(
                                            questionText,
                                            ArrayList(answerTexts),
                                            ArrayList(answerValues)
                                    )
                                    list.add(info)
                                    answerTexts.clear()
                                    answerValues.clear()
                                }
                                xmlEvent = xmlPullParser.next()
                                tagName = xmlPullParser.name
                            }
                        }
                        // Whether the locale scan or the collection ended, the outer loop stops
                        // after the first format_version.
                        break
                    }
                    xmlEvent = xmlPullParser.next()
                    tagName = xmlPullParser.name
                    // A language tag seen before format_version, or the end of the document, fails the parse.
                    if (tagName == "language" || xmlEvent == XmlPullParser.END_DOCUMENT) {
                        finalResult = ParseResult.Failure
                        break
                    }
                }
                // Every break above sets a result, and the else branch below treats a null result
                // the same as Failure.
                finalResult
            } catch (e: Exception) {
                // Malformed XML, a non-numeric version or a missing attribute makes the parser or
                // toInt throw, and any such exception becomes Failure.
                ParseResult.Failure
            }

            val currentModel = currentState.viewModel
            if (parseResult is ParseResult.Success) {
                currentModel.mQuestionnaireList = parseResult.questionnaireInformationList
                currentModel.isQuestionnaireShown = true
                // mQuestionCount mirrors the list size and bounds the loop below.
                currentModel.mQuestionCount = currentModel.mQuestionnaireList.size

                val questionCount = currentModel.mQuestionCount
                for (i in 0 until questionCount) {
                    // selectedIndices starts at the answer count, one past the last index, so with
                    // 4 answers it gets 4 while selectedAnswers gets "3".
                    currentModel.selectedIndices.add(currentModel.mQuestionnaireList[i].answerTexts.size)
                    // Initialized to maximum index value (String) by default.
                    currentModel.selectedAnswers.add((currentModel.mQuestionnaireList[i].answerTexts.size - 1).toString())
                }
                // postValue can be called from any thread, which matters because call runs on
                // whatever thread invokes it.
                currentModel.closeEventsLive.postValue(null)
            } else {
                // A parse failure, including a null result, hides the questionnaire but still
                // posts the close event.
                currentModel.isQuestionnaireShown = false
                currentModel.closeEventsLive.postValue(null)
            }
        }
        return null
    }
}
