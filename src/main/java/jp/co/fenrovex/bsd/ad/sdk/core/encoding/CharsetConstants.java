package jp.co.fenrovex.bsd.ad.sdk.core.encoding;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * 文字コードの定数.
 */
public final class CharsetConstants {

    /** プリンターとやり取りする文字列の文字コード. */
    public static final Charset CHARSET = StandardCharsets.UTF_8;

    private CharsetConstants() {
    }
}
