/*
 * Asks a device for its capabilities with a getDeviceInfo JSON command and writes the answers onto
 * a shared PrintJob. configureConnection, createRequestData and handleResponse override
 * NetworkRequest2 hooks: they set the headers, build the body, then record statusCode and either
 * an errorDetail key or, on status 200, call applyDeviceInfo. applyDeviceInfo uses the static
 * parse helpers to turn device size entries into job-specific name lists, and the adjust helpers
 * to reconcile plain and rotated sizes. It picks its branches by whether the job is a SendJob,
 * FaxJob or CopyJob. run ends with one listener notification, where a null errorDetail means
 * success and any non-null key means failure.
 */
package app.solrenex;

import arc.network.FenvoriaCommandUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.http.HttpRequestOperation;
import app.job.dialog.JobCallbackHub;
import app.print.model2.CopyJob;
import app.print.model2.FaxJob;
import app.print.model2.PrintJob;
import app.print.model2.SendJob;
import network.NetworkRequest2;
import job.command.GetDeviceInfoCommand;
import jobrest.FenvoriaManuscriptOperation;
import util.CombinatoricsUtils;

import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FenvoriaDeviceInfoCommand extends NetworkRequest2 {
    /**
     * Notified once at the end of run; when null, run skips notification entirely.
     */
    @Nullable
    public Listener listener;
    /**
     * Shared with the caller: applyDeviceInfo writes duplex and the size, format and resolution
     * lists onto this object, and run hands it back on success or failure.
     */
    public final PrintJob printJob;
    /**
     * Holds 999 until handleResponse stores the real HTTP status.
     */
    public int statusCode = 999;
    /**
     * Null means success; otherwise a key such as commandFailure, analyzeResponseFailed,
     * connectionError, or the device's own error_reason on a 401.
     */
    public String errorDetail;

    // Reconciles each size with its rotated (R) variant against the supported paper sizes.
    public static void adjustCopySizes(@NonNull ArrayList arrayList, @NonNull ArrayList arrayList2) {
        // Each of the five blocks applies one rule to one pair in arrayList, using arrayList2 only
        // as a lookup. With the plain size but not the R one, the plain entry becomes the R entry
        // if arrayList2 has both, is dropped if arrayList2 lacks the plain size, and otherwise
        // stays. An R entry without its plain size is always dropped, and a list holding both is
        // left alone.
        if (arrayList.contains("SIZE_A4_PORTRAIT")) {
            if (!arrayList.contains("SIZE_A4R_PORTRAIT")) {
                if (arrayList2.contains("SIZE_A4_PORTRAIT") && arrayList2.contains("SIZE_A4R_PORTRAIT")) {
                    // set at indexOf keeps list order, so [SIZE_A3_PORTRAIT, SIZE_A4_PORTRAIT]
                    // checked against a lookup holding both A4 entries becomes [SIZE_A3_PORTRAIT,
                    // SIZE_A4R_PORTRAIT]. If the name appears twice, only the first occurrence is
                    // replaced.
                    arrayList.set(arrayList.indexOf("SIZE_A4_PORTRAIT"), "SIZE_A4R_PORTRAIT");
                } else if (!arrayList2.contains("SIZE_A4_PORTRAIT")) {
                    // Reached when arrayList2 has no SIZE_A4_PORTRAIT at all; when it has
                    // SIZE_A4_PORTRAIT but not the R form, neither branch runs and the entry is
                    // kept.
                    arrayList.remove("SIZE_A4_PORTRAIT");
                }
            }
        } else if (arrayList.contains("SIZE_A4R_PORTRAIT")) {
            // An R entry with no plain partner is removed, so [SIZE_A4R_PORTRAIT] alone becomes an
            // empty list; callers check emptiness only before calling this method, not after.
            arrayList.remove("SIZE_A4R_PORTRAIT");
        }
        if (arrayList.contains("SIZE_A5_PORTRAIT")) {
            if (!arrayList.contains("SIZE_A5R_PORTRAIT")) {
                if (arrayList2.contains("SIZE_A5_PORTRAIT") && arrayList2.contains("SIZE_A5R_PORTRAIT")) {
                    arrayList.set(arrayList.indexOf("SIZE_A5_PORTRAIT"), "SIZE_A5R_PORTRAIT");
                } else if (!arrayList2.contains("SIZE_A5_PORTRAIT")) {
                    arrayList.remove("SIZE_A5_PORTRAIT");
                }
            }
        } else if (arrayList.contains("SIZE_A5R_PORTRAIT")) {
            arrayList.remove("SIZE_A5R_PORTRAIT");
        }
        // B5 follows the same rule with SIZE_B5R_PORTRAIT; the parsers produce these names only
        // for jis_b5 entries.
        if (arrayList.contains("SIZE_B5_PORTRAIT")) {
            if (!arrayList.contains("SIZE_B5R_PORTRAIT")) {
                if (arrayList2.contains("SIZE_B5_PORTRAIT") && arrayList2.contains("SIZE_B5R_PORTRAIT")) {
                    arrayList.set(arrayList.indexOf("SIZE_B5_PORTRAIT"), "SIZE_B5R_PORTRAIT");
                } else if (!arrayList2.contains("SIZE_B5_PORTRAIT")) {
                    arrayList.remove("SIZE_B5_PORTRAIT");
                }
            }
        } else if (arrayList.contains("SIZE_B5R_PORTRAIT")) {
            arrayList.remove("SIZE_B5R_PORTRAIT");
        }
        // Letter pairs with SIZE_LTRR_PORTRAIT, the name parseCopyPortraitSizes gives to na_letter
        // with long_edge_feed.
        if (arrayList.contains("SIZE_LETTER_PORTRAIT")) {
            if (!arrayList.contains("SIZE_LTRR_PORTRAIT")) {
                if (arrayList2.contains("SIZE_LETTER_PORTRAIT") && arrayList2.contains("SIZE_LTRR_PORTRAIT")) {
                    arrayList.set(arrayList.indexOf("SIZE_LETTER_PORTRAIT"), "SIZE_LTRR_PORTRAIT");
                } else if (!arrayList2.contains("SIZE_LETTER_PORTRAIT")) {
                    arrayList.remove("SIZE_LETTER_PORTRAIT");
                }
            }
        } else if (arrayList.contains("SIZE_LTRR_PORTRAIT")) {
            arrayList.remove("SIZE_LTRR_PORTRAIT");
        }
        // Statement pairs with SIZE_STMTR_PORTRAIT; sizes outside these five pairs, such as
        // SIZE_A3_PORTRAIT or SIZE_LEGAL_PORTRAIT, pass through unchanged.
        if (arrayList.contains("SIZE_STMT_PORTRAIT")) {
            if (!arrayList.contains("SIZE_STMTR_PORTRAIT")) {
                if (arrayList2.contains("SIZE_STMT_PORTRAIT") && arrayList2.contains("SIZE_STMTR_PORTRAIT")) {
                    arrayList.set(arrayList.indexOf("SIZE_STMT_PORTRAIT"), "SIZE_STMTR_PORTRAIT");
                } else if (!arrayList2.contains("SIZE_STMT_PORTRAIT")) {
                    arrayList.remove("SIZE_STMT_PORTRAIT");
                }
            }
        } else if (arrayList.contains("SIZE_STMTR_PORTRAIT")) {
            arrayList.remove("SIZE_STMTR_PORTRAIT");
        }
    }

    // Reconciles each size with its rotated (R) variant against the supported paper sizes.
    public static void adjustFaxSizes(@NonNull ArrayList arrayList, @NonNull ArrayList arrayList2) {
        // Same pair rule as adjustCopySizes, over the short names from parseFaxSizes and
        // parseFaxPaperSizes. For example, [A4, B5] against [A4, A4R, B5] becomes [A4R, B5],
        // because the lookup has B5 but no B5R, so B5 is kept.
        if (arrayList.contains("A4")) {
            if (!arrayList.contains("A4R")) {
                if (arrayList2.contains("A4") && arrayList2.contains("A4R")) {
                    arrayList.set(arrayList.indexOf("A4"), "A4R");
                } else if (!arrayList2.contains("A4")) {
                    // For example, [A4] against a lookup of [A3] becomes [] because A4 itself is
                    // not in the lookup.
                    arrayList.remove("A4");
                }
            }
        } else if (arrayList.contains("A4R")) {
            arrayList.remove("A4R");
        }
        if (arrayList.contains("A5")) {
            if (!arrayList.contains("A5R")) {
                if (arrayList2.contains("A5") && arrayList2.contains("A5R")) {
                    arrayList.set(arrayList.indexOf("A5"), "A5R");
                } else if (!arrayList2.contains("A5")) {
                    arrayList.remove("A5");
                }
            }
        } else if (arrayList.contains("A5R")) {
            arrayList.remove("A5R");
        }
        if (arrayList.contains("B5")) {
            if (!arrayList.contains("B5R")) {
                if (arrayList2.contains("B5") && arrayList2.contains("B5R")) {
                    arrayList.set(arrayList.indexOf("B5"), "B5R");
                } else if (!arrayList2.contains("B5")) {
                    arrayList.remove("B5");
                }
            }
        } else if (arrayList.contains("B5R")) {
            arrayList.remove("B5R");
        }
        // The letter pair uses LETTER and LETTERR, matching the names the fax and scan parsers
        // give na_letter.
        if (arrayList.contains("LETTER")) {
            if (!arrayList.contains("LETTERR")) {
                if (arrayList2.contains("LETTER") && arrayList2.contains("LETTERR")) {
                    arrayList.set(arrayList.indexOf("LETTER"), "LETTERR");
                } else if (!arrayList2.contains("LETTER")) {
                    arrayList.remove("LETTER");
                }
            }
        } else if (arrayList.contains("LETTERR")) {
            arrayList.remove("LETTERR");
        }
        // Sizes with no R form in these blocks, such as A3, A6, B4, LEGAL and SIZE1117, are never
        // altered.
        if (arrayList.contains("STMT")) {
            if (!arrayList.contains("STMTR")) {
                if (arrayList2.contains("STMT") && arrayList2.contains("STMTR")) {
                    arrayList.set(arrayList.indexOf("STMT"), "STMTR");
                } else if (!arrayList2.contains("STMT")) {
                    arrayList.remove("STMT");
                }
            }
        } else if (arrayList.contains("STMTR")) {
            arrayList.remove("STMTR");
        }
    }

    // Reconciles each size with its rotated (R) variant against the supported paper sizes.
    public static void adjustScanToSizes(@NonNull ArrayList arrayList, @NonNull ArrayList arrayList2) {
        // Same rules and names as adjustFaxSizes, applied to the scan-to list from
        // parseScanToSizes with parseScanPaperSizes as the lookup; for example, [STMTR] becomes []
        // since STMT is missing.
        if (arrayList.contains("A4")) {
            if (!arrayList.contains("A4R")) {
                if (arrayList2.contains("A4") && arrayList2.contains("A4R")) {
                    arrayList.set(arrayList.indexOf("A4"), "A4R");
                } else if (!arrayList2.contains("A4")) {
                    arrayList.remove("A4");
                }
            }
        } else if (arrayList.contains("A4R")) {
            arrayList.remove("A4R");
        }
        if (arrayList.contains("A5")) {
            if (!arrayList.contains("A5R")) {
                if (arrayList2.contains("A5") && arrayList2.contains("A5R")) {
                    arrayList.set(arrayList.indexOf("A5"), "A5R");
                } else if (!arrayList2.contains("A5")) {
                    arrayList.remove("A5");
                }
            }
        } else if (arrayList.contains("A5R")) {
            arrayList.remove("A5R");
        }
        if (arrayList.contains("B5")) {
            if (!arrayList.contains("B5R")) {
                if (arrayList2.contains("B5") && arrayList2.contains("B5R")) {
                    arrayList.set(arrayList.indexOf("B5"), "B5R");
                } else if (!arrayList2.contains("B5")) {
                    arrayList.remove("B5");
                }
            }
        } else if (arrayList.contains("B5R")) {
            arrayList.remove("B5R");
        }
        if (arrayList.contains("LETTER")) {
            if (!arrayList.contains("LETTERR")) {
                if (arrayList2.contains("LETTER") && arrayList2.contains("LETTERR")) {
                    arrayList.set(arrayList.indexOf("LETTER"), "LETTERR");
                } else if (!arrayList2.contains("LETTER")) {
                    arrayList.remove("LETTER");
                }
            }
        } else if (arrayList.contains("LETTERR")) {
            arrayList.remove("LETTERR");
        }
        if (arrayList.contains("STMT")) {
            if (!arrayList.contains("STMTR")) {
                if (arrayList2.contains("STMT") && arrayList2.contains("STMTR")) {
                    arrayList.set(arrayList.indexOf("STMT"), "STMTR");
                } else if (!arrayList2.contains("STMT")) {
                    arrayList.remove("STMT");
                }
            }
        } else if (arrayList.contains("STMTR")) {
            arrayList.remove("STMTR");
        }
    }

    /**
     * Turns device size entries into SIZE_..._PORTRAIT names for copy jobs; applyDeviceInfo runs
     * it on the listOfCopy array under supportedDocumentSize.
     */
    @NonNull
    public static ArrayList parseCopyPortraitSizes(@NonNull JSONArray jSONArray) {
        ArrayList arrayList = new ArrayList();
        try {
            // Each entry must be an object with string name and orientation keys. A missing key or
            // a non-object element throws JSONException, which ends the loop and returns the names
            // gathered so far.
            for (int i10 = 0; i10 < jSONArray.length(); i10++) {
                JSONObject jSONObjectN = jSONArray.getJSONObject(i10);
                String string = jSONObjectN.getString("name");
                String string2 = jSONObjectN.getString("orientation");
                // Only the listed name and orientation pairs yield a name: short_edge_feed gives
                // the plain form and long_edge_feed the R form, so {name: a4, orientation:
                // long_edge_feed} adds SIZE_A4R_PORTRAIT. a3, a6, jis_b4, ledger and na_legal are
                // accepted only with short_edge_feed, and any other entry is skipped.
                if (string.equals("a3") && string2.equals("short_edge_feed")) {
                    arrayList.add("SIZE_A3_PORTRAIT");
                } else if (string.equals("a4") && string2.equals("short_edge_feed")) {
                    arrayList.add("SIZE_A4_PORTRAIT");
                } else if (string.equals("a4") && string2.equals("long_edge_feed")) {
                    arrayList.add("SIZE_A4R_PORTRAIT");
                } else if (string.equals("a5") && string2.equals("short_edge_feed")) {
                    arrayList.add("SIZE_A5_PORTRAIT");
                } else if (string.equals("a5") && string2.equals("long_edge_feed")) {
                    arrayList.add("SIZE_A5R_PORTRAIT");
                } else if (string.equals("a6") && string2.equals("short_edge_feed")) {
                    arrayList.add("SIZE_A6_PORTRAIT");
                } else if (string.equals("jis_b4") && string2.equals("short_edge_feed")) {
                    arrayList.add("SIZE_B4_PORTRAIT");
                } else if (string.equals("jis_b5") && string2.equals("short_edge_feed")) {
                    arrayList.add("SIZE_B5_PORTRAIT");
                } else if (string.equals("jis_b5") && string2.equals("long_edge_feed")) {
                    arrayList.add("SIZE_B5R_PORTRAIT");
                } else if (string.equals("ledger") && string2.equals("short_edge_feed")) {
                    // ledger maps to SIZE_11X17_PORTRAIT.
                    arrayList.add("SIZE_11X17_PORTRAIT");
                } else if (string.equals("na_legal") && string2.equals("short_edge_feed")) {
                    arrayList.add("SIZE_LEGAL_PORTRAIT");
                } else if (string.equals("na_letter") && string2.equals("short_edge_feed")) {
                    arrayList.add("SIZE_LETTER_PORTRAIT");
                } else if (string.equals("na_letter") && string2.equals("long_edge_feed")) {
                    arrayList.add("SIZE_LTRR_PORTRAIT");
                } else if (string.equals("statement") && string2.equals("short_edge_feed")) {
                    arrayList.add("SIZE_STMT_PORTRAIT");
                } else if (string.equals("statement") && string2.equals("long_edge_feed")) {
                    arrayList.add("SIZE_STMTR_PORTRAIT");
                }
            }
        } catch (JSONException e10) {
            // Logged rather than thrown, so a bad entry shortens the result instead of failing the
            // call; applyDeviceInfo treats only a fully empty list as commandFailure.
            CNMLACmnLog.out(e10);
        }
        // Duplicates in the input are kept, one name per matching entry.
        return arrayList;
    }

    /**
     * Same mapping as parseCopyPortraitSizes; applyDeviceInfo runs it on listOfSupportedPaperSize
     * to build the lookup list for adjustCopySizes.
     */
    public static ArrayList parseSupportedPortraitSizes(@NonNull JSONArray jSONArray) {
        ArrayList arrayList = new ArrayList();
        try {
            for (int i10 = 0; i10 < jSONArray.length(); i10++) {
                JSONObject jSONObjectN = jSONArray.getJSONObject(i10);
                String string = jSONObjectN.getString("name");
                String string2 = jSONObjectN.getString("orientation");
                if (string.equals("a3") && string2.equals("short_edge_feed")) {
                    arrayList.add("SIZE_A3_PORTRAIT");
                } else if (string.equals("a4") && string2.equals("short_edge_feed")) {
                    arrayList.add("SIZE_A4_PORTRAIT");
                } else if (string.equals("a4") && string2.equals("long_edge_feed")) {
                    arrayList.add("SIZE_A4R_PORTRAIT");
                } else if (string.equals("a5") && string2.equals("short_edge_feed")) {
                    arrayList.add("SIZE_A5_PORTRAIT");
                } else if (string.equals("a5") && string2.equals("long_edge_feed")) {
                    arrayList.add("SIZE_A5R_PORTRAIT");
                } else if (string.equals("a6") && string2.equals("short_edge_feed")) {
                    arrayList.add("SIZE_A6_PORTRAIT");
                } else if (string.equals("jis_b4") && string2.equals("short_edge_feed")) {
                    arrayList.add("SIZE_B4_PORTRAIT");
                } else if (string.equals("jis_b5") && string2.equals("short_edge_feed")) {
                    arrayList.add("SIZE_B5_PORTRAIT");
                } else if (string.equals("jis_b5") && string2.equals("long_edge_feed")) {
                    arrayList.add("SIZE_B5R_PORTRAIT");
                } else if (string.equals("ledger") && string2.equals("short_edge_feed")) {
                    arrayList.add("SIZE_11X17_PORTRAIT");
                } else if (string.equals("na_legal") && string2.equals("short_edge_feed")) {
                    arrayList.add("SIZE_LEGAL_PORTRAIT");
                } else if (string.equals("na_letter") && string2.equals("short_edge_feed")) {
                    arrayList.add("SIZE_LETTER_PORTRAIT");
                } else if (string.equals("na_letter") && string2.equals("long_edge_feed")) {
                    arrayList.add("SIZE_LTRR_PORTRAIT");
                } else if (string.equals("statement") && string2.equals("short_edge_feed")) {
                    arrayList.add("SIZE_STMT_PORTRAIT");
                } else if (string.equals("statement") && string2.equals("long_edge_feed")) {
                    arrayList.add("SIZE_STMTR_PORTRAIT");
                }
            }
        } catch (JSONException e10) {
            CNMLACmnLog.out(e10);
        }
        return arrayList;
    }

    /**
     * Maps entries to the short names used by fax jobs and is applied to the listOfFax array; a4
     * with long_edge_feed becomes A4R, and ledger becomes SIZE1117.
     */
    @NonNull
    public static ArrayList parseFaxSizes(@NonNull JSONArray jSONArray) {
        ArrayList arrayList = new ArrayList();
        try {
            for (int i10 = 0; i10 < jSONArray.length(); i10++) {
                JSONObject jSONObjectN = jSONArray.getJSONObject(i10);
                String string = jSONObjectN.getString("name");
                String string2 = jSONObjectN.getString("orientation");
                // Accepts the same pairs as the copy parser, but with short names: unknown names
                // or orientations add nothing, and the first JSONException stops the loop with a
                // partial list.
                if (string.equals("a3") && string2.equals("short_edge_feed")) {
                    arrayList.add("A3");
                } else if (string.equals("a4") && string2.equals("short_edge_feed")) {
                    arrayList.add("A4");
                } else if (string.equals("a4") && string2.equals("long_edge_feed")) {
                    arrayList.add("A4R");
                } else if (string.equals("a5") && string2.equals("short_edge_feed")) {
                    arrayList.add("A5");
                } else if (string.equals("a5") && string2.equals("long_edge_feed")) {
                    arrayList.add("A5R");
                } else if (string.equals("a6") && string2.equals("short_edge_feed")) {
                    arrayList.add("A6");
                } else if (string.equals("jis_b4") && string2.equals("short_edge_feed")) {
                    arrayList.add("B4");
                } else if (string.equals("jis_b5") && string2.equals("short_edge_feed")) {
                    arrayList.add("B5");
                } else if (string.equals("jis_b5") && string2.equals("long_edge_feed")) {
                    arrayList.add("B5R");
                } else if (string.equals("ledger") && string2.equals("short_edge_feed")) {
                    arrayList.add("SIZE1117");
                } else if (string.equals("na_legal") && string2.equals("short_edge_feed")) {
                    arrayList.add("LEGAL");
                } else if (string.equals("na_letter") && string2.equals("short_edge_feed")) {
                    arrayList.add("LETTER");
                } else if (string.equals("na_letter") && string2.equals("long_edge_feed")) {
                    arrayList.add("LETTERR");
                } else if (string.equals("statement") && string2.equals("short_edge_feed")) {
                    arrayList.add("STMT");
                } else if (string.equals("statement") && string2.equals("long_edge_feed")) {
                    arrayList.add("STMTR");
                }
            }
        } catch (JSONException e10) {
            CNMLACmnLog.out(e10);
        }
        return arrayList;
    }

    /**
     * Same mapping as parseFaxSizes; applied to listOfSupportedPaperSize to give the lookup list
     * for adjustFaxSizes.
     */
    public static ArrayList parseFaxPaperSizes(@NonNull JSONArray jSONArray) {
        ArrayList arrayList = new ArrayList();
        try {
            for (int i10 = 0; i10 < jSONArray.length(); i10++) {
                JSONObject jSONObjectN = jSONArray.getJSONObject(i10);
                String string = jSONObjectN.getString("name");
                String string2 = jSONObjectN.getString("orientation");
                if (string.equals("a3") && string2.equals("short_edge_feed")) {
                    arrayList.add("A3");
                } else if (string.equals("a4") && string2.equals("short_edge_feed")) {
                    arrayList.add("A4");
                } else if (string.equals("a4") && string2.equals("long_edge_feed")) {
                    arrayList.add("A4R");
                } else if (string.equals("a5") && string2.equals("short_edge_feed")) {
                    arrayList.add("A5");
                } else if (string.equals("a5") && string2.equals("long_edge_feed")) {
                    arrayList.add("A5R");
                } else if (string.equals("a6") && string2.equals("short_edge_feed")) {
                    arrayList.add("A6");
                } else if (string.equals("jis_b4") && string2.equals("short_edge_feed")) {
                    arrayList.add("B4");
                } else if (string.equals("jis_b5") && string2.equals("short_edge_feed")) {
                    arrayList.add("B5");
                } else if (string.equals("jis_b5") && string2.equals("long_edge_feed")) {
                    arrayList.add("B5R");
                } else if (string.equals("ledger") && string2.equals("short_edge_feed")) {
                    arrayList.add("SIZE1117");
                } else if (string.equals("na_legal") && string2.equals("short_edge_feed")) {
                    arrayList.add("LEGAL");
                } else if (string.equals("na_letter") && string2.equals("short_edge_feed")) {
                    arrayList.add("LETTER");
                } else if (string.equals("na_letter") && string2.equals("long_edge_feed")) {
                    arrayList.add("LETTERR");
                } else if (string.equals("statement") && string2.equals("short_edge_feed")) {
                    arrayList.add("STMT");
                } else if (string.equals("statement") && string2.equals("long_edge_feed")) {
                    arrayList.add("STMTR");
                }
            }
        } catch (JSONException e10) {
            CNMLACmnLog.out(e10);
        }
        return arrayList;
    }

    /**
     * Scan-to counterpart of parseFaxSizes with identical output names, applied to the
     * listOfScanTo array.
     */
    @NonNull
    public static ArrayList parseScanToSizes(@NonNull JSONArray jSONArray) {
        ArrayList arrayList = new ArrayList();
        try {
            for (int i10 = 0; i10 < jSONArray.length(); i10++) {
                JSONObject jSONObjectN = jSONArray.getJSONObject(i10);
                String string = jSONObjectN.getString("name");
                String string2 = jSONObjectN.getString("orientation");
                if (string.equals("a3") && string2.equals("short_edge_feed")) {
                    arrayList.add("A3");
                } else if (string.equals("a4") && string2.equals("short_edge_feed")) {
                    arrayList.add("A4");
                } else if (string.equals("a4") && string2.equals("long_edge_feed")) {
                    arrayList.add("A4R");
                } else if (string.equals("a5") && string2.equals("short_edge_feed")) {
                    arrayList.add("A5");
                } else if (string.equals("a5") && string2.equals("long_edge_feed")) {
                    arrayList.add("A5R");
                } else if (string.equals("a6") && string2.equals("short_edge_feed")) {
                    arrayList.add("A6");
                } else if (string.equals("jis_b4") && string2.equals("short_edge_feed")) {
                    arrayList.add("B4");
                } else if (string.equals("jis_b5") && string2.equals("short_edge_feed")) {
                    arrayList.add("B5");
                } else if (string.equals("jis_b5") && string2.equals("long_edge_feed")) {
                    arrayList.add("B5R");
                } else if (string.equals("ledger") && string2.equals("short_edge_feed")) {
                    arrayList.add("SIZE1117");
                } else if (string.equals("na_legal") && string2.equals("short_edge_feed")) {
                    arrayList.add("LEGAL");
                } else if (string.equals("na_letter") && string2.equals("short_edge_feed")) {
                    arrayList.add("LETTER");
                } else if (string.equals("na_letter") && string2.equals("long_edge_feed")) {
                    arrayList.add("LETTERR");
                } else if (string.equals("statement") && string2.equals("short_edge_feed")) {
                    arrayList.add("STMT");
                } else if (string.equals("statement") && string2.equals("long_edge_feed")) {
                    arrayList.add("STMTR");
                }
            }
        } catch (JSONException e10) {
            CNMLACmnLog.out(e10);
        }
        return arrayList;
    }

    /**
     * Same mapping again, applied to listOfSupportedPaperSize to build the lookup list for
     * adjustScanToSizes.
     */
    public static ArrayList parseScanPaperSizes(@NonNull JSONArray jSONArray) {
        ArrayList arrayList = new ArrayList();
        try {
            for (int i10 = 0; i10 < jSONArray.length(); i10++) {
                JSONObject jSONObjectN = jSONArray.getJSONObject(i10);
                String string = jSONObjectN.getString("name");
                String string2 = jSONObjectN.getString("orientation");
                if (string.equals("a3") && string2.equals("short_edge_feed")) {
                    arrayList.add("A3");
                } else if (string.equals("a4") && string2.equals("short_edge_feed")) {
                    arrayList.add("A4");
                } else if (string.equals("a4") && string2.equals("long_edge_feed")) {
                    arrayList.add("A4R");
                } else if (string.equals("a5") && string2.equals("short_edge_feed")) {
                    arrayList.add("A5");
                } else if (string.equals("a5") && string2.equals("long_edge_feed")) {
                    arrayList.add("A5R");
                } else if (string.equals("a6") && string2.equals("short_edge_feed")) {
                    arrayList.add("A6");
                } else if (string.equals("jis_b4") && string2.equals("short_edge_feed")) {
                    arrayList.add("B4");
                } else if (string.equals("jis_b5") && string2.equals("short_edge_feed")) {
                    arrayList.add("B5");
                } else if (string.equals("jis_b5") && string2.equals("long_edge_feed")) {
                    arrayList.add("B5R");
                } else if (string.equals("ledger") && string2.equals("short_edge_feed")) {
                    arrayList.add("SIZE1117");
                } else if (string.equals("na_legal") && string2.equals("short_edge_feed")) {
                    arrayList.add("LEGAL");
                } else if (string.equals("na_letter") && string2.equals("short_edge_feed")) {
                    arrayList.add("LETTER");
                } else if (string.equals("na_letter") && string2.equals("long_edge_feed")) {
                    arrayList.add("LETTERR");
                } else if (string.equals("statement") && string2.equals("short_edge_feed")) {
                    arrayList.add("STMT");
                } else if (string.equals("statement") && string2.equals("long_edge_feed")) {
                    arrayList.add("STMTR");
                }
            }
        } catch (JSONException e10) {
            CNMLACmnLog.out(e10);
        }
        return arrayList;
    }

    // Maps supported compression type and document format codes to scan format names.
    @NonNull
    public static ArrayList parseScanFormats(@NonNull JSONArray jSONArray, @NonNull JSONArray jSONArray2) {
        // The first array holds compression type codes and the second holds document format codes;
        // a name is added only when both its compression code and its format code are present.
        ArrayList arrayList = new ArrayList();
        try {
            ArrayList<Integer> arrayList2 = new ArrayList<>();
            // getInt throws JSONException on a non-numeric element. Names are added only after
            // both loops, so such a failure returns an empty list, which applyDeviceInfo reports
            // as commandFailure.
            for (int i10 = 0; i10 < jSONArray.length(); i10++) {
                arrayList2.add(Integer.valueOf(jSONArray.getInt(i10)));
            }
            ArrayList<Integer> arrayList3 = new ArrayList<>();
            for (int i11 = 0; i11 < jSONArray2.length(); i11++) {
                arrayList3.add(Integer.valueOf(jSONArray2.getInt(i11)));
            }
            // The output order is fixed by these checks, not by the input: compression [1] with
            // formats [133, 128] yields [JPEG, MPDF_PDF]. Code 1 pairs with 133, 128 and 202, and
            // code 13 with 201 and 203.
            if (arrayList2.contains(1) && arrayList3.contains(133)) {
                arrayList.add("JPEG");
            }
            if (arrayList2.contains(1) && arrayList3.contains(128)) {
                arrayList.add("MPDF_PDF");
            }
            if (arrayList2.contains(13) && arrayList3.contains(201)) {
                arrayList.add("MPAF");
            }
            if (arrayList2.contains(1) && arrayList3.contains(202)) {
                arrayList.add("MPDF_OCR");
            }
            if (arrayList2.contains(13) && arrayList3.contains(203)) {
                arrayList.add("MPAF_OCR");
            }
        } catch (JSONException e10) {
            CNMLACmnLog.out(e10);
        }
        return arrayList;
    }

    /**
     * Records the status code and reads the whole body; errorDetail stays null only for a 200
     * reply whose body applyDeviceInfo accepts.
     */
    @Override // network.NetworkRequest2
    public final void handleResponse(@Nullable InputStream inputStream, int i10) {
        CNMLACmnLog.outObjectInfo(3, this, "analyzeResponseData", "statusCode = " + i10);
        this.statusCode = i10;
        String strReadStream = HttpRequestOperation.readStream(inputStream);
        // A null body sets nullPointerExceptionOccurred whatever the status, so run treats even a
        // 200 as failure in that case.
        if (strReadStream == null) {
            this.errorDetail = "nullPointerExceptionOccurred";
            return;
        }
        try {
            // Only 200 goes to applyDeviceInfo; any JSONException it throws lands in the outer
            // catch and becomes analyzeResponseFailed.
            if (i10 == 200) {
                applyDeviceInfo(strReadStream);
                return;
            }
            // Status mapping: 401 falls through to read error_reason from the body, 403 gives
            // unauthorizedJobType, 404 gives connectionError, and every other code, such as 500,
            // gives unexpectedError.
            if (i10 != 401) {
                if (i10 == 403) {
                    this.errorDetail = "unauthorizedJobType";
                    return;
                } else if (i10 != 404) {
                    this.errorDetail = "unexpectedError";
                    return;
                } else {
                    this.errorDetail = "connectionError";
                    return;
                }
            }
            try {
                // For a 401, the device's own error_reason string becomes errorDetail; a body that
                // is not JSON or lacks the key is logged here and rethrown.
                this.errorDetail = new JSONObject(strReadStream).getString("error_reason");
            } catch (JSONException e11) {
                CNMLACmnLog.outObjectError(this, "jsonParse", e11.getMessage());
                // Rethrowing lets the outer handler log it again and set analyzeResponseFailed, so
                // errorDetail is not left null after a failed 401 parse.
                throw e11;
            }
        } catch (JSONException e10) {
            CNMLACmnLog.outObjectError(this, "analyzeResponseData", e10.getMessage());
            this.errorDetail = "analyzeResponseFailed";
        }
    }

    /**
     * Opens the connection and then sets headers on it; if openConnection leaves connection null,
     * no headers are set.
     */
    @Override // network.NetworkRequest2
    public final void configureConnection() {
        openConnection();
        URLConnection uRLConnection = this.connection;
        if (uRLConnection != null) {
            // Connection: close asks the server to end the connection after this single exchange.
            uRLConnection.setRequestProperty("Connection", "close");
            this.connection.setRequestProperty("Authorization", "Bearer " + this.printJob.deviceAddress);
            // The JSON content type matches the body built by createRequestData.
            this.connection.setRequestProperty("Content-Type", "application/json");
        }
    }

    /**
     * Builds the request body: a getDeviceInfo command with an empty parameter array, serialized
     * to a string.
     */
    @Override // network.NetworkRequest2
    public final String createRequestData() {
        JSONObject jSONObjectB = new JSONObject();
        try {
            jSONObjectB = FenvoriaCommandUtil.createCommand("getDeviceInfo", new JSONArray());
            CNMLACmnLog.outObjectInfo(3, this, "createRequestData", "createdJsonObject = " + jSONObjectB);
            return jSONObjectB.toString();
        } catch (Exception e10) {
            CNMLACmnLog.outObjectError(this, "createRequestData", e10.getMessage());
            return null;
        }
    }

    /**
     * Runs the base request, then turns its outcome into at most one listener notification.
     */
    @Override // network.NetworkRequest2, java.lang.Runnable
    public final void run() {
        super.run();
        // A non-null error from the base run is mapped to an errorDetail key by
        // mapExceptionToErrorKey, overwriting any key handleResponse set.
        Throwable th = this.error;
        if (th != null) {
            this.errorDetail = CombinatoricsUtils.INSTANCE.mapExceptionToErrorKey(th);
        }
        // With no listener, the results remain only in statusCode, errorDetail and the fields
        // written on printJob.
        if (this.listener != null) {
            CNMLACmnLog.outObjectInfo(3, this, "appolonGetFenvoriaDeviceInfoOperationFinishNotify", "StatusCode = " + this.statusCode + ", ErrorDetail = " + this.errorDetail);
            Listener listener = this.listener;
            String str = this.errorDetail;
            // The listener is cast to JobCallbackHub, so any other Listener implementation throws
            // ClassCastException here.
            JobCallbackHub jobCallbackHub = (JobCallbackHub) listener;
            FenvoriaManuscriptOperation fenvoriaManuscriptOperation = jobCallbackHub.scanTask;
            // If the hub has no scanTask, nothing is reported and the outcome is dropped.
            if (fenvoriaManuscriptOperation == null) {
                return;
            }
            PrintJob printJob = this.printJob;
            // A null errorDetail is the success signal: the sink gets a GetDeviceInfoCommand built
            // with true and the printJob that applyDeviceInfo has already filled. Otherwise the
            // key and the job go to sendFailure.
            if (str == null) {
                GetDeviceInfoCommand getDeviceInfoCommand = new GetDeviceInfoCommand(true, printJob, null);
                fenvoriaManuscriptOperation.sink.onSuccess(getDeviceInfoCommand);
            } else {
                fenvoriaManuscriptOperation.sendFailure(str, printJob);
            }
        }
    }

    /**
     * Parses a 200 reply and writes capability lists onto printJob by job type, setting
     * commandFailure on any empty result. JSON errors are logged and rethrown to handleResponse.
     * handleResponse calls it only with a non-null body.
     */
    public final void applyDeviceInfo(@Nullable String str) throws JSONException {
        // i10 is used only by the resolution loop near the end.
        int i10 = 0;
        try {
            JSONObject jSONObject = new JSONObject(str);
            CNMLACmnLog.outObjectInfo(3, this, "jsonParse", "rootObject = " + jSONObject);
            // The result object sits at reply[1].replyParam[0]; a shorter array or a missing key
            // throws JSONException, which handleResponse turns into analyzeResponseFailed.
            JSONObject jSONObjectN = jSONObject.getJSONArray("reply").getJSONObject(1).getJSONArray("replyParam").getJSONObject(0);
            // Any commandResult other than success stops here, before printJob is touched.
            if (!jSONObjectN.getString("commandResult").equals("success")) {
                this.errorDetail = "commandFailure";
                return;
            }
            JSONObject jSONObjectN2 = jSONObjectN.getJSONObject("scanDevice");
            // Duplex is set for every job type before the type-specific steps, and it stays set
            // even if a later step fails.
            if (jSONObjectN2.getString("autoDocumentFeeder").equals("duplex")) {
                this.printJob.duplex = true;
            } else {
                this.printJob.duplex = false;
            }
            // supportedDocumentSize holds the per-function size lists (listOfScanTo, listOfFax,
            // listOfCopy), while listOfSupportedPaperSize on the result object supplies the lookup
            // lists for the adjust helpers.
            JSONObject jSONObjectN3 = jSONObjectN2.getJSONObject("supportedDocumentSize");
            PrintJob printJob = this.printJob;
            // Send jobs: the scan-to sizes, reconciled against the paper sizes, are copied into
            // options; if either parsed list is empty, the method ends with commandFailure.
            if (printJob instanceof SendJob) {
                ArrayList arrayListParseScanPaperSizes = parseScanPaperSizes(jSONObjectN.getJSONArray("listOfSupportedPaperSize"));
                if (arrayListParseScanPaperSizes.isEmpty()) {
                    this.errorDetail = "commandFailure";
                    return;
                }
                ArrayList arrayListParseScanToSizes = parseScanToSizes(jSONObjectN3.getJSONArray("listOfScanTo"));
                if (arrayListParseScanToSizes.isEmpty()) {
                    this.errorDetail = "commandFailure";
                    return;
                }
                adjustScanToSizes(arrayListParseScanToSizes, arrayListParseScanPaperSizes);
                printJob.options = new ArrayList<>(arrayListParseScanToSizes);
            }
            PrintJob printJob2 = this.printJob;
            // Fax jobs: the fax sizes, reconciled the same way, are copied into unsupportedSizes.
            if (printJob2 instanceof FaxJob) {
                ArrayList arrayListParseFaxPaperSizes = parseFaxPaperSizes(jSONObjectN.getJSONArray("listOfSupportedPaperSize"));
                if (arrayListParseFaxPaperSizes.isEmpty()) {
                    this.errorDetail = "commandFailure";
                    return;
                }
                ArrayList arrayListParseFaxSizes = parseFaxSizes(jSONObjectN3.getJSONArray("listOfFax"));
                if (arrayListParseFaxSizes.isEmpty()) {
                    this.errorDetail = "commandFailure";
                    return;
                }
                adjustFaxSizes(arrayListParseFaxSizes, arrayListParseFaxPaperSizes);
                printJob2.unsupportedSizes = new ArrayList<>(arrayListParseFaxSizes);
            }
            PrintJob printJob3 = this.printJob;
            // Copy jobs: the reconciled copy sizes are copied into warnings.
            if (printJob3 instanceof CopyJob) {
                ArrayList arrayListParseSupportedPortraitSizes = parseSupportedPortraitSizes(jSONObjectN.getJSONArray("listOfSupportedPaperSize"));
                if (arrayListParseSupportedPortraitSizes.isEmpty()) {
                    this.errorDetail = "commandFailure";
                    return;
                }
                ArrayList arrayListParseCopyPortraitSizes = parseCopyPortraitSizes(jSONObjectN3.getJSONArray("listOfCopy"));
                if (arrayListParseCopyPortraitSizes.isEmpty()) {
                    this.errorDetail = "commandFailure";
                    return;
                }
                adjustCopySizes(arrayListParseCopyPortraitSizes, arrayListParseSupportedPortraitSizes);
                printJob3.warnings = new ArrayList<>(arrayListParseCopyPortraitSizes);
            }
            PrintJob printJob4 = this.printJob;
            // A second SendJob step reads scanCapabilities and stores the scan format names in
            // errors; options is already set by then, so a failure here leaves it in place.
            if (printJob4 instanceof SendJob) {
                JSONObject jSONObjectN4 = jSONObjectN.getJSONObject("scanCapabilities");
                ArrayList arrayListParseScanFormats = parseScanFormats(jSONObjectN4.getJSONArray("listOfSupportedCompressionType"), jSONObjectN4.getJSONArray("listOfSupportedDocumentFormat"));
                if (arrayListParseScanFormats.isEmpty()) {
                    this.errorDetail = "commandFailure";
                    return;
                }
                printJob4.errors = new ArrayList<>(arrayListParseScanFormats);
            }
            PrintJob printJob5 = this.printJob;
            // Fax resolutions: codes 1 to 4 map to DPI names and other codes are skipped, so [2,
            // 4, 9] gives [DPI_200X200, DPI_400X400].
            if (printJob5 instanceof FaxJob) {
                JSONArray jSONArray = jSONObjectN.getJSONObject("faxCapabilities").getJSONArray("listOfSupportedResolution");
                ArrayList arrayList = new ArrayList();
                try {
                    while (i10 < jSONArray.length()) {
                        int i11 = jSONArray.getInt(i10);
                        if (1 == i11) {
                            arrayList.add("DPI_200X100");
                        } else if (2 == i11) {
                            arrayList.add("DPI_200X200");
                        } else if (3 == i11) {
                            arrayList.add("DPI_200X400");
                        } else if (4 == i11) {
                            arrayList.add("DPI_400X400");
                        }
                        i10++;
                    }
                } catch (JSONException e10) {
                    // A non-numeric element ends the loop but keeps the names already read, unlike
                    // other JSON errors in this method, which propagate.
                    CNMLACmnLog.out(e10);
                }
                // This is the last step, so no return follows; on an empty result,
                // unsupportedResolutions keeps its previous value.
                if (!arrayList.isEmpty()) {
                    printJob5.unsupportedResolutions = new ArrayList<>(arrayList);
                } else {
                    this.errorDetail = "commandFailure";
                }
            }
        } catch (JSONException e11) {
            // Logged and rethrown so handleResponse sets analyzeResponseFailed; fields written
            // before the failure remain on printJob.
            CNMLACmnLog.out(e11);
            throw e11;
        }
    }

    /**
     * Marker type with no methods; run casts the listener to JobCallbackHub to reach scanTask.
     */
    public interface Listener {
    }

    /**
     * The base address gets /elf/fenvoria/v1/command appended by plain concatenation, so a base
     * ending in a slash produces a double slash. The printJob is kept and changed in place by
     * applyDeviceInfo.
     */
    public FenvoriaDeviceInfoCommand(@NonNull String str, @NonNull PrintJob printJob) {
        super(str.concat("/elf/fenvoria/v1/command"));
        this.printJob = printJob;
    }
}
