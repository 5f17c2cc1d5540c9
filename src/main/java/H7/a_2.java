package H7;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Charsets used for text and byte conversion.
 */
public final class a_2 {

    /** UTF-8 */
    public static final Charset a = StandardCharsets.UTF_8;

    private a_2() {
    }
}
