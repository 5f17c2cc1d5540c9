/*
 * Uploads two kinds of logs over a cellular route that NetworkHelper requests at the start and
 * releases at the end. The first is the ALM log: the stored log is refreshed with version, OS,
 * model and printer-count values, turned into XML, RC4-encrypted with a key taken from the current
 * timestamp, hex-encoded, wrapped in a request and posted. The second is the PLI log: once at
 * least 30 days have passed, each file in an info directory is posted and then deleted. Each
 * uploader is stored in PrinterSettings.logger or PliManager.cache. SendTask, started through
 * startSending, closes those uploaders' streams and connections and sets sent, which makes
 * onHandleIntent skip any send not yet begun.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.model.application

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import app.log.upload.DateUtils
import app.log.upload.HttpLogUploader
import app.log.upload.ParamStrings
import app.log.upload.RequestXmlBuilder
import app.printer.notify.PliManager
import app.printer.notify.PrinterSettings
import config.AppInfo
import app.printing.settings.PrintSettingsBuilder
import app.tasks3.NetworkHelper
import coroutines.Base64Codec
import java.io.File
import java.io.IOException
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * IntentService calls onHandleIntent on its worker thread, one intent at a time, so the two
 * uploads run in sequence.
 */
class AlmSendIntentService : IntentService("AlmSendIntentService") {

    class SendLock

    /**
     * Stops uploads in progress by closing whatever streams and connections the stored uploaders
     * hold, then raises the shared sent flag.
     */
    class SendTask : AsyncTask<Void, Void, Void>() {
        var token: SendLock? = null

        public override fun doInBackground(vararg params: Void?): Void? {
            // getInstance is called before the static logger is read; its return value is not
            // used.
            PrinterSettings.getInstance()
            val logger = PrinterSettings.logger
            if (logger != null) {
                val stream = logger.outputStream
                if (stream != null) {
                    // Close failures are ignored so that the rest of the cleanup still runs.
                    try { stream.close() } catch (e: IOException) { }
                }
                val conn = logger.inputStream
                if (conn != null) {
                    try { conn.close() } catch (e: IOException) { }
                }
                val connection = logger.connection
                connection?.disconnect()
            }

            PliManager.getInstance()
            val cache = PliManager.cache
            if (cache != null) {
                val s = cache.outputStream
                if (s != null) {
                    try { s.close() } catch (e: IOException) { }
                }
                val s2 = cache.inputStream
                if (s2 != null) {
                    try { s2.close() } catch (e: IOException) { }
                }
                val conn = cache.connection
                conn?.disconnect()
            }

            // Set even when neither uploader existed, so any later onHandleIntent skips both
            // uploads.
            sent = true
            return null
        }

        /**
         * startSending always sets token, so a task it started clears sendTask here.
         */
        public override fun onPostExecute(result: Void?) {
            if (token != null) {
                sendTask = null
            }
        }
    }

    public override fun onHandleIntent(intent: Intent?) {
        val appContext = NetworkHelper.appContext
        try {
            NetworkHelper.requestCellular("send_alm_via_internet")
        } catch (e: InterruptedException) {
            return
        }

        // A missing extra counts as false, so an intent without either key sends nothing.
        val sendAlm = intent!!.getBooleanExtra("key_alm", false)
        val sendPli = intent.getBooleanExtra("key_pli", false)

        if (!sent && sendAlm) {
            val printer = PrinterSettings.getInstance()
            val logFilePath = printer.almPath
            val logFile = File(logFilePath)
            if (logFile.exists()) {
                val version = AppInfo.getVersionName()
                val logSettings = printer.store
                // The values are flushed to the file before it is read back, so the uploaded text
                // includes them.
                logSettings.replaceString("Version", version)
                logSettings.replaceString("OsVersion", Build.VERSION.RELEASE)
                logSettings.replaceString("Model", PrinterSettings.sanitizedModel)
                val appCtx = MyApplication.getAppContext()
                    ?: throw IllegalArgumentException("context cannot be null")
                val prefs = appCtx.getSharedPreferences("printer_list", Context.MODE_PRIVATE)
                // Counts every entry in the printer_list preferences, whatever its key.
                val regPrinters = prefs.all.size
                logSettings.replaceValue(regPrinters, "RegPrinters")
                logSettings.flush(logFilePath)
                // The same timestamp supplies the cipher key, the request's time, the uploader's
                // time and the SendedTime written after a success.
                val nowTime = DateUtils.currentTimestamp()
                val logText = PrintSettingsBuilder.readEncryptedFile(logFilePath)
                if (logText != null) {
                    var remaining: String? = logText
                    val knownNames = PrinterSettings.knownNames
                    // Remove each known parameter from the log string
                    var ki = 0
                    while (ki < 176) {
                        val name = knownNames[ki]
                        // A null name or a null removal result ends the loop with remaining null,
                        // which abandons the ALM upload.
                        if (name == null) {
                            remaining = null
                            break
                        }
                        remaining = ParamStrings.removeParam(remaining, name)
                        if (remaining == null) {
                            break
                        }
                        ki++
                    }
                    if (remaining != null) {
                        val afterParam = ParamStrings.getParam(remaining, "Application")
                        // The value after the comma of the Application entry becomes the NAME
                        // attribute; if it is null, nothing is sent.
                        val afterComma = ParamStrings.afterComma(afterParam)
                        var requestXml: String? = null
                        if (afterComma != null) {
                            // These three are dropped so they don't become child elements; GUID is
                            // still read later from remaining, which keeps it.
                            var processed = ParamStrings.removeParam(remaining, "SendedTime")
                            processed = ParamStrings.removeParam(processed, "GUID")
                            processed = ParamStrings.removeParam(processed, "Application")
                            val sb = StringBuilder()
                            // Each "name,value" entry becomes <name>value</name>
                            val entries = processed.split("&").dropLastWhile { it.isEmpty() }
                            for (entry in entries) {
                                // Trailing empty parts are dropped, so "Copies,3" gives
                                // <Copies>3</Copies>, while "Flag," gives one part and is skipped;
                                // any part after the second is ignored.
                                val pair = entry.split(",").dropLastWhile { it.isEmpty() }
                                if (2 <= pair.size) {
                                    sb.append("<").append(pair[0]).append(">")
                                    sb.append(pair[1])
                                    sb.append("</").append(pair[0]).append(">")
                                }
                            }
                            val value = sb.toString()
                            // The builder is reused: the child elements are saved in value, then
                            // wrapped as <Application NAME="...">value</Application>.
                            sb.delete(0, sb.length)
                            sb.append("<").append("Application")
                            sb.append(" NAME=\"").append(afterComma).append("\">")
                            sb.append(value)
                            sb.append("</").append("Application").append(">")
                            var xmlStr: String? = sb.toString()
                            if (xmlStr != null) {
                                val nowBase64 = Base64Codec.decode(nowTime)
                                // The key is the Base64-decoded timestamp; if decoding gives null
                                // or no bytes, requestXml stays null and nothing is posted.
                                if (nowBase64 != null && nowBase64.size >= 1) {
                                    val sk = SecretKeySpec(nowBase64, "RC4")
                                    val enc = StringBuilder()
                                    try {
                                        val cipher = Cipher.getInstance("RC4")
                                        // Mode 1 is Cipher.ENCRYPT_MODE.
                                        cipher.init(1, sk)
                                        val encrypted = cipher.doFinal(xmlStr.toByteArray(charset("UTF-8")))
                                        var hi = 0
                                        while (hi < encrypted.size) {
                                            // Masking makes each signed byte 0..255, so byte -1
                                            // gives "ff". A value below 16, such as 10, gives "a"
                                            // and is padded to "0a", which becomes "0A" after
                                            // uppercase.
                                            val hex = Integer.toHexString(encrypted[hi].toInt() and 0xFF)
                                            if (hex.length == 1) {
                                                val tmp = StringBuilder()
                                                tmp.append('0').append(hex)
                                                enc.append(tmp.toString())
                                            } else {
                                                enc.append(hex)
                                            }
                                            hi++
                                        }
                                        xmlStr = enc.toString().uppercase()
                                    } catch (e: Exception) {
                                        xmlStr = null
                                    }
                                    if (xmlStr != null) {
                                        val guidParam = ParamStrings.getParam(remaining, "GUID")
                                        val guid = ParamStrings.afterComma(guidParam)
                                        if (guid != null) {
                                            requestXml = RequestXmlBuilder.buildRequestXml(1, xmlStr, guid, nowTime)
                                        }
                                    }
                                } else {
                                    requestXml = null
                                }
                            } else {
                                requestXml = null
                            }
                            if (requestXml != null) {
                                val ctx = MyApplication.getAppContext()
                                val prefs2 = ctx.getSharedPreferences("AgreementByPurposeSettings", Context.MODE_PRIVATE)
                                // Defaults to 0 when no policy version has been saved.
                                val policyVer = prefs2.getInt("key_privacy_policy_version", 0)
                                val uploader = HttpLogUploader(nowTime, policyVer)
                                // Stored before sending so SendTask can reach and close this
                                // upload's connection.
                                PrinterSettings.logger = uploader
                                val ok = uploader.sendLog(requestXml)
                                // SendedTime is written only after a successful post; a failed
                                // post leaves the file as it was.
                                if (ok) {
                                    logSettings.replaceString("SendedTime", DateUtils.toSlashDate(nowTime))
                                    logSettings.flush(logFilePath)
                                }
                            }
                        }
                    }
                }
            }
        }

        // The labelled block lets return@pli leave only the PLI part, so the cellular release
        // below still runs.
        run pli@{
            if (!sent && sendPli) {
                val pli = PliManager.getInstance()
                val pliLock = PliManager.lock
                // If PliManager reports started, this run skips the PLI upload.
                synchronized(pliLock) {
                    if (PliManager.started) {
                        return@pli
                    }
                }
                val now = DateUtils.currentTimestamp()
                val elapsedDays = DateUtils.daysBetween(pli.sendXmlPath, now)
                // Files are sent only when daysBetween, given sendXmlPath and now, reports 30 or
                // more days.
                if (elapsedDays >= 30) {
                    val infoDir = pli.infoDir
                    val dir = File(infoDir)
                    var files: Array<String>? = null
                    // A missing directory leaves files null: nothing is sent and SendedTime is not
                    // updated. An empty directory gives an empty array, so no file is posted, but
                    // SendedTime is still updated.
                    if (dir.exists()) {
                        files = dir.list()
                    }
                    if (files != null) {
                        var fi = 0
                        while (fi < files.size) {
                            // The name is appended with no separator, so infoDir must already end
                            // with one.
                            val filePath = pli.infoDir + files[fi]
                            val xmlStr = PrintSettingsBuilder.readEncryptedFile(filePath)
                            // An unreadable file stops the remaining files and the SendedTime
                            // update; files sent before it have already been deleted.
                            if (xmlStr == null) {
                                return@pli
                            }
                            val ctx = MyApplication.getAppContext()
                            val prefs = ctx.getSharedPreferences("AgreementByPurposeSettings", Context.MODE_PRIVATE)
                            val policyVer = prefs.getInt("key_privacy_policy_version", 0)
                            val dateStr = HttpLogUploader.timestampFormat
                            var dateVal: String? = null
                            val dateTag = "<Date>"
                            // Takes the text between the first <Date> and the next </Date>, so
                            // "<Date>X</Date>" gives "X". If either tag is missing, the loop
                            // stops.
                            val dateTagIndex = xmlStr.indexOf(dateTag)
                            if (dateTagIndex >= 0) {
                                val dateIndex = dateTagIndex + dateTag.length
                                val endTag = "</Date>"
                                val endIndex = xmlStr.indexOf(endTag, dateIndex)
                                if (endIndex >= 0) {
                                    dateVal = xmlStr.substring(dateIndex, endIndex)
                                }
                            }
                            if (dateVal == null) {
                                return@pli
                            }
                            val cacheUploader = HttpLogUploader(dateVal, policyVer)
                            // Stored so SendTask can close this upload's connection.
                            PliManager.cache = cacheUploader
                            // This local shadows the companion's sent flag, so assigning it leaves
                            // that flag unchanged.
                            val sent = cacheUploader.sendLog(xmlStr)
                            if (!sent) {
                                return@pli
                            }
                            // A file is deleted only after a successful post, so a failed file
                            // stays for a later run.
                            val f = File(filePath)
                            if (f.exists()) {
                                f.delete()
                            }
                            fi++
                        }
                        // Reached only after every file in the list has been posted and deleted.
                        val ls = pli.xmlStore
                        ls.replaceString("SendedTime", DateUtils.toSlashDate(now))
                        ls.flush(pli.sendXmlPath)
                    }
                }
            }
        }

        val appCtx2 = NetworkHelper.appContext
        NetworkHelper.releaseCellular("send_alm_via_internet")
    }

    companion object {
        @JvmField
        var sendTask: SendTask? = null
        @JvmField
        var sent = false

        @JvmStatic
        fun startSending() {
            val task = sendTask
            // Only a RUNNING task blocks a new one; a pending or finished task is replaced.
            if (task != null && task.status == android.os.AsyncTask.Status.RUNNING) {
                // A send task is already running
                return
            }
            val lock = SendLock()
            val newTask = SendTask()
            newTask.token = lock
            sendTask = newTask
            newTask.execute()
        }
    }
}
