/*
 * Wraps a base64 body in a request XML document whose root element names the platform and carries
 * a checksum of the inner elements.
 */
package app.log.upload;

import app.presenter.SmartGettingStartMapper;

import coroutines.Base64Codec;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class RequestXmlBuilder {
    /**
     * platform must be 1 or 2 and date must be non-null. The inner elements hold the fixed version
     * 3104.0, 'A' plus the Android release, the date, the default locale's country, uuid in braces
     * and base64Body. SUM is computed from exactly that inner text.
     */
    public static String buildRequestXml(int platform, String base64Body, String uuid, String date) {
        if ((platform != 1 && platform != 2) || date == null) {
            throw new IllegalArgumentException();
        }
        String type = platform == 1 ? "VendorIJApplication" : "VendorIJ2Application";
        StringBuilder sb = new StringBuilder();
        sb.append("<Version>");
        sb.append("3104.0");
        sb.append("</Version><OSVersion>A");
        sb.append(Build.VERSION.RELEASE);
        sb.append("</OSVersion><Date>");
        sb.append(date);
        sb.append("</Date><Locale>");
        sb.append(Locale.getDefault().getCountry());
        androidx.compose.ui.graphics.colorspace.FourPartAppender.append(sb, "</Locale><ID>{", uuid, "}</ID><Encrypted C=\"R\">", base64Body);
        String body = sb.append("</Encrypted>").toString();
        byte[] bytes = Base64Codec.checksum(body);
        StringBuilder sb2 = androidx.appcompat.view.ThreePartBuilder.start("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><", type, " SUM=\"");
        SimpleDateFormat dateFormat = DateUtils.isoDateTimeFormat;
        // Upper-case hex form of the checksum, two digits per byte
        StringBuilder sb3 = new StringBuilder();
        for (byte b : bytes) {
            String hexString = Integer.toHexString(b & 255);
            // A byte below 16 gives one hex digit and gets a leading zero, so 10 becomes 0A. b &
            // 255 maps negative bytes to 128-255, so -1 becomes FF.
            if (hexString.length() == 1) {
                sb3.append('0');
                sb3.append(hexString);
            } else {
                sb3.append(hexString);
            }
        }
        sb2.append(sb3.toString().toUpperCase());
        sb2.append("\">");
        sb2.append(body);
        sb2.append("</");
        return SmartGettingStartMapper.appendTwo(sb2, type, ">");
    }
}
