/*
 * Adjusts a printer's function list so that at most one of SERVICE_REGISTRATION and
 * MEMBERSHIP_SERVICE appears, choosing by the printer's ARS status and, for IJ printers, its ink
 * subscription status. The IJ and EP variants follow the same steps. They return the input
 * unchanged when neither item is present or the printer is incompatible, drop one item when both
 * are present, and otherwise replace the single item at its position. toNames and fromNames
 * convert between items and their key strings.
 */
package function

import app.printer.discovery2.PrinterDeviceInfo
import app.salescontract.model.ARS_STATUS
import app.salescontract.model.INK_SUBSCRIPTION_STATUS
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import util.CollectionUtils

object FunctionUtils {

    /**
     * IJプリンタ向けの機能リストを調整する。
     */
    fun adjustForIjPrinter(
        functionItems: List<FunctionItem>,
        ijPrinter: PrinterDevice,
    ): List<FunctionItem> {
        // サービス登録・メンバーシップ系の機能を持っていなければ調整を行う必要なし
        if (!functionItems.contains(FunctionItem.SERVICE_REGISTRATION) && !functionItems.contains(
                FunctionItem.MEMBERSHIP_SERVICE)
        ) return functionItems
        // ARS登録が不要の場合は調整を行う必要なし
        val arsStatus = ARS_STATUS.fromPrinter(ijPrinter)
        // An IJ printer is left unadjusted only when both ARS and ink subscription are
        // incompatible; if either one is compatible, the adjustment goes ahead.
        val inkStatus = INK_SUBSCRIPTION_STATUS.fromPrinter(ijPrinter)
        if (arsStatus == ARS_STATUS.ARS_STATUS_INCOMPATIBLE && inkStatus == INK_SUBSCRIPTION_STATUS.INK_SUBSCRIPTION_STATUS_INCOMPATIBLE)
            return functionItems
        val srIndex = functionItems.indexOf(FunctionItem.SERVICE_REGISTRATION)
        val msIndex = functionItems.indexOf(FunctionItem.MEMBERSHIP_SERVICE)

        val updatedFunctionList = CollectionUtils.toArrayList(functionItems)
        // update service registration/membership item
        if (srIndex != -1 && msIndex != -1) {
            // remove service registration or membership item
            if (arsStatus == ARS_STATUS.ARS_STATUS_ON || inkStatus == INK_SUBSCRIPTION_STATUS.INK_SUBSCRIPTION_STATUS_ACTIVATE)
                updatedFunctionList.remove(FunctionItem.SERVICE_REGISTRATION)
            else updatedFunctionList.remove(FunctionItem.MEMBERSHIP_SERVICE)

            return CollectionUtils.toList(updatedFunctionList)
        }

        // Exactly one of the two items is present here, so the index that is not -1 is overwritten
        // and its position is kept. For example, [A, SERVICE_REGISTRATION, B] with ARS on becomes
        // [A, MEMBERSHIP_SERVICE, B].
        val menuName =
            if (arsStatus == ARS_STATUS.ARS_STATUS_ON || inkStatus == INK_SUBSCRIPTION_STATUS.INK_SUBSCRIPTION_STATUS_ACTIVATE) FunctionItem.MEMBERSHIP_SERVICE else FunctionItem.SERVICE_REGISTRATION
        updatedFunctionList[srIndex.takeIf { it != -1 } ?: msIndex] = menuName

        return CollectionUtils.toList(updatedFunctionList)
    }

    /**
     * EP向けの機能リストを調整する。
     */
    fun adjustForEpPrinter(
        functionItems: List<FunctionItem>,
        epPrinter: PrinterDeviceInfo,
    ): List<FunctionItem> {
        // サービス登録・メンバーシップ系の機能を持っていなければ調整を行う必要なし
        if (!functionItems.contains(FunctionItem.SERVICE_REGISTRATION) && !functionItems.contains(
                FunctionItem.MEMBERSHIP_SERVICE)
        ) return functionItems
        // ARS登録が不要の場合は調整を行う必要なし
        val arsStatus = ARS_STATUS.fromPrinter(epPrinter)
        // EP printers check only ARS; there is no ink subscription step.
        if (arsStatus == ARS_STATUS.ARS_STATUS_INCOMPATIBLE)
            return functionItems
        val srIndex = functionItems.indexOf(FunctionItem.SERVICE_REGISTRATION)
        val msIndex = functionItems.indexOf(FunctionItem.MEMBERSHIP_SERVICE)

        val updatedFunctionList = CollectionUtils.toArrayList(functionItems)
        // update service registration/membership item
        if (srIndex != -1 && msIndex != -1) {
            // remove service registration or membership item
            if (arsStatus == ARS_STATUS.ARS_STATUS_ON)
                updatedFunctionList.remove(FunctionItem.SERVICE_REGISTRATION)    // ARS登録不要
            else
                updatedFunctionList.remove(FunctionItem.MEMBERSHIP_SERVICE)  // ARS登録必要

            return CollectionUtils.toList(updatedFunctionList)
        }

        val menuName =
            if (arsStatus == ARS_STATUS.ARS_STATUS_ON) FunctionItem.MEMBERSHIP_SERVICE else FunctionItem.SERVICE_REGISTRATION
        updatedFunctionList[srIndex.takeIf { it != -1 } ?: msIndex] = menuName

        return CollectionUtils.toList(updatedFunctionList)
    }

    fun toNames(functions: List<FunctionItem>): ArrayList<String> {
        return arrayListOf<String>().apply {
            functions.forEach {
                add(it.key)
            }
        }
    }

    /**
     * Looks up each key with FunctionItem.fromKey and appends each item it finds, in input order.
     */
    fun fromNames(functions: ArrayList<String>): ArrayList<FunctionItem> {
        return arrayListOf<FunctionItem>().apply {
            functions.forEach {
                FunctionItem.fromKey(it)?.apply {
                    add(this)
                } ?: IllegalStateException("Undefined FunctionItem key.")
            }
        }
    }
}
