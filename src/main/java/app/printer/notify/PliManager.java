/*
 * Starts a one-time PLI receive from a printer on a background thread. getInstance lazily creates
 * the single manager, whose constructor prepares an "info/" folder and a "send.xml" path inside
 * the app's private "pli" directory. requestPli goes ahead only with analysis agreement and a
 * qualifying printer, claims the static started flag under lock, picks a MAC address, decodes a
 * freshly created seed into key bytes, and makes sure send.xml has a GUID. It then hands these to
 * a PliReceiveTask, but only when the first info file for that printer does not exist yet.
 */
package app.printer.notify;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

import app.agreement.AgreementManager;
import app.agreement.AgreementState;

import coroutines.Base64Codec;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

import app.log.upload.LogBuffer;
import pli.PliUtils;

public final class PliManager {
    public static boolean started;
    public static PliManager instance;
    public static android.os.Handler handler;
    public static app.log.upload.HttpLogUploader cache;
    public static final Object lock = new Object();
    public int sequence = 1;
    public final LogBuffer xmlStore = new LogBuffer();
    public final String infoDir;
    public final String sendXmlPath;

    public PliManager() {
        // getDir with mode 0 (private) creates the pli directory if needed, so only the info
        // subfolder can be missing below.
        String pliDir = MyApplication.getAppContext().getDir("pli", 0).getAbsolutePath() + File.separator;
        infoDir = androidx.compose.runtime.changelist.PairConcat.concat(pliDir, "info/");
        sendXmlPath = androidx.compose.runtime.changelist.PairConcat.concat(pliDir, "send.xml");
        File file = new File(infoDir);
        if (!file.exists()) {
            try {
                file.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
            }
            file.exists();
        }
    }

    // Builds "<dir><model code>_<mac without colons>_<three-digit number>"; numbers 1 to 99 only
    public static String buildFileName(int number, String dir, String modelName, String macAddress) {
        // Model names without a code and numbers outside 1 to 99 give null; otherwise 7 becomes
        // "007", 42 becomes "042", and a MAC such as "AA:BB" is joined as "AABB".
        String modelCode = PliUtils.toModelCode(modelName);
        if (modelCode == null) {
            return null;
        }
        if (number < 1) {
            return null;
        }
        String suffix;
        if (number < 10) {
            suffix = "00" + Integer.toString(number);
        } else {
            if (number >= 100) {
                return null;
            }
            suffix = "0" + Integer.toString(number);
        }
        return dir + modelCode + "_" + macAddress.replace(":", "") + "_" + suffix;
    }

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public static synchronized PliManager getInstance() {
        if (instance == null) {
            instance = new PliManager();
        }
        return instance;
    }

    @Nullable
    public static String findMacAddress(@NonNull PrinterDevice printer) {
        // Tries the wired address, then wireless, then wireless access point, treating an empty
        // string like null.
        String wiredMacAddress = printer.getWiredMacAddress();
        if (wiredMacAddress != null && !wiredMacAddress.equals("")) {
            return wiredMacAddress;
        }
        String wirelessMacAddress = printer.getWirelessMacAddress();
        if (wirelessMacAddress != null && !wirelessMacAddress.equals("")) {
            return wirelessMacAddress;
        }
        String wirelessApMacAddress = printer.getWirelessApMacAddress();
        if (wirelessApMacAddress != null && !wirelessApMacAddress.equals("")) {
            return wirelessApMacAddress;
        }
        return null;
    }

    public final void requestPli(PrinterDevice printer) {
        if (AgreementManager.INSTANCE.getAnalysisAgreement() != AgreementState.AGREE) {
            return;
        }
        if (printer != null && printer.getPliSupport() == 2 && printer.getIpAddress() != null && printer.getMacAddress() != null
                && printer.getModelName() != null) {
            // The check and set share one lock so only one caller passes; the flag stays set even
            // when a later step below returns early.
            synchronized (lock) {
                if (started) {
                    return;
                }
                started = true;
            }
            String ipAddress = printer.getIpAddress();
            String macAddress = findMacAddress(printer);
            if (macAddress == null) {
                return;
            }
            String modelName = printer.getModelName();
            String seed = PliUtils.createSeed();
            // A null result means the seed did not decode, and the request stops.
            byte[] publicKey = Base64Codec.decode(seed);
            if (publicKey == null) {
                return;
            }
            synchronized (lock) {
                sequence = 1;
            }
            String fileName = buildFileName(1, infoDir, modelName, macAddress);
            // If the first info file for this model and MAC already exists, no receive is started.
            if (fileName != null && !new File(fileName).exists()) {
                // The GUID comes from send.xml, else from PrinterSettings.almPath, in which case
                // it is also written into send.xml through the LogBuffer; with neither, nothing
                // starts.
                String guid = LogBuffer.processLogText(sendXmlPath, "GUID");
                if (guid == null) {
                    guid = LogBuffer.processLogText(PrinterSettings.getInstance().almPath, "GUID");
                    if (guid == null) {
                        return;
                    }
                    LogBuffer store = xmlStore;
                    store.replaceString("GUID", guid);
                    store.flush(sendXmlPath);
                }
                // The receive runs on a new thread so the caller is not blocked.
                new Thread(new PliReceiveTask(this, ipAddress, macAddress, publicKey, modelName, guid, seed)).start();
            }
        }
    }
}
