package function

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.printer.discovery2.PrinterDeviceInfo
import app.printer.ui.HomeMenuBuilder
import printer.Printer
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension

// Resource ids are chosen by the position of the function in FunctionItem.
object FunctionResources {
    @DrawableRes
    fun getIconResId(function: FunctionItem, printer: Printer): Int {
        // Branches are keyed by ordinal, so reordering or inserting FunctionItem constants shifts
        // every icon. Ordinals above 23 throw.
        return when (function.ordinal) {
            0 -> 2131231596
            1 -> 2131231567
            2 -> 2131231602
            3 -> 2131231718
            4 -> 2131231724
            5 -> 2131231563
            6 -> 2131231564
            7 -> 2131231578
            8 -> 2131231579
            9 -> 2131231721
            10 -> 2131231556
            11 -> 2131231722
            12 -> 2131231728
            13 -> 2131231719
            14 -> 2131231580
            // Ordinals 6 and 15 share an icon, as do 19 and 21.
            15 -> 2131231564
            16 -> 2131231594
            17 -> 2131231600
            18 -> 2131231566
            19 -> 2131231723
            20 -> 2131231598
            21 -> 2131231723
            22 -> 2131231813
            23 -> 2131231565
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * This table parallels getIconResId ordinal for ordinal. Keep both in step when FunctionItem
     * changes.
     */
    @DrawableRes
    fun getAltIconResId(function: FunctionItem, printer: Printer): Int {
        return when (function.ordinal) {
            0 -> 2131231809
            1 -> 2131231804
            2 -> 2131231812
            3 -> 2131231813
            4 -> 2131231818
            5 -> 2131231563
            6 -> 2131231801
            7 -> 2131231805
            8 -> 2131231806
            9 -> 2131231815
            10 -> 2131231798
            11 -> 2131231816
            12 -> 2131231819
            13 -> 2131231814
            14 -> 2131231807
            15 -> 2131231801
            16 -> 2131231808
            17 -> 2131231811
            18 -> 2131231803
            19 -> 2131231817
            20 -> 2131231810
            21 -> 2131231817
            22 -> 2131231813
            23 -> 2131231802
            else -> throw NoWhenBranchMatchedException()
        }
    }

    @StringRes
    fun getTitleResId(functionItem: FunctionItem, printer: Printer): Int {
        return when (functionItem.ordinal) {
            // Ordinal 0 depends on the Ikkyu level and pdrID. It throws for printers that are
            // neither PrinterDevice nor PrinterDeviceInfo.
            0 -> getIkkyuResId(printer)
            1 -> 2131887849
            2 -> 2131887850
            3 -> 2131887494
            4 -> 2131887848
            5 -> 2131887495
            6 -> 2131887125
            7 -> 2131887560
            8 -> 2131887557
            9 -> 2131887550
            10 -> 2131886632
            11 -> 2131886694
            12 -> 2131886668
            13 -> 2131886691
            14 -> 2131886570
            15 -> 2131886537
            16 -> 2131887551
            17 -> 2131886778
            18 -> 2131887558
            // Ordinal 19 varies by pdrID, so only IjCsPrinterExtension or PrinterDeviceInfo are
            // accepted.
            19 -> getPdrVariantResId(printer)
            20 -> 2131886494
            // Only PrinterDevice is accepted; any other printer type throws. Stage 3 selects a
            // different title from all other stages.
            21 -> {
                if (printer is PrinterDevice) {
                    if (printer.zenleVanStatusCheckStage == 3) {
                        2131887716
                    } else {
                        2131887717
                    }
                } else {
                    throw IllegalArgumentException("Printer must be IjPrinter.")
                }
            }
            22 -> 2131886216
            23 -> 2131887552
            else -> throw NoWhenBranchMatchedException()
        }
    }

    @StringRes
    fun getDescriptionResId(functionItem: FunctionItem, printer: Printer): Int {
        return when (functionItem.ordinal) {
            0 -> getIkkyuResId(printer)
            1 -> 2131886472
            2 -> 2131886473
            3 -> 2131887494
            4 -> 2131886471
            5 -> 2131887495
            6 -> 2131887125
            7 -> 2131886436
            8 -> 2131887557
            9 -> 2131887550
            10 -> 2131886632
            11 -> 2131886694
            12 -> 2131886668
            13 -> 2131886691
            14 -> 2131886570
            15 -> 2131886537
            16 -> 2131887551
            17 -> 2131886778
            18 -> 2131887558
            19 -> getPdrVariantResId(printer)
            20 -> 2131886494
            // Uses the same stage-3 split as the title, but with its own ids.
            21 -> getSubscriptionStatusResId(printer)
            22 -> 2131886216
            23 -> 2131887552
            else -> throw NoWhenBranchMatchedException()
        }
    }

    @StringRes
    fun getModelNameResId(functionItem: FunctionItem, printer: Printer): Int {
        return when (functionItem.ordinal) {
            0 -> {
                when (printer) {
                    is IjCsPrinterExtension -> {
                        // pdrID "1", "4", "3" and "B" each map to their own name. Any other value
                        // falls back to the "1" name.
                        when (printer.pdrID) {
                            "1" -> 2131887815
                            "4" -> 2131887814
                            "3" -> 2131887816
                            "B" -> 2131887813
                            else -> 2131887815
                        }
                    }

                    is PrinterDeviceInfo -> {
                        // Same mapping as the IjCsPrinterExtension branch above; change both
                        // together.
                        when (printer.pdrID) {
                            "1" -> 2131887815
                            "4" -> 2131887814
                            "3" -> 2131887816
                            "B" -> 2131887813
                            else -> 2131887815
                        }
                    }

                    else -> throw IllegalArgumentException("Printer must be IjCsPrinterExtension or EPPrinter.")
                }
            }

            1 -> 2131886430
            2 -> 2131887697
            3 -> 2131887804
            4 -> 2131886252
            5 -> 2131887496
            6 -> 2131886365
            7 -> 2131886437
            8 -> 2131886451
            9 -> 2131887809
            10 -> 2131886633
            11 -> 2131886695
            12 -> 2131886739
            13 -> 2131886741
            14 -> 2131886573
            15 -> 2131886736
            16 -> 2131886781
            17 -> 2131886777
            18 -> 2131886434
            // Same pdrID split as ordinal 0, with a separate set of ids.
            19 -> {
                when (printer) {
                    is IjCsPrinterExtension -> {
                        when (printer.pdrID) {
                            "1" -> 2131886876
                            "4" -> 2131886875
                            "3" -> 2131886877
                            "B" -> 2131886874
                            else -> 2131886876
                        }
                    }

                    is PrinterDeviceInfo -> {
                        when (printer.pdrID) {
                            "1" -> 2131886876
                            "4" -> 2131886875
                            "3" -> 2131886877
                            "B" -> 2131886874
                            else -> 2131886876
                        }
                    }

                    else -> throw IllegalArgumentException("Printer must be IjCsPrinterExtension or EPPrinter.")
                }
            }

            20 -> 2131886495
            // Unlike title and description, ordinal 21 here needs no PrinterDevice and never
            // throws.
            21 -> 2131886875
            22 -> 2131886215
            23 -> 2131887553
            else -> throw NoWhenBranchMatchedException()
        }
    }

    @StringRes
    fun getPdrVariantResId(printer: Printer): Int =
        when (printer) {
            is IjCsPrinterExtension -> {
                // Unknown pdrID values fall back to the "1" entry.
                when (printer.pdrID) {
                    "1" -> 2131886880
                    "4" -> 2131886879
                    "3" -> 2131886881
                    "B" -> 2131886878
                    else -> 2131886880
                }
            }

            is PrinterDeviceInfo -> {
                when (printer.pdrID) {
                    "1" -> 2131886880
                    "4" -> 2131886879
                    "3" -> 2131886881
                    "B" -> 2131886878
                    else -> 2131886880
                }
            }

            else -> throw IllegalArgumentException("Printer must be IjCsPrinterExtension or EPPrinter.")
        }

    @StringRes
    fun getSubscriptionStatusResId(printer: Printer): Int =
        if (printer is PrinterDevice) {
            // Stage 3 is the only value that selects the first id; every other stage gets the
            // second.
            if (printer.zenleVanStatusCheckStage == 3) {
                2131887718
            } else {
                2131887839
            }
        } else {
            throw IllegalArgumentException("Printer must be IjPrinter.")
        }

    @StringRes
    fun getIkkyuResId(printer: Printer): Int {
        // pdrID is resolved first, so an unsupported printer type throws IllegalArgumentException
        // before the level is checked.
        val pdrID = when (printer) {
            is PrinterDevice -> printer.pdrID
            is PrinterDeviceInfo -> printer.pdrID
            else -> throw IllegalArgumentException("Printer must be IjPrinter or EPPrinter.")
        }
        // Level 1 ignores pdrID. Level 2 varies by pdrID, with unknown values falling back to "1".
        // Any other level makes error() throw IllegalStateException.
        return when (HomeMenuBuilder.getIkkyuLevel(printer)) {
            1 -> 2131887820
            2 -> {
                when (pdrID) {
                    "1" -> 2131887820
                    "4" -> 2131887819
                    "3" -> 2131887821
                    "B" -> 2131887818
                    else -> 2131887820
                }
            }

            else -> error("Printer must support Ikkyu.")
        }
    }
}
