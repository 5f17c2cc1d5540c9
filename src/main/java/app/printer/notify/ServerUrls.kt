/*
 * Holds the app's server URL templates, the table behind its permission screen, a region-code map,
 * and lookups for locale, device string, OS version and package data. Most URL fields are
 * String.format templates built from baseUrl once, when the object initializes. baseUrl, bannerUrl
 * and sgsUrl are getters that read the services.port property again on each access, and a few
 * fields are already formatted with osVersion. buildUri fills eidUrl using encodeUrlParam and
 * countryCodes. Package name, version name and version code are cached in mutable fields that
 * loadPackageInfo fills from MyApplication's context, and their get functions load them lazily.
 */
package app.printer.notify

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Collections
import java.util.Locale
import java.util.MissingResourceException
import okhttp3.logging.HttpLoggingInterceptor

/**
 * As a Kotlin object this is one instance, so currentPrinter, selectedPrinter and the cached
 * package fields are plain vars that every caller reads and writes.
 */
object ServerUrls {

    /**
     * Base URL of one of the app's own web services: with the system property services.port set,
     * the local stand-in on 127.0.0.1 at that port (stubs/services/ServicesServer), else [base].
     */
    @JvmStatic
    fun serviceBase(base: String): String =
        System.getProperty("services.port")?.let { "http://127.0.0.1:$it/" } ?: base

    // Base URL shared by the server URLs below.
    val baseUrl get() = serviceBase("https://rs.print-gateway.example/")

    // URL templates; the %s parts are filled in with String.format.
    val bannerUrl get() = baseUrl + "rd.cgi?FNC=BANNER&CHA=CPIS&OSV=%s&DEV=%s&RES=%s&CAT=%s&LNG=%s&ARA=%s"
    /**
     * Unlike the getters above, this and the later plain vals read baseUrl once during object
     * initialization, so setting services.port afterwards changes only baseUrl, bannerUrl and
     * sgsUrl.
     */
    val cloudUrl   = baseUrl + "rd.cgi?FNC=PPS_CLOUD&CHA=PPS2&OSV=%s&DEV=%s&RES=%s"
    /**
     * There are five placeholders in the order OSV, DEV, RES, OSV, DEV, so callers pass the OS
     * version and the device twice. The escaped %%2F comes out of String.format as a literal %2F.
     */
    val helpUrl    = baseUrl + "rd.cgi?FNC=PPS_HELP&CHA=PPS2&OSV=%s&DEV=%s&RES=%s&CNM_SEP=0&OSV=%s&DEV=%s&CTN=CNT%%2FTop_s.html"
    val inkUrl     = baseUrl + "rd.cgi?FNC=PPS_INK&CHA=PPS2&OSV=%s&DEV=%s&RES=%s&CNM_SEP=0&OSV=%s&DEV=%s&HRI=%s"
    val eidUrl     = baseUrl + "rd.cgi?FNC=_EID_PDR&CHA=CPIS&OSV=%s&DEV=%s&RES=%s&CNM_SEP=0&mdl=%s&low=0&out=0&ac=0&srcmdl=e&resid=%s&hriid=%s"
    val errorUrl   = baseUrl + "rd.cgi?FNC=PPS_ERR&CHA=PPS2&OSV=%s&DEV=%s&RES=%s&CNM_SEP=0&OSV=%s&DEV=%s&PDR=%s&ERR=%s"
    val ruiPassUrl = baseUrl + "rd.cgi?FNC=PPS_RUIPASS&CHA=PPS2&OSV=%s&DEV=%s&RES=%s&CNM_SEP=0&OSV=%s&DEV=%s&CTN=PW%%2Fpw_certifications.html"
    /**
     * There are seven placeholders: OSV, DEV and RES, then an OSV and DEV pair for each of the two
     * CNM_SEP sections. The doubled %% escapes come out of formatting as %2F, %3F and %3D.
     */
    val faqUrl = baseUrl + "rd.cgi?FNC=PPS2_FAQ&OSV=%s&DEV=%s&RES=%s&CNM_SEP=1&OSV=%s&DEV=%s&CTN=PTL%%2Fifportal.php%%3Fid%%3Dcpis-faq-us&CNM_SEP=0&OSV=%s&DEV=%s&CTN=PTL%%2Fifportal.php%%3Fid%%3Dcpis-faq"
    val manualErrorUrl = baseUrl + "rd.cgi?FNC=CPIS_MANUAL&CHA=ERR&OSV=%s&DEV=%s&RES=%s&CNM_SEP=0&OSV=%s&DEV=%s&PDR=%s&ERR=%s"
    /**
     * There are eight placeholders: OSV, DEV, RES and SNO, then an OSV and DEV pair for each
     * CNM_SEP section. String.format throws MissingFormatArgumentException when given fewer
     * arguments than placeholders, and it ignores extra ones.
     */
    val manualUf2Url = baseUrl + "rd.cgi?FNC=CPIS_MANUAL&CHA=UF2&OSV=%s&DEV=%s&RES=%s&SNO=%s&CNM_SEP=1&OSV=%s&DEV=%s&CNM_SEP=0&OSV=%s&DEV=%s"
    /**
     * This is formatted with osVersion at initialization, so it is a finished URL rather than a
     * template. dmcUrl, sgsFailedWgsUrl, clsFailedWgsUrl, trlUrl and clsFailedWgsAltUrl are built
     * the same way.
     */
    val wdLinkUrl = String.format(baseUrl + "rd.cgi?FNC=WD_LINK&CHA=CPIS&OSV=%s",osVersion)
    // The setup manual shown during wireless setup; %s is the OS version.
    val URL_V615M_SETUP_MANUAL = baseUrl + "rd.cgi?FNC=CPIS_MANUAL&CHA=SETUP&OSV=%s"
    // The cloud service terms of use; %s is the OS version.
    val CPC_TERMS_OF_USE = baseUrl + "rd.cgi?FNC=CPC_TOU&CHA=CPIS&OSV=%s"

    /**
     * Here the placeholder order puts DEV before OSV, unlike the other templates.
     */
    val sgsUrl get() = baseUrl + "rd.cgi?FNC=SGS&DEV=%s&OSV=%s&LNG=%s&SFV=%s&RES=%s"
    val dashboardInstUrl    = baseUrl + "rd.cgi?FNC=DBOARD&CHA=CPIS_INST&OSV=%s&DEV=%s&RES=%s&ARA=%s&LNG=%s&SFV=%s"
    val dashboardDetailUrl  = baseUrl + "rd.cgi?FNC=DBOARD&CHA=CPIS_DETAIL&OSV=%s&DEV=%s&RES=%s&ARA=%s&LNG=%s&SFV=%s"

    /**
     * There are seven sequential placeholders: OSV, DEV and RES, then two OSV and DEV pairs.
     * loadPaperFormatUrl below produces the same query from only three arguments by reusing
     * positional indexes.
     */
    val loadPaperUrl    = baseUrl + "rd.cgi?FNC=CPIS_MANUAL&CHA=LOADPAPER&OSV=%s&DEV=%s&RES=%s&CNM_SEP=1&OSV=%s&DEV=%s&CNM_SEP=0&OSV=%s&DEV=%s"
    val infoUrl         = baseUrl + "rd.cgi?FNC=PPS2_INFO&CHA=CPIS&OSV=%s&DEV=%s&RES=%s&ARA=%s"
    val manualUfUrl     = baseUrl + "rd.cgi?FNC=CPIS_MANUAL&CHA=UF&OSV=%s&DEV=%s&RES=%s&CNM_SEP=1&OSV=%s&DEV=%s&CNM_SEP=0&OSV=%s&DEV=%s"

    /**
     * The order is OSV, RES, LNG, SFV, DEV, with the device last.
     */
    val extendedWarrantyUrl     = baseUrl + "rd.cgi?FNC=CPC_OTR&CHA=extended_warranty&OSV=%s&RES=%s&LNG=%s&SFV=%s&DEV=%s"
    val tutorialUrl             = baseUrl + "rd2.cgi?FNC=PSO_TUTO_LAT2&OSV=%s&CTN=PTL%%2Fifportal.php%%3Fid%%3Dpps-app"
    val tutorialApp8Url         = baseUrl + "rd2.cgi?FNC=PSO_TUTO_LAT2&OSV=%s&CTN=PTL%%2Fifportal.php%%3Fid%%3Dpps-app8"
    val tutorialApp9Url         = baseUrl + "rd2.cgi?FNC=PSO_TUTO_LAT2&OSV=%s&CTN=PTL%%2Fifportal.php%%3Fid%%3Dpps-app9"
    val cloudDeviceUrl          = baseUrl + "rd2.cgi?FNC=PSO_CLOUD_LAT2_DEV&OSV=%s&DEV=%s"
    val dmcUrl                  = String.format(baseUrl + "rd2.cgi?FNC=PSO_DMC&OSV=%s",osVersion)
    val sgsFailedLcdUrl         = baseUrl + "rd2.cgi?FNC=PSO_SGS_FAILED_ERR_LCD&OSV=%s&DEV=%s&PDR=%s&ERR=%s"

    // Positional arguments: 1 = DEV, 2 = RES, 3 = OSV.
    val loadPaperFormatUrl = baseUrl + "rd.cgi?FNC=CPIS_MANUAL&CHA=LOADPAPER&OSV=%3\$s&DEV=%1\$s&RES=%2\$s&CNM_SEP=1&OSV=%3\$s&DEV=%1\$s&CNM_SEP=0&OSV=%3\$s&DEV=%1\$s"

    // Permission screen data, listed in permissionList
    private val permissionReadExternalStorage   = PermissionInfo("android.permission.READ_EXTERNAL_STORAGE", R.string.PERMISSION_PERFORMED_APP, R.string.PERMISSION_PERFORMED_APP_PURPOSE)
    private val permissionWriteExternalStorage  = PermissionInfo("android.permission.WRITE_EXTERNAL_STORAGE", R.string.PERMISSION_PERFORMED_APP, R.string.PERMISSION_PERFORMED_APP_PURPOSE)
    private val permissionReadMediaImages       = PermissionInfo("android.permission.READ_MEDIA_IMAGES", R.string.PERMISSION_PERFORMED_APP, R.string.PERMISSION_PERFORMED_APP_PURPOSE)
    private val permissionAccessFineLocation    = PermissionInfo("android.permission.ACCESS_FINE_LOCATION", R.string.PERMISSION_PERFORMED_APP_REQUIRED, R.string.PERMISSION_PERFORMED_APP_PURPOSE_REQUIRED)
    private val permissionAccessCoarseLocation  = PermissionInfo("android.permission.ACCESS_COARSE_LOCATION", -1, -1)
    private val permissionNearbyWifiDevices     = PermissionInfo("android.permission.NEARBY_WIFI_DEVICES", R.string.PERMISSION_PERFORMED_APP_SCANNER, R.string.PERMISSION_PERFORMED_APP_PURPOSE_SCANNER)
    private val permissionPostNotifications     = PermissionInfo("android.permission.POST_NOTIFICATIONS", R.string.server_urls_text_636, R.string.PERMISSION_PERFORMED_APP_PURPOSE_NOTIFICATION)
    private val permissionReadCalendar          = PermissionInfo("android.permission.READ_CALENDAR", -1, -1)
    private val permissionWriteCalendar         = PermissionInfo("android.permission.WRITE_CALENDAR", -1, -1)
    private val permissionCamera                = PermissionInfo("android.permission.CAMERA", R.string.server_urls_text, R.string.server_urls_text_560)
    private val permissionReadContacts          = PermissionInfo("android.permission.READ_CONTACTS", -1, -1)
    private val permissionWriteContacts         = PermissionInfo("android.permission.WRITE_CONTACTS", -1, -1)
    private val permissionGetAccounts           = PermissionInfo("android.permission.GET_ACCOUNTS", -1, -1)
    private val permissionRecordAudio           = PermissionInfo("android.permission.RECORD_AUDIO", -1, -1)
    private val permissionReadPhoneState        = PermissionInfo("android.permission.READ_PHONE_STATE", -1, -1)
    private val permissionCallPhone             = PermissionInfo("android.permission.CALL_PHONE", -1, -1)
    private val permissionReadCallLog           = PermissionInfo("android.permission.READ_CALL_LOG", -1, -1)
    private val permissionWriteCallLog          = PermissionInfo("android.permission.WRITE_CALL_LOG", -1, -1)
    private val permissionAddVoicemail          = PermissionInfo("com.android.voicemail.permission.ADD_VOICEMAIL", -1, -1)
    private val permissionUseSip                = PermissionInfo("android.permission.USE_SIP", -1, -1)
    private val permissionProcessOutgoingCalls  = PermissionInfo("android.permission.PROCESS_OUTGOING_CALLS", -1, -1)
    private val permissionBodySensors           = PermissionInfo("android.permission.BODY_SENSORS", -1, -1)
    private val permissionSendSms               = PermissionInfo("android.permission.SEND_SMS", -1, -1)
    private val permissionReceiveSms            = PermissionInfo("android.permission.RECEIVE_SMS", -1, -1)
    private val permissionReadSms               = PermissionInfo("android.permission.READ_SMS", -1, -1)
    private val permissionReceiveWapPush        = PermissionInfo("android.permission.RECEIVE_WAP_PUSH", -1, -1)
    private val permissionReceiveMms            = PermissionInfo("android.permission.RECEIVE_MMS", -1, -1)
    /**
     * Entries follow the declaration order above. Entries built with -1 have no string resource
     * for the title or message, where the others carry R.string ids.
     */
    val permissionList = listOf(
        permissionReadExternalStorage,
        permissionWriteExternalStorage,
        permissionReadMediaImages,
        permissionAccessFineLocation,
        permissionAccessCoarseLocation,
        permissionNearbyWifiDevices,
        permissionPostNotifications,
        permissionReadCalendar,
        permissionWriteCalendar,
        permissionCamera,
        permissionReadContacts,
        permissionWriteContacts,
        permissionGetAccounts,
        permissionRecordAudio,
        permissionReadPhoneState,
        permissionCallPhone,
        permissionReadCallLog,
        permissionWriteCallLog,
        permissionAddVoicemail,
        permissionUseSip,
        permissionProcessOutgoingCalls,
        permissionBodySensors,
        permissionSendSms,
        permissionReceiveSms,
        permissionReadSms,
        permissionReceiveWapPush,
        permissionReceiveMms
    )

    // Local network IP address range
    @JvmField val localNetworkPrefixes: Array<String> = arrayOf(
        "192.168.114.",
        "192.168.115.",
    )

    // Log level of the HTTP clients
    @JvmField
    val httpLogLevel = HttpLoggingInterceptor.Level.NONE

    var currentPrinter: PrinterDevice? = null

    var selectedPrinter: PrinterDevice? = null

    @JvmField
    var packageName: String? = null

    /** Region names by region code. */
    val countryCodes: Map<String, String> = Collections.unmodifiableMap<String, String>(
        HashMap<String, String>().apply {
            // Keys are the single characters 1 to 9 and A to C, and several codes share the value
            // "Other". buildUri looks up its EID argument here.
            this["1"] = "JP"
            this["2"] = "KR"
            this["3"] = "US"
            this["4"] = "Other"
            this["5"] = "Other"
            this["6"] = "Other"
            this["7"] = "CN"
            this["8"] = "TW"
            this["9"] = "Other"
            this["A"] = "BR"
            this["B"] = "CA"
            this["C"] = "Other"
        }
    )

    // For trouble resolution
    val sgsFailedWgsUrl: String = String.format(baseUrl + "rd2.cgi?FNC=PSO_SGS_FAILED_WGS&OSV=%s", osVersion)
    val sgsFailedErrUrl: String = baseUrl + "rd2.cgi?FNC=PSO_SGS_FAILED_ERR&OSV=%s&DEV=%s&PDR=%s&ERR=%s"
    val clsFailedWgsUrl: String = String.format(baseUrl + "rd2.cgi?FNC=PSO_CLS_FAILED_WGS&OSV=%s", osVersion)
    val powerFailedUrl: String = baseUrl + "rd2.cgi?FNC=PSO_CLS_FAILED_POWER&OSV=%s"
    val trlUrl: String = String.format(baseUrl + "rd2.cgi?FNC=PSO_TRL&OSV=%s", osVersion)

    // For Terms of Use
    val cpcTouUrl: String = baseUrl + "rd2.cgi?FNC=PSO_CPC_TOU&OSV=%s"
    /**
     * It has no placeholder, so it can be used without formatting.
     */
    val cvTouUrl: String = baseUrl + "rd2.cgi?FNC=SDM_CV_TOU"
    // Introduction of the CV tools: OS version and printer name, named like the CV terms above.
    val CV_WEB_LAYOUT_INTRODUCTION: String = baseUrl + "rd2.cgi?FNC=SDM_CV_INTRO&OSV=%s&DEV=%s"

    val uf3Url: String = baseUrl + "rd2.cgi?FNC=PSO_UF3&OSV=%s&DEV=%s"

    /**
     * It is built from the same template and argument as clsFailedWgsUrl, so both hold the same
     * string.
     */
    val clsFailedWgsAltUrl: String = String.format(baseUrl + "rd2.cgi?FNC=PSO_CLS_FAILED_WGS&OSV=%s", osVersion)

    val trl2Url: String = baseUrl + "rd2.cgi?FNC=PSO_TRL2&OSV=%s&DEV=%s"

    val statusCodeUrl: String = baseUrl + "rd2.cgi?FNC=PSO_STATUSCODE&OSV=%s&DEV=%s"

    val otherConnectUrl: String = baseUrl + "rd2.cgi?FNC=PSO_OTHER_CONNECT&OSV=%s&DEV=%s"

    val trl3Url: String = baseUrl + "rd2.cgi?FNC=PSO_TRL3&OSV=%s"

    /**
     * Reads the first locale of the app's current configuration and falls back to
     * Locale.getDefault() when reading resources throws NullPointerException. It compares the
     * three-letter country code with CHN, ignoring case. getISO3Country throws
     * MissingResourceException when no three-letter code exists, and in that case the two-letter
     * country is compared with CN instead.
     */
    @JvmStatic
    fun isChinaLocale(): Boolean {
        val context = MyApplication.getAppContext()
        val configuration: Configuration? = try {
            context.resources.configuration
        } catch (e: NullPointerException) {
            null
        }
        val systemLocale: Locale = if (configuration != null) configuration.locales.get(0) else Locale.getDefault()
        return try {
            "CHN".equals(systemLocale.isO3Country, ignoreCase = true)
        } catch (e: MissingResourceException) {
            "CN".equals(systemLocale.country, ignoreCase = true)
        }
    }

    class PermissionInfo(
        val permissionName: String,
        val titleResId: Int,
        val messageResId: Int
    )

    // "CPIS&<model>&<OS version>", keeping only dots, digits and ASCII letters of the model.
    val deviceInfo: String
        get() {
            // A model such as "AB-12 x" becomes "AB12x". A null model becomes empty, leaving
            // "CPIS&&" followed by the release string.
            var model: String? = Build.MODEL
            if (model != null) {
                val Result = StringBuffer()
                for (index in 0 until model.length) {
                    val character = model[index]
                    if (character == '.' || '0' <= character && character <= '9'
                        || 'a' <= character && character <= 'z'
                        || 'A' <= character && character <= 'Z'
                    ) {
                        Result.append(character)
                    }
                }
                model = Result.toString()
            } else {
                model = ""
            }
            return "CPIS&" + model + "&" + Build.VERSION.RELEASE
        }

    /**
     * URLEncoder.encode turns spaces into + and a literal + into %2B, so the replace afterwards
     * changes only encoded spaces: "a b+c" gives "a%20b%2Bc". If UTF-8 encoding is unsupported,
     * the exception is swallowed and the input is returned unencoded.
     */
    @JvmStatic
    fun encodeUrlParam(parameter: String): String {
        var result = parameter
        try {
            result = URLEncoder.encode(parameter, "UTF-8")
            result = result.replace("+", "%20")
        } catch (e: UnsupportedEncodingException) {
            e.toString()
        }
        return result
    }

    /**
     * Fills eidUrl's six placeholders in this order: OS version, encoded serial as DEV, EID as
     * RES, encoded serial again as mdl, the region name from countryCodes as resid, and priority
     * as hriid. An EID of "3" gives resid=US. An EID missing from countryCodes yields null, which
     * String.format writes as the text null. A null or empty high becomes "0".
     */
    fun buildUri(serialNumber: String, EID: String, high: String?): Uri {
        val osVersion = ServerUrls.osVersion
        var serial = serialNumber
        serial = encodeUrlParam(serial)
        val jpCountryCode = countryCodes[EID]
        var priority = high
        if (TextUtils.isEmpty(priority)) priority = "0"

        val url = String.format(
            eidUrl,
            osVersion, serial, EID, serial,
            jpCountryCode, priority
        )
        return Uri.parse(url)
    }

    /**
     * Reads psCode from the CountryDeterminationResponse shared preferences on every access. When
     * no code is stored, it returns an empty string instead of a URL.
     */
    @JvmStatic
    val psCodeUrl: String
        get() {
            val context = MyApplication.getAppContext()
            val sharedPrefs = context.getSharedPreferences("CountryDeterminationResponse", Context.MODE_PRIVATE)
            val psCode = sharedPrefs.getString("psCode","")!!
            return if (psCode.isEmpty()) {
                ""
            } else {
                baseUrl + "rd.cgi?" + "FNC=SVR_STS&CHA=CPIS_PS&RES=" + psCode
            }
        }

    val osVersion: String
        @JvmName("osVersionValue") get() = "A" + Build.VERSION.RELEASE

    @JvmStatic
    fun getOsVersion(): String = osVersion

    /**
     * Returns "" without loading when nothing is cached and the app context is null. It reloads
     * when nothing is cached or when the cached name equals the fallback constant that
     * loadPackageInfo stores if the context has no package name, so in that case every call
     * reloads.
     */
    @JvmStatic
    fun getPackageName(): String? {
        if (packageName == null && MyApplication.getAppContext() == null) return ""
        if (packageName == null || "jp.co.fenrovex.bsd.ad.pixmaprint" == packageName) {
            loadPackageInfo()
        }
        return packageName
    }

    @JvmField
    var versionName: String? = null
    @JvmField
    var versionCode = 0

    /**
     * Null and "" both count as not loaded. Because loadPackageInfo stores "" when package info
     * cannot be read, a failed load is retried on each call.
     */
    fun getVersionName(): String? {
        if (versionName == null && MyApplication.getAppContext() == null) return ""
        if (versionName == null || versionName == "") {
            loadPackageInfo()
        }
        return versionName
    }

    /**
     * Zero counts as not loaded, and loadPackageInfo stores 0 on failure, so a failed lookup is
     * repeated on every call.
     */
    @JvmStatic
    fun getVersionCode(): Int {
        if (versionCode == 0 && MyApplication.getAppContext() == null) return 0
        if (versionCode == 0) {
            loadPackageInfo()
        }
        return versionCode
    }

    /**
     * Sets packageName first, from the context or the fallback constant, then looks up that
     * package with GET_ACTIVITIES. NameNotFoundException is swallowed. On any failure versionName
     * is reset to "" and versionCode to 0, the values the getters treat as not loaded.
     */
    fun loadPackageInfo() {
        val context = MyApplication.getAppContext()
        if (context.packageName != null && "" != context.packageName) {
            packageName = context.packageName
        } else {
            packageName = "jp.co.fenrovex.bsd.ad.pixmaprint"
        }
        var info: PackageInfo? = null
        if (context.packageManager != null) {
            try {
                info = context.packageManager.getPackageInfo(packageName!!, PackageManager.GET_ACTIVITIES)
            } catch (e: PackageManager.NameNotFoundException) {
                e.toString()
            }
        }
        if (info != null) {
            versionName = info.versionName
            versionCode = info.versionCode
        } else {
            versionName = ""
            versionCode = 0
        }
    }

}
