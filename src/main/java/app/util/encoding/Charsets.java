/*
 * Holds a shared UTF-8 Charset constant looked up once at class load.
 */
package app.util.encoding;

import java.nio.charset.Charset;

public final class Charsets {

    /**
     * UTF-8.
     */
    public static final Charset UTF_8 = Charset.forName("UTF-8");
}
