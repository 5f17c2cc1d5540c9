package helper;

/**
 * StringBuilderのユーティリティ
 */
public final class BuilderUtil {
    private BuilderUtil() {
    }

    /** 指定の文字列で始まるStringBuilderを返す */
    public static StringBuilder startWith(String text) {
        return new StringBuilder(text);
    }
}
