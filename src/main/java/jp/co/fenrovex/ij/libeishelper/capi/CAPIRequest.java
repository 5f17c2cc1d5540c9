/*
 * Builds the registration request for the CAP service: an XML document describing the device,
 * wrapped as a form field, plus the matching HTTP headers. All values come from the one
 * CAPIRequestParam held for the object's lifetime. createBodyRaw picks an area code from the
 * device region and writes the communication block. It then writes the product block, encrypting
 * any printer IDs through CAPICrypt with region-specific key material from FxStrUtil. createBody
 * URL-encodes that XML as the message field, and createHeader supplies the headers to send with
 * it.
 */
package jp.co.fenrovex.ij.libeishelper.capi;

import androidx.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.fenrovex.ij.libeishelper.EisHelper;
import jp.co.fenrovex.ij.libeishelper.tools.CommonUtil;
import jp.co.fenrovex.ij.libeishelper.tools.EISLog;
import jp.co.fenrovex.ij.libeishelper.tools.FxStrUtil;

public class CAPIRequest {

    /**
     * Area written into cap:area; toString yields the numeric code, so JPN appears as 0, CEL as 1
     * and USA as 2.
     */
    public enum CAPIAreaCode {
        JPN(0),
        CEL(1),
        USA(2);

        private final int code;

        CAPIAreaCode(int code) {
            this.code = code;
        }

        @NonNull
        @Override
        public String toString() {
            return String.valueOf(code);
        }
    }

    /**
     * Source of every value in the body and headers; it is only read here.
     */
    private final CAPIRequestParam capiRequestParam;

    public CAPIRequest(CAPIRequestParam capiRequestParam) {
        this.capiRequestParam = capiRequestParam;
    }

    private String createBodyRaw(boolean requiresAdditionalDeviceInfo, EisHelper.CpcRegistrationStatus cpcRegistrationStatus) {
        // JPN stays the area for a null, empty or unmatched region.
        CAPIAreaCode areaCode = CAPIAreaCode.JPN;
        String userAgent = capiRequestParam.getUserAgent();

        // Worked example: region "4" selects CEL, so "<cap:area>1</cap:area>" is written and the
        // device_region element is added further down.
        if (!CommonUtil.isNullOrEmpty(capiRequestParam.getDeviceRegion()) && (capiRequestParam.getDeviceRegion().equals("4") || capiRequestParam.getDeviceRegion().equals(""))) {
            areaCode = CAPIAreaCode.CEL;
        } else if (!CommonUtil.isNullOrEmpty(capiRequestParam.getDeviceRegion()) && (capiRequestParam.getDeviceRegion().equals("3") || capiRequestParam.getDeviceRegion().equals(""))) {
            areaCode = CAPIAreaCode.USA;
        }

        StringBuilder body = new StringBuilder();

        body.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        body.append("<registration:req_0122");

        {
            body.append(" xmlns:registration=\"http://www.service.example/registration\"");
            body.append(" xmlns:cap=\"http://www.service.example/cap\"");
            body.append(" xmlns:ijreg=\"http://www.vendor.example/ns/wdp/2016/06/ijreg\"");
            body.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema-instance\">");
        }

        body.append("<cap:communication>");

        {
            body.append("<cap:protocol>1.00</cap:protocol>");

            body.append("<cap:area>").append(areaCode).append("</cap:area>");

            // Skipped when the agent is empty, though CAPIRequestParam always builds it with text.
            if (!CommonUtil.isNullOrEmpty(userAgent)) {
                body.append("<cap:agent>").append(userAgent).append("</cap:agent>");
            }

            // Inserts a colon into the time zone offset
            SimpleDateFormat sdf = new SimpleDateFormat("", Locale.ENGLISH) {
                @NonNull
                @Override
                public StringBuffer format(@NonNull Date date, @NonNull StringBuffer toAppendTo, @NonNull FieldPosition pos) {
                    StringBuffer buffer = super.format(date, toAppendTo, pos);
                    // Works on the text the pattern produced, placing the colon before its last
                    // two characters.
                    return buffer.insert(buffer.length() - 2, ':');
                }
            };

            body.append("<cap:reqtime>").append(sdf.format(new Date())).append("</cap:reqtime>");

            if (!CommonUtil.isNullOrEmpty(capiRequestParam.getDeviceRegion()) && !capiRequestParam.getDeviceRegion().equals("")) {
                body.append("");
            }
        }

        body.append("</cap:communication>");

        body.append("<registration:user>");

        body.append("<registration:registration_type>2</registration:registration_type>");

        body.append("<registration:product>");

        {
            // Device ID falls back to "Unknown" so the element is always present, whereas the
            // serial number below is left out when absent.
            if (!CommonUtil.isNullOrEmpty(capiRequestParam.getModelId())) {
                body.append("<registration:device_id>").append(capiRequestParam.getModelId()).append("</registration:device_id>");
            } else {
                body.append("<registration:device_id>").append("Unknown").append("</registration:device_id>");
            }

            if (!CommonUtil.isNullOrEmpty(capiRequestParam.getSerialNo())) {
                body.append("<registration:serial_number>").append(capiRequestParam.getSerialNo()).append("</registration:serial_number>");
            }

            if (!CommonUtil.isNullOrEmpty("")) {
                body.append("<ijreg:configration>").append("LAN").append("</ijreg:configration>");
            }
            // device_region is sent only when the area is CEL.
            if (areaCode.equals(CAPIAreaCode.CEL)) {
                if (!CommonUtil.isNullOrEmpty(capiRequestParam.getDeviceRegion())) {
                    body.append("<ijreg:device_region>").append(capiRequestParam.getDeviceRegion()).append("</ijreg:device_region>");
                }
            }

            if (!CommonUtil.isNullOrEmpty(capiRequestParam.getServerStatus())) {
                body.append("<ijreg:server_status>").append(capiRequestParam.getServerStatus()).append("</ijreg:server_status>");
            }

            // Key material is looked up only when at least one printer ID is going to be
            // encrypted.
            if (!CommonUtil.isNullOrEmpty(capiRequestParam.getTmpPrinterId()) || !CommonUtil.isNullOrEmpty(capiRequestParam.getPrinterId())) {
                String strKeyBase = "";
                String strIvBase = "";

                // Each area has its own key base and IV base; JPN and any other value share the
                // default pair.
                switch (areaCode) {
                    case CEL:
                        strKeyBase = FxStrUtil.getString(FxStrUtil.StrType.StrTypeKeyBase_CEL);
                        strIvBase = FxStrUtil.getString(FxStrUtil.StrType.StrTypeIvBase_CEL);
                        break;
                    case USA:
                        strKeyBase = FxStrUtil.getString(FxStrUtil.StrType.StrTypeKeyBase_CUSA);
                        strIvBase = FxStrUtil.getString(FxStrUtil.StrType.StrTypeIvBase_CUSA);
                        break;
                    case JPN:
                    default:
                        strKeyBase = FxStrUtil.getString(FxStrUtil.StrType.StrTypeKeyBase_CMJ);
                        strIvBase = FxStrUtil.getString(FxStrUtil.StrType.StrTypeIvBase_CMJ);
                        break;
                }

                {
                    if (!CommonUtil.isNullOrEmpty(capiRequestParam.getTmpPrinterId())) {
                        // CAPICrypt.encrypt throws IllegalArgumentException on an empty base or a
                        // crypto failure, and nothing here catches it, so createBody fails with
                        // it. Fresh salt is drawn per call, so the same ID encrypts differently on
                        // every request.
                        String strTempPrinterID = CAPICrypt.encrypt(capiRequestParam.getTmpPrinterId(), strKeyBase, strIvBase);
                        body.append("<ijreg:temp_printerid>").append(strTempPrinterID).append("</ijreg:temp_printerid>");
                    }
                    if (!CommonUtil.isNullOrEmpty(capiRequestParam.getPrinterId())) {
                        String strSetPrinterID = CAPICrypt.encrypt(capiRequestParam.getPrinterId(), strKeyBase, strIvBase);
                        body.append("<ijreg:set_printerid>").append(strSetPrinterID).append("</ijreg:set_printerid>");
                    }
                }
            }

            if (requiresAdditionalDeviceInfo) {
                // A null cpcRegistrationStatus makes this switch throw NullPointerException, so it
                // must be non-null whenever requiresAdditionalDeviceInfo is true.
                switch (cpcRegistrationStatus) {
                    case REGISTERED:
                        body.append("");
                        break;
                    case NOT_REGISTERED:
                        body.append("");
                        break;
                    case UNKNOWN:
                        body.append("");
                        break;
                    default:
                        break;
                }

                String strServiceTypeCode = "";
                body.append(strServiceTypeCode);
            }
        }

        // Elements close in reverse order of opening: product, then user, then the root.
        body.append("</registration:product>");
        body.append("</registration:user>");
        body.append("</registration:req_0122>");

        return body.toString();
    }

    public String createBody(boolean requiresAdditionalDeviceInfo, EisHelper.CpcRegistrationStatus cpcRegistrationStatus) {
        String param = null;

        try {
            // The XML is URL-encoded as UTF-8 and sent as the value of a single form field named
            // message. This matches the form content type set in createHeader.
            param = "message=" + URLEncoder.encode(createBodyRaw(requiresAdditionalDeviceInfo, cpcRegistrationStatus), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Only an unsupported-encoding failure lands here, and the Java platform always
            // supports UTF-8; the method would then return null.
            EISLog.d(CommonUtil.exceptionToString(e));
        }

        return param;
    }

    /**
     * A new mutable map is returned on each call, so a caller may add headers without affecting
     * other requests.
     */
    public Map<String, String> createHeader() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Pragma", "no-cache");
        headers.put("Cache-Control", "no-cache");
        // The same agent string is written into cap:agent in the body.
        headers.put("User-Agent", capiRequestParam.getUserAgent());

        return headers;
    }
}
