package app.qrcode;

import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 読み取ったQRコードの接続情報<br>
 * "キー:値" または "キー=値" の項目を ";" か改行で区切った文字列から作る
 */
public final class QrReadInfo
{
    /** 項目: 省略できる見出し、キー、値 */
    private static final Pattern ENTRY =
            Pattern.compile("^(?:\\w+:)??(S|P|ZIP|M|ssid|key|ip|mac)[:=](.*)$");

    /** 接続先 SSID */
    @Nullable public String ssid;

    /** 接続先のパスワード */
    @Nullable public String password;

    /** 検索するIPアドレス */
    @Nullable public String ipAddress;

    /** 検索するMACアドレス */
    @Nullable public String macAddress;

    /**
     * QRコードの文字列を解析する<br>
     *
     * @param text QRコードの文字列
     * @return 検索先(IPアドレスかMACアドレス)が読めなければ null
     */
    @Nullable
    public static QrReadInfo parse(@Nullable final String text)
    {
        if (text == null) {
            return null;
        }
        final QrReadInfo info = new QrReadInfo();
        for (String item : text.split("[;\\r\\n]+")) {
            // A leading section label such as "XXX:" in front of an entry is skipped; the value
            // keeps any ":" it holds (a MAC address).
            final Matcher m = ENTRY.matcher(item.trim());
            if (!m.matches()) {
                continue;
            }
            final String key = m.group(1);
            final String value = m.group(2);
            if ("S".equals(key) || "ssid".equals(key)) {
                info.ssid = value;
            } else if ("P".equals(key) || "key".equals(key)) {
                info.password = value;
            } else if ("ZIP".equals(key) || "ip".equals(key)) {
                info.ipAddress = value;
            } else if ("M".equals(key) || "mac".equals(key)) {
                info.macAddress = value;
            }
        }
        return ((info.ipAddress == null) && (info.macAddress == null)) ? null : info;
    }
}
