/*
 * Builds the home-screen function menu for a selected printer and picks the entries by the
 * printer's concrete device type. buildMenuItems merges the base list from getBaseMenuItems with
 * the wider list from getAvailableMenuItems. getSavedMenuItems takes the per-MAC list saved in the
 * "CustomizeHomePreferences" store, reconciles it with the current display conditions and the app
 * version code, writes it back, and falls back to the base list when nothing is saved. The boolean
 * helpers below (scanner, cloud, subscription, EPP-E, connection limits, membership) decide each
 * entry. Building a list for a CPC printer with a scanner also writes a per-MAC enhanced-scan
 * flag, which getSavedMenuItems reads to decide whether to append ENHANCED_SCAN.
 */
package app.printer.ui

import appinfo.AppInfoService
import arc.network.ArcSystemUtils
import app.renneria.cpc.CpcAuthUtils
import printer.Printer
import app.printer.discovery2.PrintServerDeviceInfo
import app.printer.discovery2.PrinterDeviceInfo
import function.FunctionItem
import function.FunctionOrderComparator
import function.FunctionUtils
import function.PreferencesFunctionsSaver
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.CLSSGetCopySettings
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlinx.coroutines.Dispatchers
import app.printer.model.SupportedModelChecker
import app.prefs.FunctionListStore
import printer.IjPrinter
import app.printsettings.PrintDevice
import app.salescontract.model.ArsStatusHolder
import app.salescontract.model.InkSubscriptionStatusHolder
import app.obratia.PrinterDevice as SelphyPrinter
import app.printer.notify.ServerUrls
import app.settings.SettingsIntents

/**
 * Stateless singleton. Its only persistent state is the per-printer data in shared preferences,
 * keyed by MAC address.
 */
object HomeMenuBuilder {

    // getBaseMenuItems()とgetAvailableMenuItems()を足し合わせたリストを返す
    fun buildMenuItems(printer: Printer?, appInfoApplicationService: AppInfoService): List<FunctionItem> {
        // Kotlin sets keep insertion order, so the union lists base items first and then items
        // found only in the available list. Example: base [DOCUMENT_PRINT, FAQ] plus available
        // [FAQ, DOCUMENT_PRINT, SCAN] gives [DOCUMENT_PRINT, FAQ, SCAN], with repeats collapsed.
        val base = getBaseMenuItems(printer).toSet()
        val available = getAvailableMenuItems(printer, appInfoApplicationService).toSet()
        // For these two device types the adjustment runs again on the merged list, because the
        // available items have not passed through it. A null printer yields two empty lists and so
        // an empty result.
        return when (printer) {
            is PrinterDevice -> FunctionUtils.adjustForIjPrinter(
                (base + available).toList(),
                printer
            )
            is PrinterDeviceInfo -> FunctionUtils.adjustForEpPrinter(
                (base + available).toList(),
                printer
            )
            else -> (base + available).toList()
        }
    }

    // プリンタの種類ごとの基本の機能リストを返す
    fun getBaseMenuItems(printer: Printer?): List<FunctionItem> {
        // A null printer gives an empty list, but a non-null printer of an unknown type reaches
        // the throw at the end.
        printer ?: return emptyList()

        if (printer is PrinterDevice) {
            val list = ArrayList<FunctionItem>()
            val context = MyApplication.getAppContext()
            // The store is opened here only to write the enhanced-scan flag further down.
            val prefs = FunctionListStore(context, "CustomizeHomePreferences")

            // The order of the adds below sets the base order, which getSavedMenuItems passes to
            // FunctionOrderComparator when it sorts newly added items.
            if (isZenleVanSupported(printer)) {
                list.add(FunctionItem.PRINTER_SUBSCRIPTION)
            }
            if (isServiceRegistrationNeeded(printer)) {
                list.add(FunctionItem.SERVICE_REGISTRATION)
            }

            list.add(FunctionItem.DOCUMENT_PRINT)
            list.add(FunctionItem.PHOTO_PRINT)

            if (hasScanner(printer)) {
                list.add(FunctionItem.SCAN)
            }

            if (SettingsIntents.hasCamera()) {
                list.add(FunctionItem.SMARTPHONE_COPY)
            }

            if (isCloudSupported(printer)) {
                list.add(FunctionItem.CLOUD)
            }

            // CPC対応かつスキャナー搭載の場合、拡張スキャンを表示したことを保存する
            if (printer is IjCsPrinterExtension
                && printer.cpcSupport == 1
                && hasScanner(printer)
            ) {
                // Note the argument order: value first, then key. The key embeds the MAC address,
                // so the flag is per printer, and getSavedMenuItems reads the same key format.
                prefs.putBoolean(
                    true,
                    String.format("key_is_show_enhanced_scan_%s", printer.getMacAddress())
                )
                list.add(FunctionItem.ENHANCED_SCAN)
            }

            if (printer is IjCsPrinterExtension
                && CLSSGetCopySettings.supportCopy(printer.getModelName())
            ) {
                list.add(FunctionItem.REMOTE_COPY)
            }

            /**
             * クリエイティブパークWebを表示する。
             */
            if (isCreativeParkWebAvailable(printer)) {
                list.add(FunctionItem.CREATIVE_PARK_WEB)
            }

            /**
             * EPP-Eを表示する。
             */
            if (isEppeSupported(printer)) {
                list.add(FunctionItem.EPPE)
            }

            list.add(FunctionItem.FAQ)

            // The result passes through the same IJ adjustment that buildMenuItems applies again
            // to the merged list.
            return FunctionUtils.adjustForIjPrinter(list, printer)

        }

        // This device type gets no photo print, enhanced scan, remote copy, creative park or EPP-E
        // entries in its base list.
        if (printer is PrinterDeviceInfo) {
            val list = ArrayList<FunctionItem>()

            if (isServiceRegistrationNeeded(printer)) {
                list.add(FunctionItem.SERVICE_REGISTRATION)
            }

            list.add(FunctionItem.DOCUMENT_PRINT)

            if (hasScanner(printer)) {
                list.add(FunctionItem.SCAN)
            }

            if (SettingsIntents.hasCamera()) {
                list.add(FunctionItem.SMARTPHONE_COPY)
            }

            if (isCloudSupported(printer)) {
                list.add(FunctionItem.CLOUD)
            }

            list.add(FunctionItem.FAQ)

            return FunctionUtils.adjustForEpPrinter(list, printer)

        }

        // This list is returned without any FunctionUtils adjustment.
        if (printer is PrintServerDeviceInfo) {
            val list = ArrayList<FunctionItem>()

            list.add(FunctionItem.DOCUMENT_PRINT)

            if (hasScanner(printer)) {
                list.add(FunctionItem.SCAN)
            }

            if (SettingsIntents.hasCamera()) {
                list.add(FunctionItem.SMARTPHONE_COPY)
            }

            if (isCloudSupported(printer)) {
                list.add(FunctionItem.CLOUD)
            }

            list.add(FunctionItem.FAQ)

            return list.toList()
        }

        // PHOTO_PRINT comes first for this type. The layout entry is skipped whenever the ARC
        // feature is present.
        if (printer is SelphyPrinter) {
            val list = ArrayList<FunctionItem>()

            list.add(FunctionItem.PHOTO_PRINT)

            if (!ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
                list.add(FunctionItem.SELPHY_PHOTO_LAYOUT)
            }

            list.add(FunctionItem.DOCUMENT_PRINT)

            if (SettingsIntents.hasCamera()) {
                list.add(FunctionItem.SMARTPHONE_COPY)
            }

            return list.toList()
        }

        // Illegal selected printer.
        throw IllegalStateException("Illegal selected printer.")
    }

    // 保存された機能リストを表示条件に合わせて更新し、返す
    fun getSavedMenuItems(printer: Printer, appInfoService: AppInfoService): List<FunctionItem> {
        // The saved list is edited directly through prefs and also through functionsSaver, which
        // is backed by the same prefs.
        val context = MyApplication.getAppContext()
        val prefs = FunctionListStore(context, "CustomizeHomePreferences")
        val functionsSaver = PreferencesFunctionsSaver(prefs)

        /**
         * クリエイティブパークWebの表示条件を満たさない場合、
         * 保存されている機能リストからクリエイティブパークWebの項目を削除する。
         */
        if (!isCreativeParkWebAvailable(printer)) {
            // With no stored list nothing is written, so the removal only touches printers that
            // already have a saved list.
            val macAddress = printer.getMacAddress()
            val functionItem = FunctionItem.CREATIVE_PARK_WEB
            val currentItems = prefs.getFunctionList(macAddress)
            if (currentItems != null) {
                val updatedItems = currentItems.filter { it != functionItem }
                prefs.saveFunctionList(macAddress, updatedItems)
            }
        }

        // The list is read again after the removal above, so it no longer holds CREATIVE_PARK_WEB
        // when that item is unavailable.
        val store = functionsSaver.preferences
        val list: List<FunctionItem>? = store.getFunctionList(printer.getMacAddress())
        // A null list skips reconciliation and goes straight to the fallback at the end.
        if (list != null) {
            // This is the same per-MAC key that getBaseMenuItems and getAvailableMenuItems write.
            val isShowEnhancedScanKey =
                String.format("key_is_show_enhanced_scan_%s", printer.getMacAddress())

            // 拡張スキャンを表示したことが保存されていない場合、追加する項目として抽出する
            val addedItems =
                if (store.preferences.getBoolean(isShowEnhancedScanKey, false)) {
                    listOf()
                } else {
                    // The getBaseMenuItems call inside this filter also writes the flag for CPC
                    // printers with a scanner. So the first pass yields [ENHANCED_SCAN] and sets
                    // the flag, and later passes see true and add nothing.
                    FunctionItem.ALL
                        // 保存対象の機能のみを取り出す
                        .filter { it.isSavable }
                        // 追加したいアイテムを抽出
                        .filter { it == FunctionItem.ENHANCED_SCAN }
                        .filter { getBaseMenuItems(printer).contains(it) }
                }

            /**
             * 保存された最終アプリのバージョンコードを取得する。
             */
            val lastSavedVersionCode =
                store.preferences.getInt(
                    String.format(
                        "key_last_saved_version_code_%s",
                        printer.macAddress
                    ),
                    330000
                )
            // Both lists are built after the flag check above, so building them cannot change this
            // pass's addedItems.
            val baseMenuItems = getBaseMenuItems(printer)
            val menuItems = buildMenuItems(printer, appInfoService)

            // When the stored version code is at least the running one, the saved order is kept as
            // it is. Only addedItems is appended, and the list is not filtered against menuItems.
            if (lastSavedVersionCode >= ServerUrls.getVersionCode()) {

                // 保存されていた機能に追加する機能を連結して保存する
                functionsSaver.saveFunctions(printer.getMacAddress(), list + addedItems)

            } else {

                /**
                 * 最終保存バージョンより後に追加された項目を調べる。
                 */
                val additionedItemListOfAndAfterVersion =
                    FunctionItem.ALL.filter { it.versionCode > lastSavedVersionCode }

                /**
                 * 追加された項目のうち、保存対象外で基本の機能リストに含まれる項目を抽出する。
                 */
                val additionedMobileItems = additionedItemListOfAndAfterVersion.filter {
                    // Only non-savable items are taken here, so they cannot overlap with
                    // addedItems, which holds only savable ENHANCED_SCAN.
                    !it.isSavable
                }.filter {
                    baseMenuItems.contains(it)
                }

                // 表示可能な保存済みの機能の後ろに、追加された項目を表示順に並び替えて連結する
                val functionItems = list.filter { menuItems.contains(it) }
                val orderFuncList = functionItems +
                        (additionedMobileItems + addedItems).sortedWith(FunctionOrderComparator(baseMenuItems))

                // 次回以降に備えて、保存データを更新しておく
                functionsSaver.saveFunctions(printer.getMacAddress(), orderFuncList)
            }
        }

        // 保存済みの機能リストを、機能の表示条件に合わせて調整する。
        // その機能リストが無い場合は、まだ保存されていないプリンタと考えられるので、新規で機能リストを作成し、返す
        val savedFunctionList = store.getFunctionList(printer.getMacAddress())
        // The list is read back after any save above. The fallback base list is returned without
        // being saved.
        val adjustedFunctionList: List<FunctionItem>? =
            savedFunctionList?.let { functionList ->
                when (printer) {
                    is PrinterDevice -> FunctionUtils.adjustForIjPrinter(functionList, printer)
                    is PrinterDeviceInfo -> FunctionUtils.adjustForEpPrinter(functionList, printer)
                    else -> functionList
                }
            }
        return adjustedFunctionList ?: getBaseMenuItems(printer)
    }

    // プリンタが表示できる機能のListを返す
    fun getAvailableMenuItems(printer: Printer?, appInfoApplicationService: AppInfoService): List<FunctionItem> {
        // This list is broader than the base list, and the merge in buildMenuItems collapses any
        // repeats.
        val list = ArrayList<FunctionItem>()

        printer ?: return list.toList()

        val context = MyApplication.getAppContext()
        val prefs = FunctionListStore(context, "CustomizeHomePreferences")

        if (printer is SelphyPrinter) {
            list.add(FunctionItem.PHOTO_PRINT)
            // When the ARC feature is present, this type gets only photo and document print here.
            if (!ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())
                && printer is SelphyPrinter
            ) {
                list.add(FunctionItem.SELPHY_PHOTO_LAYOUT)
            }
            list.add(FunctionItem.DOCUMENT_PRINT)
        } else {

            /**
             * よくあるご質問（FAQ）をメニューに出す。
             */
            list.add(FunctionItem.FAQ)

            /**
             * 操作マニュアルをメニューに出す。
             */
            if (printer is PrinterDevice) {
                with(printer) {
                    // HOW_TO_MANUAL needs both web-manual support and a non-null, non-empty PDR
                    // ID.
                    if (getWebManualSupport()) {
                        /**
                         * プリンタ定義ID（PDR_ID）が取得できる場合のみ表示する。
                         */
                        val pdrId = getPdrID()

                        if (pdrId != null && "" != pdrId) {
                            list.add(FunctionItem.HOW_TO_MANUAL)
                        }
                    }
                }
            }

            // EP取扱説明書
            if (printer is PrinterDeviceInfo || printer is PrintServerDeviceInfo) {
                list.add(FunctionItem.EP_APP_MANUAL)
            }
            list.add(FunctionItem.DOCUMENT_PRINT)
            list.add(FunctionItem.PHOTO_PRINT)
        }

        if (hasScanner(printer)) {
            list.add(FunctionItem.SCAN)
        }

        if (SettingsIntents.hasCamera()) {
            list.add(FunctionItem.SMARTPHONE_COPY)
        }

        if (isCloudSupported(printer)) {
            list.add(FunctionItem.CLOUD)
        }

        // CPC対応かつスキャナー搭載の場合、拡張スキャンを表示したことを保存する
        if (printer is IjCsPrinterExtension
            && printer.cpcSupport == 1
            && hasScanner(printer)
        ) {
            // This flag write matches the one in getBaseMenuItems, so calling either method marks
            // enhanced scan as shown for this MAC.
            prefs.putBoolean(
                true,
                String.format("key_is_show_enhanced_scan_%s", printer.getMacAddress())
            )
            list.add(FunctionItem.ENHANCED_SCAN)
        }

        if (printer is IjCsPrinterExtension
            && CLSSGetCopySettings.supportCopy(printer.getModelName())
        ) {
            list.add(FunctionItem.REMOTE_COPY)
        }

        /**
         * クリエイティブパークWebを表示する。
         */
        if (isCreativeParkWebAvailable(printer)) {
            list.add(FunctionItem.CREATIVE_PARK_WEB)
        }

        /**
         * EPP-Eを表示する。
         */
        if (isEppeSupported(printer)) {
            list.add(FunctionItem.EPPE)
        }

        /**
         * プリンタサブスクリプションに対応している場合に表示する。
         */
        if (isZenleVanSupported(printer)) {
            list.add(FunctionItem.PRINTER_SUBSCRIPTION)
        }

        /**
         * 会員・IDサービスメニューを表示する。
         */
        if (printer !is PrinterDeviceInfo && isMembershipServiceAvailable(printer)) {
            list.add(FunctionItem.MEMBERSHIP_SERVICE)
        }

        if (!ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
            // ハガキクリエータの選択肢を追加
            if (printer is PrinterDevice) {
                // Any exception from getPdrID is turned into null, which skips HAGAKI_CREATOR
                // without failing the whole list.
                val pdrId = try {
                    printer.getPdrID()
                } catch (e: Exception) {
                    // 取得できない場合は追加しない
                    null
                }
                // HAGAKI_CREATOR needs PDR ID "1" and the value 16 among the available print size
                // settings. A null settings list skips it.
                if ("1" == pdrId) {
                    val sizeSettings = printer.getAvailablePrintSizeSettings()
                    if (sizeSettings != null && sizeSettings.contains(16)) {
                        list.add(FunctionItem.HAGAKI_CREATOR)
                    }
                }
            }
        }

        /**
         * ディスクレーベル印刷機能を表示する。
         * 接続制限が無い、または簡単登録の場合のみ表示する。
         */
        if (!ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
            if (printer is IjCsPrinterExtension && printer.getSupportDiscLabelPrint()) {
                // Disc label printing is offered when the connection is not limited, or when the
                // printer was set up by easy registration even though it is limited.
                if (!isConnectionLimited(printer) || printer.isEasyRegistration()) {
                    list.add(FunctionItem.DISC_LABEL_PRINT)
                }
            }
        }

        // For this type FAQ is added here, near the end. Other types get it at the start of the
        // else branch.
        if (printer is SelphyPrinter) {
            list.add(FunctionItem.FAQ)
        }

        // 複合機の場合の機能を追加する
        if (printer is PrinterDeviceInfo
            || printer is PrintServerDeviceInfo
        ) {
            // These five entries are added unconditionally for both multifunction device types.
            // Membership is then added only if the check passes.
            list.add(FunctionItem.PROVIDE_ADDRESS)
            list.add(FunctionItem.REMOTE_OPERATION)
            list.add(FunctionItem.SCAN_AND_SEND_BY_EMAIL)
            list.add(FunctionItem.FAX)
            list.add(FunctionItem.COPY_JOB)
            if (isMembershipServiceAvailable(printer)) {
                list.add(FunctionItem.MEMBERSHIP_SERVICE)
            }
        }

        return list.toList()
    }

    // プリンタの対応レベルを返す
    fun getIkkyuLevel(printer: Printer): Int {
        // Results are 0, 1 or 2. Example: PDR "4" with agreement type 3 gives 2. PDR "4" with
        // agreement type 1 and Ikkyu support gives 2. PDR "1" without Ikkyu support gives 0.
        var valRet = 0
        when (printer) {
            is PrinterDevice -> {
                val bPdrType = printer.getPdrID()
                var bPli = false
                if ((printer.getPliAgreementType() == 2)
                    || (printer.getPliAgreementType() == 3)
                ) {
                    bPli = true
                }
                val bIkkyu = printer.isSupportIkkyu()
                when (bPdrType) {
                    "1" -> {
                        if (bIkkyu) {
                            valRet = 1
                        }
                    }
                    "3" -> {
                        if (bPli) {
                            valRet = 2
                        }
                    }
                    "4" -> {
                        if (bPli) {
                            valRet = 2
                        } else if (bIkkyu) {
                            valRet = 2
                        }
                    }
                    "B" -> {
                        if (bPli) {
                            valRet = 2
                        }
                    }
                    else -> {
                        valRet = 0
                    }
                }
            }
            is PrinterDeviceInfo -> {
                // checkDeviceType is called but its result is unused. This type always yields 0,
                // as do all types that are not matched.
                printer.checkDeviceType()
                valRet = 0
            }
        }
        return valRet
    }

    // プリンタがスキャナーを備えているかの判定を返す
    fun hasScanner(printer: Printer?): Boolean {
        if (printer == null) {
            return false
        }
        // IjCsPrinterExtension is tested before IjPrinter, so here only scanner type 0 means no
        // scanner, while the IjPrinter branch below also treats -1 as none.
        if (printer is IjCsPrinterExtension) {
            return printer.getScannerType() != 0
        }
        if (printer is PrinterDeviceInfo) {
            // 複合機の場合
            val device = if (printer is PrinterDeviceInfo) {
                printer.device
            } else {
                (printer as PrintServerDeviceInfo).device
            }
            // The result is true only when functionType equals "0". A null device throws here
            // because of the !! operator.
            return "0" == device!!.functionType
        } else if (printer is PrintServerDeviceInfo) {
            return true
        } else if (printer is IjPrinter) {
            with(printer) {
                return this.getScannerType() != 0
                        && this.getScannerType() != -1
            }
        }
        return false
    }

    // プリンタがクラウドをサポートしているかの判定を返す
    fun isCloudSupported(printer: Printer): Boolean {
        // For PrinterDevice the result is the negation of SupportedModelChecker.isSupportedModel.
        // Device types other than these two are never cloud-capable.
        return when (printer) {
            is PrinterDevice -> !SupportedModelChecker.isSupportedModel(printer)
            is PrinterDeviceInfo -> printer.device.isSSEServiceSupported
            else -> false
        }
    }

    // プリンタがインクサブスクリプションの対象かの判定を返す
    fun isInkSubscriptionEligible(printer: Printer): Boolean {
        var bRet = false

        // Eligibility requires no subscription support and either a PrintDevice or a large-format
        // model. A printer that is not a PrinterDevice still returns false below.
        if (!isZenleVanSupported(printer)
            && (printer is PrintDevice
                    || CLSSUtility.CLSSIsSupportedEidLargeFormatPrinter(printer.getModelName()))
        ) {
            val printerDevice = printer as? PrinterDevice ?: return false
            val modelNameList = printerDevice.getModelName()
            val pdrId = printerDevice.getPdrID()
            val hasCountryCode = ServerUrls.countryCodes.containsKey(pdrId)

            // Eligible only when ARS is off, the ink subscription is not active, the model name is
            // non-null and the PDR ID is a key in ServerUrls.countryCodes.
            bRet = !(ArsStatusHolder.getStatus(printerDevice) == ArsStatusHolder.ARS_STATUS_ON
                    || InkSubscriptionStatusHolder.getStatus(printerDevice) == InkSubscriptionStatusHolder.INK_SUBSCRIPTION_STATUS_ACTIVATE
                    || modelNameList == null || !hasCountryCode)
        }
        return bRet
    }

    // プリンタがサービス登録しているかの判定を返す
    fun isServiceRegistrationNeeded(printer: Printer?): Boolean{
        printer ?: return false
        // Printers with subscription support never need registration. Otherwise any non-zero level
        // from getIkkyuLevel means registration is needed.
        return if (!isZenleVanSupported(printer)) (getIkkyuLevel(printer) != 0) else false
    }

    fun isMembershipServiceAvailable(printer: Printer): Boolean {
        val isPrinterDeviceInfo = printer is PrinterDeviceInfo
        if (isPrinterDeviceInfo) {
            return getIkkyuLevel(printer) != 0
        } else {
            // Outside PrinterDeviceInfo, only IjCsPrinterExtension printers without subscription
            // support that have a non-empty PDR ID qualify. All others fall through to false.
            val printerDevice = printer as? IjCsPrinterExtension
            printerDevice?.let {
                if (!isZenleVanSupported(printer)) {
                    val pdrId = it.getPdrID()
                    return !(pdrId == null || "" == pdrId)
                }
            }
        }
        return false
    }

    // プリンタがサブスクリプションをサポートしているかの判定を返す
    fun isZenleVanSupported(printer: Printer): Boolean {
        // Only PrinterDevice instances can report subscription support. Every other type returns
        // false.
        val printerDevice = printer as? PrinterDevice
        printerDevice?.let {
            return it.getZenleVanStatusSupport()
        }
        return false
    }

    // プリンタがEPP-Eに対応しているかの判定を返す
    fun isEppeSupported(printer: Printer): Boolean {
        // The ARC check comes first, so ARC devices never show EPP-E, whatever the printer.
        if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
            return false
        }
        if (printer !is PrinterDevice) {
            return false
        }

        // A CLSS_Exception from the model lookup counts as unsupported instead of propagating.
        if (!printer.let {
                try {
                    CLSSUtility.isSupportEppE(it.getModelName())
                } catch (e: CLSS_Exception) {
                    false
                }
            }) {
            return false
        }
        // A limited connection still qualifies if the printer is an IjCsPrinterExtension set up by
        // easy registration.
        return !isConnectionLimited(printer)
                || printer.let { it is IjCsPrinterExtension && it.isEasyRegistration }
    }

    // プリンタに制限があるかの判定を返す
    fun isConnectionLimited(printer: PrinterDevice): Boolean {
        // && binds tighter than ||, so a connection type other than 0 or 1, or an AP-mode setting
        // of 2, is enough to count as limited. Otherwise the handover Wi-Fi change flag decides.
        if (printer.getConnectionType() != 0 && printer.getConnectionType() != 1
            || printer.getSettingByApMode() == 2) {
            return true
        }
        return printer.isWifiApChangedOnHandover()
    }

    // プリンタがSky3を利用できるかの判定を返す
    fun isSky3Available(printer: Printer): Boolean {
        if (printer !is IjCsPrinterExtension) {
            return false
        }
        // Any exception while reading the Sky3 flag gives false.
        val enabledSky3 = try {
            printer.isEnabledSky3
        } catch (e: Exception) {
            return false
        }
        if (!enabledSky3) {
            return false
        }
        // Enabled printers still return false when their PDR ID is "7".
        return "7" != printer.getPdrID()
    }

    // プリンタがクリエイティブパークWebに対応しているかの判定を返す
    fun isCreativeParkWebAvailable(printer: Printer): Boolean {

        /**
         * ARC対応。
         */
        if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
            return false
        }

        // For types other than the two multifunction types, the result is true only for
        // PrinterDevice. Those two types instead use the stored support_status flag, which
        // defaults to false.
        if (printer !is PrinterDeviceInfo && printer !is PrintServerDeviceInfo) {
            return printer is PrinterDevice
        }

        val context = MyApplication.getAppContext()
        val tokenManagerPrefs = context.getSharedPreferences("CANON_ID_TOKEN_MANAGER", 0)
        val defaultDispatcher = Dispatchers.Default
        val ioDispatcher = Dispatchers.IO
        val cpcAuthUtils = CpcAuthUtils()

        val cpcPrinterPrefs =
            MyApplication.getAppContext().getSharedPreferences(
                "cpc_printer_preferences",
                0
            )
        val renneRiaPrinterPrefs =
            MyApplication.getAppContext().getSharedPreferences(
                "canon_id_preferences",
                0
            )
        val renneRiaSupprotPrinterPrefs =
            MyApplication.getAppContext().getSharedPreferences(
                "canon_id_support_status_preference",
                0
            )

        /**
         * 保存された対応状況に従って表示する
         */
        return renneRiaSupprotPrinterPrefs.getBoolean("support_status", false)

    }

}
