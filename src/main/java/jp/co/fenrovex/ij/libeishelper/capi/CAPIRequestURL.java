/*
 * Builds the query URL for the redirect server from a CAPIRequestParam, in two forms, each with
 * its own base URL from FxStrUtil: create and createForCpc. Each appends the FNC and CHA
 * constants, the Android release, the RES region and the DEV model, encoding the values as UTF-8.
 * create also adds the library version, STS and serial number. Both return null if encoding fails.
 */
package jp.co.fenrovex.ij.libeishelper.capi;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.co.fenrovex.ij.libeishelper.tools.CommonUtil;
import jp.co.fenrovex.ij.libeishelper.tools.EISLog;
import jp.co.fenrovex.ij.libeishelper.tools.FxStrUtil;

class CAPIRequestURL {
    private CAPIRequestURL() {
    }

    private static final String CHA = "CPIS";
    private static final String CHA_CPC = "";

    private static final String FNC = "UREG_AUTO";

    private static final String URLPARAM_UNKNOWN = "Unknown";

    /**
     * Order of values: FNC, CHA, OS version, RES when a region exists, DEV, library version when
     * present, STS, serial number, then any caller-supplied redirect parameters.
     */
    public static String create(CAPIRequestParam param) {
        String uri = null;

        try {
            String strUrl = FxStrUtil.getString(FxStrUtil.StrType.StrTypeRedirectServerURL);

            String strOsVer = "" + Build.VERSION.RELEASE;

            {
                // The STS is always sent, even when it is empty.
                String strSTS = "" + param.getSts();

                StringBuilder sb = new StringBuilder();

                sb.append(strUrl);
                sb.append("");

                sb.append(URLEncoder.encode(FNC, "UTF-8"));
                sb.append("");

                sb.append(URLEncoder.encode(CHA, "UTF-8"));
                sb.append("");

                sb.append(URLEncoder.encode(strOsVer, "UTF-8"));

                // RES is left out entirely when there is no region, unlike DEV, which falls back
                // to Unknown.
                if (!CommonUtil.isNullOrEmpty(param.getDeviceRegion())) {
                    sb.append("&RES=").append(URLEncoder.encode(param.getDeviceRegion(), "UTF-8"));
                }

                if (!CommonUtil.isNullOrEmpty(param.getModelId())) {
                    sb.append("&DEV=").append(URLEncoder.encode(param.getModelId(), "UTF-8"));
                } else {
                    sb.append("&DEV=").append(URLEncoder.encode("Unknown", "UTF-8"));
                }


                if (!CommonUtil.isNullOrEmpty(param.getLibVersion())) {
                    sb.append("").append(URLEncoder.encode(param.getLibVersion(), "UTF-8"));
                }

                sb.append("").append(URLEncoder.encode(strSTS, "UTF-8"));

                if (!CommonUtil.isNullOrEmpty(param.getSerialNo())) {
                    // The serial number falls back to Unknown, so this value is always present.
                    sb.append("").append(URLEncoder.encode(param.getSerialNo(), "UTF-8"));
                } else {
                    sb.append("").append(URLEncoder.encode("Unknown", "UTF-8"));
                }


                if (!CommonUtil.isNullOrEmpty(param.getCPISRedirectParam())) {
                    // The redirect parameter string is appended without encoding, so it must
                    // already be a well-formed query fragment such as "a=1&b=2".
                    sb.append("&").append(param.getCPISRedirectParam());
                }

                uri = sb.toString();
            }

        } catch (UnsupportedEncodingException e) {
            EISLog.d(CommonUtil.exceptionToString(e));
        }
        return uri;
    }

    /**
     * Sends fewer values than create: no library version, STS or serial number.
     */
    public static String createForCpc(CAPIRequestParam param) {
        String uri = null;

        try {
            String strUrl = FxStrUtil.getString(FxStrUtil.StrType.StrTypeRedirectServerURLForCpc);

            String strOsVer = "" + Build.VERSION.RELEASE;

            {
                StringBuilder sb = new StringBuilder();

                sb.append(strUrl);
                sb.append("");

                sb.append(URLEncoder.encode(FNC, "UTF-8"));
                sb.append("");

                sb.append(URLEncoder.encode(CHA_CPC, "UTF-8"));
                sb.append("");

                sb.append(URLEncoder.encode(strOsVer, "UTF-8"));

                if (!CommonUtil.isNullOrEmpty(param.getDeviceRegion())) {
                    sb.append("&RES=").append(URLEncoder.encode(param.getDeviceRegion(), "UTF-8"));
                }

                // Here the caller's redirect parameters come before DEV, whereas create puts them
                // last.
                if (!CommonUtil.isNullOrEmpty(param.getCPISRedirectParam())) {
                    sb.append("&").append(param.getCPISRedirectParam());
                }

                if (!CommonUtil.isNullOrEmpty(param.getModelId())) {
                    sb.append("&DEV=").append(URLEncoder.encode(param.getModelId(), "UTF-8"));
                } else {
                    sb.append("&DEV=").append(URLEncoder.encode("Unknown", "UTF-8"));
                }

                uri = sb.toString();
            }

        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by the Java platform, so this path is not expected to run;
            // uri stays null.
            EISLog.d(CommonUtil.exceptionToString(e));
        }
        return uri;
    }
}
