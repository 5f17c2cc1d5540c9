package jp.co.fenrovex.oip.android.opal.mobileatp;

/**
 * Resource identifiers.
 */
public final class R {

    private R() {
        // not instantiable
    }

    public static final class string {
        public static final int app_name = 0x7f120098;

        private string() {
            // not instantiable
        }
    }

    public static final class drawable {
        public static final int ic_launcher = 0x7f08019a;

        private drawable() {
            // not instantiable
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f130009;
        public static final int AppTheme = 0x7f13000a;

        private style() {
            // not instantiable
        }
    }
}
