package formatter;

import androidx.annotation.Nullable;

/**
 * The address that a device sends WebDAV scans to, shown as "address:port".
 */
public final class DisplayNameFormatter {

    private DisplayNameFormatter() {
    }

    /**
     * 表示用ホスト名.
     *
     * @param address 端末のIPアドレス
     * @param port    ポート番号
     * @return 「アドレス:ポート」、アドレスがない場合は空文字
     */
    public static String formatName(@Nullable final String address, @Nullable final String port) {
        if (address == null || address.isEmpty()) {
            return "";
        }
        return (port == null || port.isEmpty()) ? address : address + ":" + port;
    }

    /**
     * 読み上げ用ホスト名: the parts are read one by one.
     *
     * @param address 端末のIPアドレス
     * @param port    ポート番号
     * @return 読み上げ用の文字列
     */
    public static String formatDescription(@Nullable final String address, @Nullable final String port) {
        return formatName(address, port).replace(".", " . ").replace(":", " : ");
    }
}
