package arc.network;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

/**
 * Builds the device command bodies: {"command":[{"commandName":name},{"commandParam":params}]},
 * the form whose reply carries the command's result in the second "reply" entry.
 */
public final class FenvoriaCommandUtil {

    private FenvoriaCommandUtil() {
    }

    public static JSONObject createCommand(String commandName, JSONArray commandParam) throws JSONException {
        JSONArray commands = new JSONArray();
        commands.put(new JSONObject().put("commandName", commandName));
        commands.put(new JSONObject().put("commandParam", commandParam));
        return new JSONObject().put("command", commands);
    }

    public static JSONObject buildCommand(String commandName, JSONArray commandParam) throws JSONException {
        return createCommand(commandName, commandParam);
    }

    /**
     * True until the user has declined, in the save-Wi-Fi dialog, to keep this phone's Wi-Fi
     * setting (PermanentAgreementCondition 2).
     */
    public static boolean needsWifiSettings(PrinterDevice printer) {
        return printer != null && MyApplication.getAppContext()
                .getSharedPreferences("WifiSettingsPermanentConfirmRecorded", Context.MODE_PRIVATE)
                .getInt("PermanentAgreementCondition", 0) != 2;
    }
}
