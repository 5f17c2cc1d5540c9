/*
 * Supplies an Int through ResultSource and holds static helpers for print settings and device
 * credentials. getNameArray and getClssidArray load parallel string and int array resources by
 * kind through getStringArrayResource and getIntArrayResource, which resolve ids with
 * getArrayResourceId. getNameForClssid and findClssid look up one array by the index found in the
 * other, so both arrays of a kind must stay aligned. For kind 0 both get the same number of
 * leading entries to keep that alignment. executeRequest validates its input, reads the serial
 * number from DeviceCredentialStore, fetches and saves a device credential, and releases the
 * session and store on the way out.
 */
package app.support

import android.content.Context
import android.os.Bundle
import app.core.ErrorInfo
import app.log.AppLog
import auth.Authenticator
import com.google.android.gms.internal.measurement.N4_2
import com.google.android.gms.internal.measurement.O4_2
import com.google.android.gms.internal.measurement.StringChecks
import model.options.DeviceCredential
import errors.AppException
import events.JobreinErrorEvent
import fetch.BitmapCache
import java.util.Arrays
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.ErrorLogger
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity
import app.measurement.ResultSource
import request.ServiceProvider
import session.CredentialSession
import store.DeviceCredentialStore

class ResourceHelper(val mode: Int) : ResultSource {
    /**
     * Mode 5 uses J() and any other mode uses F() on the object that O4_2.supplier returns; the
     * cast throws ClassCastException if that object is not an N4_2.
     */
    override fun get(): Any {
        return when (mode) {
            5 -> (O4_2.supplier.get() as N4_2).J().toInt()
            else -> (O4_2.supplier.get() as N4_2).F().toInt()
        }
    }

    companion object {
        /**
         * Mutable shared slot that Java sees as a plain static field; it starts as null.
         */
        @JvmField
        var errorLogger: ErrorLogger? = null

        /**
         * Converts each event to a bundle holding its type and timestamp.
         *
         * @param events the event list
         * @return the bundles
         */
        @JvmStatic
        fun eventsToBundles(events: ArrayList<JobreinErrorEvent>): ArrayList<Bundle> {
            // Bundles keep the order of events, and an empty list gives an empty list.
            val bundles = ArrayList<Bundle>()
            for (event in events) {
                val bundle = Bundle()
                bundle.putInt("event_type", event.eventType())
                bundle.putLong("event_timestamp", event.timestamp())
                bundles.add(bundle)
            }
            return bundles
        }

        /**
         * Returns the name listed for [clssid] in the lists of [kind], or null when it is not listed.
         */
        @JvmStatic
        @Throws(Exception::class)
        fun getNameForClssid(
            kind: Int,
            clssid: Int,
            r: Context,
            printerMode: Boolean,
            paperSize: Boolean
        ): String? {
            // Either array missing throws a bare Exception. paperSize only changes the name list
            // for kind 2 (list_pmargin instead of list_pborder), while its clssid list stays
            // list_pborder_clssid.
            val listArray = getNameArray(r, kind, printerMode, paperSize) ?: throw Exception()
            val list = Arrays.asList(*listArray)
            val clssidArray = getClssidArray(r, kind, printerMode) ?: throw Exception()
            // Linear search for the first match, where i ends at clssidArray.size when nothing
            // matches. Example: clssids [5, 7, 9] with clssid 7 stops at i = 1 and returns
            // list[1]; clssid 4 leaves i = 3 and yields null.
            var i = 0
            while (i < clssidArray.size) {
                if (clssidArray[i] == clssid) {
                    break
                }
                i++
            }
            return if (i == clssidArray.size) {
                null
            } else list[i]
        }

        /**
         * Returns the first non-zero clssid listed for [name] in the lists of [kind], or 0.
         */
        @JvmStatic
        @Throws(Exception::class)
        fun findClssid(
            r: PrinterConnectActivity,
            kind: Int,
            name: String?,
            printerMode: Boolean,
            paperSize: Boolean
        ): Int {
            // The name array is checked before name, and both failures throw the same bare
            // Exception.
            val listArray = getNameArray(r, kind, printerMode, paperSize) ?: throw Exception()
            if (name == null) {
                throw Exception()
            }
            val list = Arrays.asList(*listArray)
            val clssidArray = getClssidArray(r, kind, printerMode) ?: throw Exception()
            var i = 0
            // A matching name whose clssid is 0 is skipped, so a later duplicate name can still
            // supply a code. Example: names [A, B, A] with clssids [0, 3, 8] and name A return 8;
            // name C returns 0.
            while (i < list.size) {
                if (name == list[i]) {
                    val clssid = clssidArray[i]
                    if (clssid != 0) {
                        return clssid
                    }
                }
                i++
            }
            return 0
        }

        /**
         * Loads the int array resource called [name]; null when it cannot be read.
         */
        @JvmStatic
        fun getIntArrayResource(r: Context, name: String?): IntArray? {
            try {
                val res = r.resources
                val resId = getArrayResourceId(r, name)
                // An id of 0 from getArrayResourceId gives null here, and so does any exception
                // while reading the resource.
                return if (resId > 0) res.getIntArray(resId) else return null
            } catch (e: Exception) {
            }
            return null
        }

        /**
         * Returns the last value reached when stepping from [start] towards [end] by [step].
         */
        @JvmStatic
        fun lastSteppedValue(start: Int, end: Int, step: Int): Int {
            // With a positive step, end is moved down to the nearest value on start's grid, with
            // both remainders made non-negative first. Example: start 0, end 10, step 3 gives
            // endRem 1, startRem 0, diff 1, result 9 (0, 3, 6, 9). When start >= end, end comes
            // back unchanged.
            var last = end
            if (step > 0) {
                if (start < end) {
                    val endMod = end % step
                    val endRem = if (endMod < 0) endMod + step else endMod
                    val startMod = start % step
                    val diff = (endRem - (if (startMod < 0) startMod + step else startMod)) % step
                    last -= if (diff < 0) diff + step else diff
                }
            } else {
                // Only a step of 0 reaches this throw, because negative steps pass the check.
                if (step >= 0) {
                    throw IllegalArgumentException("Step is zero.")
                }
                // Mirror of the positive case, moving end up to start's grid. Example: start 10,
                // end 0, step -3 gives size 3, startRem 1, endRem 0, diff 1, result 1 (10, 7, 4,
                // 1). When start <= end, end is returned.
                if (start > end) {
                    val size = -step
                    val startMod = start % size
                    val startRem = if (startMod < 0) startMod + size else startMod
                    val endMod = end % size
                    val diff = (startRem - (if (endMod < 0) endMod + size else endMod)) % size
                    last += if (diff < 0) diff + size else diff
                }
            }
            return last
        }

        /**
         * Loads the string array resource called [name]; a single empty string when it cannot be read.
         */
        @JvmStatic
        fun getStringArrayResource(r: Context, name: String?): Array<String> {
            return try {
                val res = r.resources
                val resId =
                    getArrayResourceId(r, name)
                // A missing resource or any exception gives a one-element array rather than null,
                // so getNameArray always receives an array from this helper.
                if (resId > 0) res.getStringArray(resId) else arrayOf("")
            } catch (e: Exception) {
                arrayOf("")
            }
        }

        /**
         * Looks up the id of the array resource called [name]; 0 when it is missing.
         */
        @JvmStatic
        fun getArrayResourceId(context: Context, name: String?): Int {
            try {
                val res = context.resources
                var resId =
                    res.getIdentifier(name, "array", context.packageName)
                if (resId <= 0) {
                    resId = res.getIdentifier(
                        name,
                        "array",
                        context.packageName
                    )
                }
                return resId
            } catch (ignored: Exception) {
            }
            return 0
        }

        /**
         * Requests a device credential for [authenticator] and stores it.
         *
         * @return an empty ErrorInfo on success, else one holding the AppException
         */
        @JvmStatic
        fun executeRequest(
            authenticator: Authenticator,
            context: Context?, serviceProvider: ServiceProvider
        ): ErrorInfo {
            // These lines log which inputs are present before any work starts. They log the realm,
            // clientId and userId values when those are non-empty.
            AppLog.debug("1: not null")
            val realm = authenticator.realm
            if (!StringChecks.isNullOrEmpty(realm)) {
                AppLog.debug("2: " + realm)
            } else {
                AppLog.debug("2: null")
            }
            if (!StringChecks.isNullOrEmpty(authenticator.clientId)) {
                AppLog.debug("3: " + authenticator.clientId)
            } else {
                AppLog.debug("3: null")
            }
            if (!StringChecks.isNullOrEmpty(authenticator.userId)) {
                AppLog.debug("4: " + authenticator.userId)
            } else {
                AppLog.debug("4: null")
            }
            if (context != null) {
                AppLog.debug("5: not null")
            } else {
                AppLog.debug("5: null")
            }
            AppLog.debug("8: null")
            AppLog.debug("9: 0")
            AppLog.debug("10: null")
            AppLog.debug("11: null")
            // Only AppException becomes an ErrorInfo; any other exception propagates after the
            // finally block has run.
            try {
                // Must come first: a null context or empty realm stops here with AppException 100,
                // before the session is initialized with context.
                validateRequest(authenticator, context)
                CredentialSession.getInstance().init(context)
                DeviceCredentialStore.getInstance()
                var serialNumber = DeviceCredentialStore.getSerialNumber()
                // When the first serial number fails the StringChecks.isNullOrEmpty check, the store is refreshed once
                // and read again. A second failure throws AppException 105.
                if (StringChecks.isNullOrEmpty(serialNumber)) {
                    DeviceCredentialStore.getInstance().refresh()
                    DeviceCredentialStore.getInstance()
                    serialNumber = DeviceCredentialStore.getSerialNumber()
                    if (StringChecks.isNullOrEmpty(serialNumber)) {
                        throw AppException(105, "serialNumber is empty.")
                    }
                }
                val appId = DeviceCredentialStore.getInstance().settings.appId
                val appVersion = DeviceCredentialStore.getInstance().settings.appVersion
                // The credential comes from BitmapCache built with the serial number,
                // authenticator, app id, app version and service provider. If execute() returns
                // another type, the cast throws ClassCastException, which is not caught below.
                val deviceCredential = BitmapCache(
                    serialNumber, authenticator,
                    appId,
                    appVersion, serviceProvider
                ).execute() as DeviceCredential
                // The credential is saved only after a successful fetch; an ErrorInfo built
                // without an exception marks success.
                DeviceCredentialStore.getInstance().save(deviceCredential)
                AppLog.debug("OK")
                return ErrorInfo()
            } catch (e: AppException) {
                AppLog.debug("NG")
                return ErrorInfo(e)
            } finally {
                // Runs on every path out of the try block, including a failed validateRequest, so
                // each call ends with both singletons released.
                CredentialSession.release()
                DeviceCredentialStore.release()
            }
        }

        /**
         * Returns the clssid list of [kind]; paper size lists get one or two leading automatic entries.
         */
        @JvmStatic
        fun getClssidArray(
            r: Context,
            kind: Int,
            printerMode: Boolean
        ): IntArray? {
            val clssidArray: IntArray
            // Kinds 9, 2 and 3 return their resource as loaded, null when it is missing, and
            // unknown kinds give null.
            when (kind) {
                9 -> return getIntArrayResource(r, "list_ppaper_clssid")
                2 -> return getIntArrayResource(r, "list_pborder_clssid")
                3 -> return getIntArrayResource(r, "list_pmono_clssid")
                0 -> {
                    // Kind 0 requires list_psize_clssid; if it is missing, the !! throws
                    // NullPointerException.
                    clssidArray = getIntArrayResource(r, "list_psize_clssid")!!
                    val newClssidArray: IntArray
                    // In printerMode only 61438 is prepended; otherwise 61438 and 61439 are.
                    // Example: resource [a, b] becomes [61438, a, b] or [61438, 61439, a, b].
                    if (printerMode) {
                        newClssidArray = IntArray(clssidArray.size + 1)
                        newClssidArray[0] = 61438
                        var i = 1
                        while (i < newClssidArray.size) {
                            newClssidArray[i] = clssidArray[i - 1]
                            i++
                        }
                    } else {
                        newClssidArray = IntArray(clssidArray.size + 2)
                        newClssidArray[0] = 61438
                        newClssidArray[1] = 61439
                        var i = 2
                        while (i < newClssidArray.size) {
                            newClssidArray[i] = clssidArray[i - 2]
                            i++
                        }
                    }
                    return newClssidArray
                }
                else -> return null
            }
        }

        /**
         * Returns the name list of [kind]; paper size lists get one or two leading entries from list_pscale.
         */
        @JvmStatic
        fun getNameArray(
            r: Context,
            kind: Int,
            printerMode: Boolean,
            paperSize: Boolean
        ): Array<out String?>? {
            val entries: Array<String>
            val subEntries: Array<String>
            // Kinds mirror getClssidArray so that each name index pairs with the clssid at the
            // same index; unknown kinds give null.
            when (kind) {
                9 -> return getStringArrayResource(r, "list_ppaper")
                2 -> return if (paperSize) getStringArrayResource(
                    r,
                    "list_pmargin"
                ) else getStringArrayResource(r, "list_pborder")
                3 -> return getStringArrayResource(r, "list_pcolormode")
                0 -> {
                    entries = getStringArrayResource(r, "list_psize")
                    subEntries = getStringArrayResource(r, "list_pscale")
                    val newEntries: Array<String?>
                    // The leading names come from list_pscale: its first entry in printerMode,
                    // else its first two, one for each clssid prepended by getClssidArray.
                    if (printerMode) {
                        newEntries = arrayOfNulls(entries.size + 1)
                        newEntries[0] = subEntries[0]
                        for (i in 1 until newEntries.size) {
                            newEntries[i] = entries[i - 1]
                        }
                    } else {
                        newEntries = arrayOfNulls(entries.size + 2)
                        newEntries[0] = subEntries[0]
                        newEntries[1] = subEntries[1]
                        for (i in 2 until newEntries.size) {
                            newEntries[i] = entries[i - 2]
                        }
                    }
                    return newEntries
                }
                else -> return null
            }
        }

        /**
         * Throws AppException 100 for a null context or an empty realm; executeRequest relies on
         * this check before it touches CredentialSession.
         */
        @JvmStatic
        @Throws(AppException::class)
        fun validateRequest(authenticator: Authenticator, context: Context?) {
            AppLog.debug("start")
            if (context == null) {
                throw AppException(100, "context is invalid.")
            }
            if (authenticator.realm.isEmpty()) {
                throw AppException(100, "realm is empty.")
            }
        }
    }
}
