/*
 * Records the JVM's default charset name when the class loads, and whether that name is Shift_JIS
 * or EUC-JP, compared without regard to case.
 */
package geometry;

import java.nio.charset.Charset;

public final class CharsetInfo {
  public static final String defaultCharsetName = Charset.defaultCharset().name();
  public static final boolean isShiftJisOrEucJp =
      "Shift_JIS".equalsIgnoreCase(defaultCharsetName) || "EUC-JP".equalsIgnoreCase(defaultCharsetName);
}
