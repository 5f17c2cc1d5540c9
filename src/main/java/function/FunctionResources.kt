/*
 * Maps each FunctionItem, together with a printer, to the Android drawable and string resource ids
 * used to show that function. Every lookup switches on the item's ordinal, so reordering or
 * inserting FunctionItem constants shifts which resource each item gets, and an ordinal above 23
 * throws NoWhenBranchMatchedException. Some titles, descriptions and model names depend on the
 * printer. They go through getIkkyuResId, getPdrVariantResId and getSubscriptionStatusResId, or
 * branch on the printer type and pdrID directly, and these paths throw for printer types they do
 * not handle.
 */
package function

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.printer.discovery2.PrinterDeviceInfo
import app.printer.ui.HomeMenuBuilder
import printer.Printer
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension

// Resource ids are chosen by the position of the function in FunctionItem.
object FunctionResources {
    /**
     * Returns the main icon. Ordinals 15 and 21 reuse the icons of 6 and 19, so replacing
     * ic_icon_6 or ic_icon_19 changes two items at once.
     */
    @DrawableRes
    fun getIconResId(function: FunctionItem, printer: Printer): Int {
        return when (function.ordinal) {
            0 -> R.drawable.ic_icon_0
            1 -> R.drawable.ic_icon_1
            2 -> R.drawable.ic_icon_2
            3 -> R.drawable.ic_icon_3
            4 -> R.drawable.ic_icon_4
            5 -> R.drawable.ic_icon_5
            6 -> R.drawable.ic_icon_6
            7 -> R.drawable.ic_icon_7
            8 -> R.drawable.ic_icon_8
            9 -> R.drawable.ic_icon_9
            10 -> R.drawable.ic_icon_10
            11 -> R.drawable.ic_icon_11
            12 -> R.drawable.ic_icon_12
            13 -> R.drawable.ic_icon_13
            14 -> R.drawable.ic_icon_14
            15 -> R.drawable.ic_icon_6
            16 -> R.drawable.ic_icon_16
            17 -> R.drawable.ic_icon_17
            18 -> R.drawable.ic_icon_18
            19 -> R.drawable.ic_icon_19
            20 -> R.drawable.ic_icon_20
            21 -> R.drawable.ic_icon_19
            22 -> R.drawable.ic_icon_22
            23 -> R.drawable.ic_icon_23
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Returns the alternate icon. Not every entry is an alternate drawable: ordinals 3 and 22 both
     * return ic_icon_22, and ordinal 5 returns ic_icon_5, the same as its main icon. Ordinals 15
     * and 21 share the alternates of 6 and 19.
     */
    @DrawableRes
    fun getAltIconResId(function: FunctionItem, printer: Printer): Int {
        return when (function.ordinal) {
            0 -> R.drawable.ic_alt_icon_0
            1 -> R.drawable.ic_alt_icon_1
            2 -> R.drawable.ic_alt_icon_2
            3 -> R.drawable.ic_icon_22
            4 -> R.drawable.ic_alt_icon_4
            5 -> R.drawable.ic_icon_5
            6 -> R.drawable.ic_alt_icon_6
            7 -> R.drawable.ic_alt_icon_7
            8 -> R.drawable.ic_alt_icon_8
            9 -> R.drawable.ic_alt_icon_9
            10 -> R.drawable.ic_alt_icon_10
            11 -> R.drawable.ic_alt_icon_11
            12 -> R.drawable.ic_alt_icon_12
            13 -> R.drawable.ic_alt_icon_13
            14 -> R.drawable.ic_alt_icon_14
            15 -> R.drawable.ic_alt_icon_6
            16 -> R.drawable.ic_alt_icon_16
            17 -> R.drawable.ic_alt_icon_17
            18 -> R.drawable.ic_alt_icon_18
            19 -> R.drawable.ic_alt_icon_19
            20 -> R.drawable.ic_alt_icon_20
            21 -> R.drawable.ic_alt_icon_19
            22 -> R.drawable.ic_icon_22
            23 -> R.drawable.ic_alt_icon_23
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Returns the title string. Only ordinals 0, 19 and 21 depend on the printer and can throw for
     * an unsupported printer type; every other ordinal maps to a fixed id.
     */
    @StringRes
    fun getTitleResId(functionItem: FunctionItem, printer: Printer): Int {
        return when (functionItem.ordinal) {
            // Ordinal 0 needs a PrinterDevice or PrinterDeviceInfo whose Ikkyu level is 1 or 2,
            // otherwise getIkkyuResId throws.
            0 -> getIkkyuResId(printer)
            1 -> R.string.function_title_1
            2 -> R.string.function_title_2
            3 -> R.string.function_title_3
            4 -> R.string.function_title_4
            5 -> R.string.events_handling_coroutine_abp_executing_function_cloud
            6 -> R.string.function_title_6
            7 -> R.string.function_title_7
            8 -> R.string.function_title_8
            9 -> R.string.function_title_9
            10 -> R.string.function_title_10
            11 -> R.string.provide_address_fragment_title_11
            12 -> R.string.function_title_12
            13 -> R.string.function_title_13
            14 -> R.string.function_title_14
            15 -> R.string.function_title_15
            16 -> R.string.function_title_16
            17 -> R.string.function_title_17
            18 -> R.string.function_title_18
            19 -> getPdrVariantResId(printer)
            20 -> R.string.more_select_fragment_title_20
            // Only a PrinterDevice is accepted. A stage of exactly 3 selects
            // function_resources_text, and any other value, for example 0 or 4, selects
            // function_resources_text_665.
            21 -> {
                if (printer is PrinterDevice) {
                    if (printer.zenleVanStatusCheckStage == 3) {
                        R.string.function_resources_text
                    } else {
                        R.string.function_resources_text_665
                    }
                } else {
                    throw IllegalArgumentException("Printer must be IjPrinter.")
                }
            }
            22 -> R.string.function_title_22
            23 -> R.string.function_title_23
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Returns the description string. Only ordinals 1, 2, 4, 7 and 21 have ids that differ from
     * their titles. Every other ordinal, including the printer-dependent 0 and 19, returns exactly
     * what getTitleResId returns, so editing one of those strings changes both texts.
     */
    @StringRes
    fun getDescriptionResId(functionItem: FunctionItem, printer: Printer): Int {
        return when (functionItem.ordinal) {
            0 -> getIkkyuResId(printer)
            1 -> R.string.ij_printing_activity_description_1
            2 -> R.string.ij_printing_activity_description_2
            3 -> R.string.function_title_3
            4 -> R.string.function_description_4
            5 -> R.string.events_handling_coroutine_abp_executing_function_cloud
            6 -> R.string.function_title_6
            7 -> R.string.function_description_7
            8 -> R.string.function_title_8
            9 -> R.string.function_title_9
            10 -> R.string.function_title_10
            11 -> R.string.provide_address_fragment_title_11
            12 -> R.string.function_title_12
            13 -> R.string.function_title_13
            14 -> R.string.function_title_14
            15 -> R.string.function_title_15
            16 -> R.string.function_title_16
            17 -> R.string.function_title_17
            18 -> R.string.function_title_18
            19 -> getPdrVariantResId(printer)
            20 -> R.string.more_select_fragment_title_20
            // This checks the same stage value as the ordinal 21 title but yields a separate pair
            // of strings.
            21 -> getSubscriptionStatusResId(printer)
            22 -> R.string.function_title_22
            23 -> R.string.function_title_23
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Returns the model name string. Ordinals 0 and 19 choose by the printer's pdrID; all others
     * are fixed. Ordinal 21 reuses function_resources_4, the same id that ordinal 19 returns for
     * pdrID "4".
     */
    @StringRes
    fun getModelNameResId(functionItem: FunctionItem, printer: Printer): Int {
        return when (functionItem.ordinal) {
            // The IjCsPrinterExtension and PrinterDeviceInfo branches map pdrID identically. An
            // unlisted pdrID falls back to the "1" string, so "Z" gives function_resources_1_6c7.
            // Any other printer type throws IllegalArgumentException.
            0 -> {
                when (printer) {
                    is IjCsPrinterExtension -> {
                        when (printer.pdrID) {
                            "1" -> R.string.function_resources_1_6c7
                            "4" -> R.string.function_resources_4_6c6
                            "3" -> R.string.function_resources_3_6c8
                            "B" -> R.string.function_resources_b_6c5
                            else -> R.string.function_resources_1_6c7
                        }
                    }

                    is PrinterDeviceInfo -> {
                        when (printer.pdrID) {
                            "1" -> R.string.function_resources_1_6c7
                            "4" -> R.string.function_resources_4_6c6
                            "3" -> R.string.function_resources_3_6c8
                            "B" -> R.string.function_resources_b_6c5
                            else -> R.string.function_resources_1_6c7
                        }
                    }

                    else -> throw IllegalArgumentException("Printer must be IjCsPrinterExtension or EPPrinter.")
                }
            }

            1 -> R.string.function_model_name_1
            2 -> R.string.function_model_name_2
            3 -> R.string.function_model_name_3
            4 -> R.string.function_model_name_4
            5 -> R.string.function_model_name_5
            6 -> R.string.function_model_name_6
            7 -> R.string.function_model_name_7
            8 -> R.string.function_model_name_8
            9 -> R.string.function_model_name_9
            10 -> R.string.function_model_name_10
            11 -> R.string.function_model_name_11
            12 -> R.string.function_model_name_12
            13 -> R.string.function_model_name_13
            14 -> R.string.function_model_name_14
            15 -> R.string.function_model_name_15
            16 -> R.string.function_model_name_16
            17 -> R.string.function_model_name_17
            18 -> R.string.function_model_name_18
            // This uses the same pdrID mapping as ordinal 0, but onto the
            // function_resources_1/4/3/b family; for example, pdrID "3" returns
            // function_resources_3.
            19 -> {
                when (printer) {
                    is IjCsPrinterExtension -> {
                        when (printer.pdrID) {
                            "1" -> R.string.function_resources_1
                            "4" -> R.string.function_resources_4
                            "3" -> R.string.function_resources_3
                            "B" -> R.string.function_resources_b
                            else -> R.string.function_resources_1
                        }
                    }

                    is PrinterDeviceInfo -> {
                        when (printer.pdrID) {
                            "1" -> R.string.function_resources_1
                            "4" -> R.string.function_resources_4
                            "3" -> R.string.function_resources_3
                            "B" -> R.string.function_resources_b
                            else -> R.string.function_resources_1
                        }
                    }

                    else -> throw IllegalArgumentException("Printer must be IjCsPrinterExtension or EPPrinter.")
                }
            }

            20 -> R.string.function_model_name_20
            21 -> R.string.function_resources_4
            22 -> R.string.function_model_name_22
            23 -> R.string.function_model_name_23
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Shared by the title and description of ordinal 19. It maps pdrID "1", "4", "3" or "B" to its
     * own string and falls back to the "1" string for any other id. Printer types other than
     * IjCsPrinterExtension and PrinterDeviceInfo throw IllegalArgumentException.
     */
    @StringRes
    fun getPdrVariantResId(printer: Printer): Int =
        when (printer) {
            is IjCsPrinterExtension -> {
                when (printer.pdrID) {
                    "1" -> R.string.function_resources_1_320
                    "4" -> R.string.function_resources_4_31f
                    "3" -> R.string.function_resources_3_321
                    "B" -> R.string.function_resources_b_31e
                    else -> R.string.function_resources_1_320
                }
            }

            is PrinterDeviceInfo -> {
                when (printer.pdrID) {
                    "1" -> R.string.function_resources_1_320
                    "4" -> R.string.function_resources_4_31f
                    "3" -> R.string.function_resources_3_321
                    "B" -> R.string.function_resources_b_31e
                    else -> R.string.function_resources_1_320
                }
            }

            else -> throw IllegalArgumentException("Printer must be IjCsPrinterExtension or EPPrinter.")
        }

    /**
     * Description text for ordinal 21. Unlike the pdrID helpers, it requires a PrinterDevice.
     * Stage 3 gives function_resources_text_666; any other stage gives
     * function_resources_text_6df.
     */
    @StringRes
    fun getSubscriptionStatusResId(printer: Printer): Int =
        if (printer is PrinterDevice) {
            if (printer.zenleVanStatusCheckStage == 3) {
                R.string.function_resources_text_666
            } else {
                R.string.function_resources_text_6df
            }
        } else {
            throw IllegalArgumentException("Printer must be IjPrinter.")
        }

    /**
     * Shared by the title and description of ordinal 0.
     */
    @StringRes
    fun getIkkyuResId(printer: Printer): Int {
        // pdrID is read before the level lookup, so an unsupported printer type throws
        // IllegalArgumentException before HomeMenuBuilder.getIkkyuLevel is called.
        val pdrID = when (printer) {
            is PrinterDevice -> printer.pdrID
            is PrinterDeviceInfo -> printer.pdrID
            else -> throw IllegalArgumentException("Printer must be IjPrinter or EPPrinter.")
        }
        // Level 1 returns admin_procedure_dialog_fragment_1 whatever the pdrID. Level 2 chooses by
        // pdrID: "B" gives admin_procedure_dialog_fragment_b, and an unlisted id falls back to the
        // "1" string. Any other level throws IllegalStateException through error().
        return when (HomeMenuBuilder.getIkkyuLevel(printer)) {
            1 -> R.string.admin_procedure_dialog_fragment_1
            2 -> {
                when (pdrID) {
                    "1" -> R.string.admin_procedure_dialog_fragment_1
                    "4" -> R.string.admin_procedure_dialog_fragment_4
                    "3" -> R.string.admin_procedure_dialog_fragment_3
                    "B" -> R.string.admin_procedure_dialog_fragment_b
                    else -> R.string.admin_procedure_dialog_fragment_1
                }
            }

            else -> error("Printer must support Ikkyu.")
        }
    }
}
