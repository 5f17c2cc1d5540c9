/*
 * Builds the lists of CNMLSettingItem rows that the print settings screens show, and stores text
 * as hex-encoded XOR data. buildJobSettings reads the shared SettingsApplier.currentSetting and
 * PrintJobState.instance. It then either collects a summary of current values (type 0) or the
 * choices for one setting, mostly through addSettingItems, and replaces the adapter's items with
 * the result. readEncryptedFile and writeEncryptedFile take the XOR key from the name of the
 * file's parent folder, so a file only reads back under that same folder name. getErrorMessage
 * maps status codes to localized strings.
 */
package app.printing.settings;

import android.content.Context;

import app.braverix.MeapResponseHelper;
import app.prefs.CountryStatusMessages;
import app.print.document.DocumentManager;
import app.printing.feature.PrintFeatures;
import print.ui.DialogUtils;
import adapter.ItemListAdapter;
import app.printpreview2.PrintJobState;
import printsettings.GeniePrintSetting;
import printsettings.SettingsApplier;

import com.google.android.gms.internal.measurement.N4_2;
import com.google.android.gms.internal.measurement.O4_2;
import com.google.android.gms.internal.measurement.a6_2;
import com.google.android.gms.internal.measurement.d6_2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintSetting;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

import app.measurement.SettingSource;

public final class PrintSettingsBuilder implements SettingSource {
    public final int type;

    public PrintSettingsBuilder(int type) {
        this.type = type;
    }

    /**
     * Appends the choices offered for key to list and never clears the list first. Nothing is
     * added when there is no setting, or when the setting holds no current value for key, even if
     * it lists contents for that key.
     */
    public static void addSettingItems(GeniePrintSetting setting, String key, ArrayList<CNMLSettingItem> list) {
        if (setting == null) {
            return;
        }
        String value = setting.getValue(key);
        if (value == null) {
            return;
        }
        List<CNMLSettingItem> contents = setting.getContents(key);
        // ColorMode in the restricted local case keeps every listed choice except AutoColor.
        if ("ColorMode".equals(key) && DialogUtils.isNupLimited() && PrintJobState.instance.isLocal) {
            if (contents != null) {
                for (CNMLSettingItem item : contents) {
                    if ("AutoColor".equals(item.getValue())) {
                        continue;
                    }
                    list.add(item);
                }
            }
        } else if ("JobExecMode".equals(key)) {
            // Choices come out in this fixed order, whatever order the device lists them in.
            // Values outside these three are dropped, and for a repeated value only the first
            // match is kept.
            String[] modes = {"Print", "Store", "Secured"};
            for (String mode : modes) {
                CNMLSettingItem found = null;
                if (contents != null) {
                    for (CNMLSettingItem item : contents) {
                        if (item != null && mode.equals(item.getValue())) {
                            found = item;
                            break;
                        }
                    }
                }
                if (found != null) {
                    list.add(found);
                }
            }
        } else {
            if ("NumberUpInDocument".equals(key)) {
                PrintJobState session = PrintJobState.instance;
                String previewMethod = setting.getValue("PreviewMethod");
                // && binds tighter than ||, so this reads (preview and restricted) or
                // a cloud job or (preview and Cloud preview method).
                if (session.isLocal && DialogUtils.isNupLimited() || session.isCloud
                        || session.isLocal && "Cloud".equals(previewMethod)) {
                    // Only 1-up and 2-up layouts are offered here
                    if (contents != null) {
                        for (CNMLSettingItem item : contents) {
                            if (!"1UP".equals(item.getValue()) && !"2UP".equals(item.getValue())) {
                                continue;
                            }
                            list.add(item);
                        }
                    }
                    // Returning here skips the generic copy below, so the other layouts never
                    // reach the list.
                    return;
                }
            }
            if ("PageSize".equals(key)) {
                if (contents != null) {
                    for (CNMLSettingItem item : contents) {
                        // The double postcard size is never offered.
                        if ("dbl_postcard".equals(item.getValue())) {
                            continue;
                        }
                        list.add(item);
                    }
                    PrintJobState session = PrintJobState.instance;
                    CNMLDevice defaultDevice = CNMLDeviceManager.getDefaultDevice();
                    // An extra UserSettingPaperSize row is added for a local job on a default
                    // device whose function type is "1". It starts selected only when the current
                    // PageSize already has that value. It is reached only when the device listed
                    // contents.
                    if (defaultDevice != null && session.isLocal && "1".equals(defaultDevice.getFunctionType())) {
                        list.add(createItem("PageSize", "UserSettingPaperSize", "UserSettingPaperSize".equals(value)));
                    }
                }
            } else if ("OutputPartition".equals(key)) {
                if (contents != null) {
                    // OutputPartition and every remaining key copy all listed choices unchanged,
                    // in the device's order.
                    list.addAll(contents);
                }
            } else {
                if (contents != null) {
                    list.addAll(contents);
                }
            }
        }
    }

    /**
     * Builds an unselected row showing the current value of key, or an empty value when there is
     * no current setting.
     */
    public static CNMLSettingItem createCurrentItem(String key) {
        CNMLPrintSetting current = SettingsApplier.currentSetting;
        return createItem(key, current != null ? current.getValue(key) : "", false);
    }

    /**
     * Every item is created with its third constructor argument set to true; only the selection
     * flag varies between callers.
     */
    public static CNMLSettingItem createItem(String key, String value, boolean selected) {
        return new CNMLSettingItem(key, value, true, selected);
    }

    /**
     * Returns null when the file is missing, when reading it throws, or when the path has no
     * parent folder to serve as the key.
     */
    public static String readEncryptedFile(String path) {
        File file = new File(path);
        String text = null;
        if (file.exists()) {
            StringBuilder builder = new StringBuilder();
            InputStreamReader streamReader = null;
            BufferedReader reader = null;
            try {
                streamReader = new InputStreamReader(new FileInputStream(file), "UTF-8");
                reader = new BufferedReader(streamReader);
                // Lines are joined without separators, so line breaks in the file are lost before
                // decoding.
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    builder.append(line);
                }
                text = builder.toString();
            } catch (IOException e) {
                text = null;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
                if (streamReader != null) {
                    try {
                        streamReader.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        if (text == null) {
            return null;
        }
        // The name of the parent folder is the XOR key
        String[] parts = path.split("/", 0);
        // With limit 0, split drops trailing empty strings. "/data/box/f.txt" gives ["", "data",
        // "box", "f.txt"] and key "box"; a bare "f.txt" gives one part and returns null.
        String key = 2 <= parts.length ? parts[parts.length - 2] : null;
        if (key == null) {
            return null;
        }
        // Hex text never contains a comma, so a comma marks the paired format.
        if (text.contains(",")) {
            // Entries are "encoded,plain" pairs separated by '&'
            String[] entries = text.split("&", 0);
            StringBuilder builder = new StringBuilder();
            // Only the first field of each pair is decoded and the second is copied as is. Extra
            // fields are dropped, entries without a comma are skipped, and every kept pair,
            // including the last, is followed by '&'.
            for (String entry : entries) {
                String[] fields = entry.split(",", 0);
                if (2 <= fields.length) {
                    builder.append(MeapResponseHelper.xorWithKey(fields[0], key));
                    builder.append(",");
                    builder.append(fields[1]);
                    builder.append("&");
                }
            }
            return builder.toString();
        }
        // Plain hex, as written by writeEncryptedFile, is decoded as a whole.
        return MeapResponseHelper.xorWithKey(text, key);
    }

    /**
     * Type 0 builds the summary, and types 2 to 18 each build the rows for one setting. Type 1 and
     * any other value give an empty list. The target's items are replaced, never merged.
     */
    public static void buildJobSettings(ItemListAdapter<CNMLSettingItem> target, int type) {
        if (target == null) {
            return;
        }
        Context context = MyApplication.getAppContext();
        PrintJobState session = PrintJobState.instance;
        GeniePrintSetting setting = SettingsApplier.currentSetting;
        ArrayList<CNMLSettingItem> list = new ArrayList<>();
        if (type != 0) {
            switch (type) {
                case 2:
                    if (context != null && setting != null) {
                        list.add(createItem("DocumentName", setting.getValue("DocumentName"), false));
                        String value = setting.getValue("UserBox");
                        // A missing or empty box number is shown as "0".
                        list.add(createItem("UserBox", value == null || "".equals(value) ? "0" : value, false));
                    }
                    break;
                case 3:
                    addSettingItems(setting, "PageSize", list);
                    if (setting != null && !PrintFeatures.isMarginTypeHidden()) {
                        list.add(createItem("MarginType", setting.getValue("MarginType"), false));
                    }
                    break;
                case 4:
                    if (setting != null) {
                        String rangeMode = session.printRange;
                        boolean selectedRange;
                        boolean nowPage;
                        boolean allPages;
                        // Exactly one of the three flags ends up true, and a null or unknown
                        // printRange selects PrintRangeAll. Example: "PrintRangeSelected" marks
                        // only the third row.
                        if ("PrintRangeNowPage".equals(rangeMode)) {
                            selectedRange = false;
                            nowPage = true;
                            allPages = false;
                        } else if (!"PrintRangeSelected".equals(rangeMode)) {
                            selectedRange = false;
                            nowPage = false;
                            allPages = true;
                        } else {
                            selectedRange = true;
                            nowPage = false;
                            allPages = false;
                        }
                        list.add(createItem("PrintRange", "PrintRangeAll", allPages));
                        // The current-page row is left out only for cloud-only sessions whose
                        // document cannot print its current page.
                        if (!session.isCloudOnly() || DocumentManager.getInstance().canPrintNowPage()) {
                            list.add(createItem("PrintRange", "PrintRangeNowPage", nowPage));
                        }
                        list.add(createItem("PrintRange", "PrintRangeSelected", selectedRange));
                    }
                    break;
                case 5:
                    addSettingItems(setting, "InputSlot", list);
                    break;
                case 6:
                    addSettingItems(setting, "ColorMode", list);
                    break;
                case 7:
                    if (setting != null) {
                        list.add(createItem("JobAccountID", setting.getValue("JobAccountID"), false));
                        list.add(createItem("JobAccountPassword", setting.getValue("JobAccountPassword"), false));
                        list.add(createItem("AuthenticateWhenPrint", setting.getValue("AuthenticateWhenPrint"), false));
                    }
                    break;
                case 8:
                    if (context != null && setting != null) {
                        list.add(createItem("DocumentName", setting.getValue("DocumentName"), false));
                        list.add(createItem("SecuredPassword", setting.getValue("SecuredPassword"), false));
                        list.add(createItem("CheckUserWhenSecured", setting.getValue("CheckUserWhenSecured"), false));
                    }
                    break;
                case 9:
                    // This value comes from the session, not from the current setting.
                    list.add(createItem("PreviewMethod", session.getPreviewMethod(), false));
                    break;
                case 10:
                    addSettingItems(setting, "Duplex", list);
                    break;
                case 11:
                    addSettingItems(setting, "UserManagement", list);
                    break;
                case 12:
                    if (setting != null) {
                        list.add(createItem("UserName", setting.getValue("UserName"), false));
                        list.add(createItem("UserAuthenticationPassword", setting.getValue("UserAuthenticationPassword"), false));
                        list.add(createItem("AuthenticateWhenPrint", setting.getValue("AuthenticateWhenPrint"), false));
                    }
                    break;
                case 13:
                    addSettingItems(setting, "Staple", list);
                    break;
                case 14:
                    addSettingItems(setting, "Resolution", list);
                    break;
                case 15:
                    addSettingItems(setting, "NumberUpInDocument", list);
                    break;
                case 16:
                    addSettingItems(setting, "Date", list);
                    break;
                case 17:
                    addSettingItems(setting, "OutputPartition", list);
                    break;
                case 18:
                    addSettingItems(setting, "ReversePrint", list);
                    break;
                default:
                    break;
            }
        } else {
            // Overview of the current settings
            ArrayList<CNMLSettingItem> overview = new ArrayList<>();
            if (setting != null) {
                if (setting.getValue("JobExecMode") != null) {
                    overview.add(createCurrentItem("JobExecMode"));
                }
                if (setting.getValue("UserManagement") != null) {
                    overview.add(createCurrentItem("UserManagement"));
                }
                if (setting.getValue("PageSize") != null) {
                    overview.add(createCurrentItem("PageSize"));
                }
                if (setting.getValue("Copies") != null) {
                    overview.add(createCurrentItem("Copies"));
                }
                // The range row needs both ends set, and its text is rendered by the session from
                // the current setting.
                if (setting.getValue("PrintRangeFrom") != null && setting.getValue("PrintRangeTo") != null) {
                    GeniePrintSetting current = SettingsApplier.currentSetting;
                    overview.add(createItem("PrintRange",
                            current != null && session != null ? session.getPrintRangeText(current, true) : "", false));
                }
                if (setting.getValue("InputSlot") != null) {
                    overview.add(createCurrentItem("InputSlot"));
                }
                CNMLDevice defaultDevice = CNMLDeviceManager.getDefaultDevice();
                // ColorMode is summarized only for a default device that is color or manually
                // registered.
                if (defaultDevice != null && (defaultDevice.isColor() || defaultDevice.isManuallyRegister())
                        && setting.getValue("ColorMode") != null) {
                    overview.add(createCurrentItem("ColorMode"));
                }
                if (setting.getValue("Duplex") != null) {
                    overview.add(createCurrentItem("Duplex"));
                }
                if (setting.getValue("Staple") != null) {
                    overview.add(createCurrentItem("Staple"));
                }
                if (setting.getValue("NumberUpInDocument") != null) {
                    overview.add(createCurrentItem("NumberUpInDocument"));
                }
                // Resolution is hidden in the same restricted local case that trims ColorMode and
                // layouts.
                if (setting.getValue("Resolution") != null && (!session.isLocal || !DialogUtils.isNupLimited())) {
                    overview.add(createCurrentItem("Resolution"));
                }
                if (setting.getValue("PreviewMethod") != null && session.isLocal && session.getPdfDirectMode() == 0
                        && !CountryStatusMessages.isOutOfService() && !PrintJobState.isImageFile()) {
                    // Unlike the other summary rows, this one carries a null value.
                    overview.add(createItem("PreviewMethod", null, false));
                }
                if (setting.getValue("Date") != null && PrintFeatures.isDateAvailable()) {
                    overview.add(createCurrentItem("Date"));
                }
                if (setting.getValue("OutputPartition") != null) {
                    overview.add(createCurrentItem("OutputPartition"));
                }
                if (setting.getValue("ReversePrint") != null) {
                    overview.add(createCurrentItem("ReversePrint"));
                }
            }
            list = new ArrayList<>(overview);
        }
        target.items = list;
    }

    /**
     * Without an application context, or for codes 0, 350 and 450, the result is an empty string.
     * Codes 201 and 204 share one message, 200, 303 and 501 each get their own, and every other
     * code gets a general status message.
     */
    public static String getErrorMessage(int code) {
        Context context = MyApplication.getAppContext();
        if (context == null) {
            return "";
        }
        if (code == 0) {
            return "";
        }
        if (code != 204) {
            if (code == 303) {
                return context.getString(R.string.print_settings_builder_text_1bb);
            }
            if (code == 350 || code == 450) {
                return "";
            }
            if (code == 501) {
                return context.getString(R.string.print_settings_builder_text);
            }
            if (code == 200) {
                return context.getString(R.string.print_status_controller_message_1ba);
            }
            if (code != 201) {
                return context.getString(R.string.print_status_controller_status_message);
            }
        }
        return context.getString(R.string.print_status_controller_message_1b9);
    }

    public static int writeEncryptedFile(String path, String text) {
        // The name of the parent folder is the XOR key
        String[] parts = path.split("/", 0);
        String key = 2 <= parts.length ? parts[parts.length - 2] : null;
        if (key == null) {
            return -1;
        }
        String encoded = null;
        try {
            byte[] bytes = text.getBytes("UTF-8");
            byte[] keyBytes = new byte[0];
            // The key text is repeated until its bytes cover the text, as in xorWithKey.
            while (keyBytes.length < bytes.length) {
                keyBytes = (new String(keyBytes, "UTF-8") + key).getBytes("UTF-8");
            }
            byte[] xored = new byte[bytes.length];
            for (int i = 0; i < bytes.length; i++) {
                xored[i] = (byte) (bytes[i] ^ keyBytes[i]);
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : xored) {
                // Each byte becomes two lowercase, zero-padded hex digits (0x0a gives "0a"), so
                // the output is twice the byte count and xorWithKey can split it back in pairs.
                String hex = Integer.toHexString(b & 0xff);
                if (hex.length() == 1) {
                    builder.append('0');
                }
                builder.append(hex);
            }
            encoded = builder.toString();
        } catch (NumberFormatException | UnsupportedEncodingException e) {
        }
        if (encoded == null) {
            return -1;
        }
        File file = new File(path);
        // Any existing file is removed first, and a failed delete returns -1 instead of
        // overwriting.
        if (file.exists() && !file.delete()) {
            return -1;
        }
        try {
            // Failure here is judged by the existence check that follows rather than by the
            // exception.
            file.createNewFile();
        } catch (IOException e) {
        }
        if (!file.exists()) {
            return -1;
        }
        OutputStreamWriter writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write(encoded);
        } catch (IOException e) {
            return -1;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
        // 0 means written; each failure path above returns -1.
        return 0;
    }

    @Override
    public Object zza() {
        // Type 3 reads one supplier and any other type reads another; both results are returned
        // without conversion.
        switch (type) {
            case 3:
                return ((N4_2) O4_2.supplier.get()).zza();
            default:
                return ((d6_2) a6_2.supplier.get()).zza();
        }
    }
}
