package settings;

/** The render resolutions the print settings offer (150, 300 and 600 dpi). */
public final class DpiOptions {
    public static final int[] SUPPORTED_DPI = {150, 300, 600};

    private DpiOptions() {
    }
}
