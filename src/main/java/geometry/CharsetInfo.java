package geometry;

import java.nio.charset.Charset;

public final class CharsetInfo {
  /**
   * Both values are fixed when the class loads, and the name match ignores case.
   */
  public static final String defaultCharsetName = Charset.defaultCharset().name();
  public static final boolean isShiftJisOrEucJp =
      "SJIS".equalsIgnoreCase(defaultCharsetName) || "EUC_JP".equalsIgnoreCase(defaultCharsetName);
}
