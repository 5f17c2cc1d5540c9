/*
 * Wraps a discovered CNMLDevice as a Printer of category 3 and holds the device's capability, EIS
 * and configuration XML responses with their parsed objects and parse flags. PrefsBinder persists
 * these through the @PrefKey fields. The device capability XML is kept encrypted:
 * encryptXmlCapDeviceIfNeeded moves plaintext from capDeviceXml into two Base64 fields under a key
 * derived from model name and MAC address, and getCapDeviceXml reverses this. parseCapabilities
 * rebuilds the parsed objects from the stored XML. load reruns parsing and encryption once when
 * the stored sdk_version differs from 40000.
 */
package app.printer.discovery2;

import prefs.PrefKey;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.net.PrefsBinder;
import app.net.PrinterCodec;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.CapabilityClient;
import printer.Printer;
import scanner.network.ScanConnection;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSCapabilityResponseDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSCapabilityResponseEis;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSConfigurationResponseDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSResponseCommon;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSCapabilityDeviceInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSResponseInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.util.struct.CipherData;

public final class PrinterDeviceInfo extends Printer {


    @PrefKey(key = "cap_device")
    @Nullable
    public String capDeviceXml;

    @NonNull
    public final CNMLDevice device;

    /**
     * Base64 of the encrypted data. It pairs with encryptedCapDeviceParams, and both are written
     * together because decoding needs both.
     */
    @PrefKey(key = "ywqyeoincoNibniuhdsuJoiajcoSHN")
    public String encryptedCapDevice;

    @PrefKey(key = "oiwjfadnvjndejfiwjbnvjfbnnVIJn")
    public String encryptedCapDeviceParams;
    public boolean hasNavigatedToIdRegistration;

    @PrefKey(key = "cap_device_data")
    public CLSSCapabilityResponseDevice capabilityDevice;

    @PrefKey(key = "cap_eis")
    @Nullable
    public String capEisXml;

    @PrefKey(key = "cap_device_parsed")
    public boolean capDeviceParsed;

    @PrefKey(key = "cap_eis_parsed")
    public boolean capEisParsed;

    @PrefKey(key = "conf_device_data")
    public CLSSConfigurationResponseDevice configurationDevice;
    public static final List<String> MODEL_CODES = Collections.unmodifiableList(new ArrayList(Arrays.asList(new String[]{"CJ1128F", "CJ1128P"})));
    /**
     * A fresh object starts at 0xFFFF, which is 65535.
     */
    @PrefKey(key = "ars_contract_status")
    public int arsContractStatus = 0xFFFF;

    @PrefKey(key = "conf_device")
    @Nullable
    public String confDeviceXml;

    @PrefKey(key = "pli_agreement_type")
    public int pliAgreementType;

    @PrefKey(key = "conf_device_parsed")
    public boolean confDeviceParsed;

    @PrefKey(key = "status_device")
    public String statusDevice;

    /**
     * True when the response code is 1, or otherwise when the detail code is 3 or 4. Any parse
     * exception yields false.
     */
    public static boolean isSuccessResponse(String response) {
        try {
            CLSSResponseInfo respInfo = new CLSSResponseCommon(response);
            int result = respInfo.response;
            if (result == 1) {
                return true;
            } else {
                return respInfo.responseDetail == 3 || respInfo.responseDetail == 4;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /** Hex MD5 of model name and MAC address, used as the key for the stored capability XML. */
    @Nullable
    public final String getCipherKey() {
        // The key changes whenever model name or MAC changes, so both must be set before
        // encrypting or decrypting. The constructor sets them first.
        String str = getModelName() + "_" + getMacAddress();
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        md.update(str.getBytes());
        StringBuilder hashString = new StringBuilder();
        for (byte b : md.digest()) {
            // Each byte is masked to 0..255 and written as two lowercase hex digits, giving a
            // 32-character key.
            hashString.append(String.format("%1$02x", b & 0xFF));
        }
        return hashString.toString();
    }

    @NonNull
    public final String getDeviceNumberOrEmpty() {
        return this.device.getDeviceNumber() != null ? this.device.getDeviceNumber() : "";
    }

    @NonNull
    public final String getCapDeviceXml() {
        // Encrypts any pending plaintext first, so the result always comes from the encrypted
        // fields.
        encryptXmlCapDeviceIfNeeded();

        String decoded;

        if (!TextUtils.isEmpty(this.encryptedCapDevice)) {
            byte[] cipher1 = android.util.Base64.decode(this.encryptedCapDevice.getBytes(), android.util.Base64.DEFAULT);
            byte[] cipher2 = android.util.Base64.decode(this.encryptedCapDeviceParams.getBytes(), android.util.Base64.DEFAULT);
            CipherData data = new CipherData(cipher1, cipher2);
            try {
                decoded = PrinterCodec.decode(data,"cap_device", getCipherKey());
            } catch (Exception e) {
                // A failed decode yields "" instead of propagating, as does an absent encrypted
                // value.
                decoded = "";
            }
        }
        else{ decoded = "";}
        return decoded;
    }

    public final void checkDeviceType() {

        int platform = this.device.getPlatformId();
        if(platform == 200) {
            "1".equals(this.device.getDeviceType());
        }
    }

    public final void encryptXmlCapDeviceIfNeeded() {
        String str = "";

        if (!TextUtils.isEmpty(this.capDeviceXml)) {
            try {
                CipherData ciphedParams = PrinterCodec.encode(this.capDeviceXml, "cap_device", getCipherKey());
                this.encryptedCapDevice = android.util.Base64.encodeToString(ciphedParams.getData(), android.util.Base64.DEFAULT);
                this.encryptedCapDeviceParams = android.util.Base64.encodeToString(ciphedParams.getParams(), android.util.Base64.DEFAULT);
                // Plaintext is cleared only on success. A failed encryption leaves it in place to
                // be retried on the next call. Because it becomes "" and not null,
                // hasCapability(2) still reports true afterwards.
                this.capDeviceXml = str;
            } catch (Exception e) {
                e.toString();
            }
        }
    }

    public final int parseCapabilities() {

        // Resets every flag so each source is parsed again from the current XML.
        this.capEisParsed = false;
        this.confDeviceParsed = false;
        this.capDeviceParsed = false;
        parseCapDevice();

        String response = this.confDeviceXml;
        if (response != null && !this.confDeviceParsed) {
            try {
                this.configurationDevice = new CLSSConfigurationResponseDevice(response);
                this.confDeviceParsed = true;
            } catch (CLSS_Exception e) {
            }
        }

        // The EIS capability is only checked for being parseable; the parsed object is not kept.
        String eisResponse = this.capEisXml;
        if (eisResponse != null) {
            try {
                if (!this.capEisParsed) {
                    new CLSSCapabilityResponseEis(eisResponse);
                    this.capEisParsed = true;
                }
            } catch (Exception e) {
            }
        }

        // Returns 0 only when both the device capability and the configuration parsed. Otherwise
        // it returns -5, for example when confDeviceXml is null. The EIS result does not affect
        // it.
        if (this.capDeviceParsed && this.confDeviceParsed) {
            return 0;
        }
        return -5;
    }

    public final void parseCapDevice() {

        // Run first so any plaintext XML is encrypted before it is read back for parsing.
        getCapDeviceXml();
        if (!this.capDeviceParsed) {
            try {
                this.capabilityDevice = new CLSSCapabilityResponseDevice(getCapDeviceXml());
                this.capabilityDevice.encryptProductSerialnumberIfNeeded();
                this.capDeviceParsed = true;
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final String getNickname() {
        String customName = this.device.getCustomName();
        String deviceName = this.device.getDeviceName();
        // An empty custom name falls back to the device name.
        if (CNMLJCmnUtil.isEmpty(customName)) {
            customName = deviceName;
        }
        return customName;
    }

    @Override
    public final void setNickname(String name) {
        this.device.setCustomName(name);
        // Re-registers the device with the manager so the new custom name is kept there.
        CNMLDeviceManager.registerDevice(this.device);
    }

    @Override
    public final void save(SharedPreferences prefs) {

        super.save(prefs);
        CNMLDeviceManager.registerDevice(this.device);
        prefs.edit().putBoolean("has_navigated_to_canon_id_registration_ep", this.hasNavigatedToIdRegistration).apply();
        // Writes every @PrefKey field after the base fields and the registration flag.
        PrefsBinder.saveObject(prefs, this);
    }

    public final boolean updateConfigPrintDevice(int i) {
        // Acts only when bit 16 (configuration) is set. For example, 18 (2 | 16) passes and 2 does
        // not.
        if ((i & 16) != 0) {

            CapabilityClient capabilityClient = new CapabilityClient();
            // Zero means the socket opened. The socket is closed right after the request, before
            // the response is parsed.
            if (capabilityClient.openSocket(getIpAddress()) == 0) {
                int result = capabilityClient.getCapability(i);
                ScanConnection socket = capabilityClient.socket;
                if (socket != null) {
                    socket.close();
                    capabilityClient.opened = false;
                }

                if (result == 0) {
                    try {
                        // The XML is stored before parsing, so a parse failure keeps the new XML
                        // but returns false.
                        this.confDeviceXml = capabilityClient.configuration16;
                        this.configurationDevice = new CLSSConfigurationResponseDevice(this.confDeviceXml);
                        boolean res = true;
                        return res;
                    } catch (CLSS_Exception e) {
                    }
                }
            }
        }
        return false;
    }

    public final String getPdrID() {
        CLSSCapabilityDeviceInfo capInfo = this.capabilityDevice;
        // Falls back to "0" when no capability object or pdrID is present, or pdrID is empty.
        return (capInfo == null || capInfo.pdrID == null || capInfo.pdrID.isEmpty()) ? "0" : this.capabilityDevice.pdrID;
    }

    @Override
    public final void load(SharedPreferences prefs) {
        super.load(prefs);

        this.hasNavigatedToIdRegistration = prefs.getBoolean("has_navigated_to_canon_id_registration_ep", false);
        PrefsBinder.loadFromPrefs(prefs, "", this);

        // Data stored by another SDK version is parsed and encrypted again.
        int version = prefs.getInt("sdk_version", 0);
        // Absent data reads as 0, so older stored data also migrates. Storing 40000 and saving
        // afterwards makes the migration run only once.
        if (version != 40000) {
            parseCapabilities();
            encryptXmlCapDeviceIfNeeded();
            if (this.capabilityDevice != null) {
                this.capabilityDevice.encryptProductSerialnumberIfNeeded();
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("sdk_version", 40000);
            editor.apply();
            PrefsBinder.saveObject(prefs, this);
        }
    }

    /** 2: device capability, 4: EIS capability, 16: device configuration. */
    public final boolean hasCapability(int capability) {
        switch (capability) {
            case 2:
                return this.capDeviceXml != null;
            case 4:
                return this.capEisXml != null;
            case 16:
                return this.confDeviceXml != null;
            default:
                // Any other value throws IllegalArgumentException.
                throw new IllegalArgumentException("unknown type was specified.");
        }
    }

    public PrinterDeviceInfo(@NonNull CNMLDevice device) {

        super();
        this.device = device;
        setDeviceCategory(3);
        String value = device.getIpAddress();
        // Each of IP address, MAC address and model name must be non-null, or the constructor
        // throws NullPointerException.
        Objects.requireNonNull(value);
        this.setIpAddress(value);
        value = device.getMacAddress();
        Objects.requireNonNull(value);
        this.setMacAddress(value);
        value = device.getModelName();
        Objects.requireNonNull(value);
        this.setModelName(value);
        this.getIpAddress();
        Authenticator auth = Authenticator.INSTANCE;
        this.getMacAddress();
        this.getModelName();
    }

}
