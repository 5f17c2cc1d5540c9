package app.eula;

/**
 * Attribute resource IDs, kept in a fixed order.
 */
public final class ThemeAttributes {
    // 属性リソースIDの配列
    public static final int[] themeAttributeIds = {
            2130969030, 2130969563, 2130969564, 2130969565, 2130969566
    };
}
