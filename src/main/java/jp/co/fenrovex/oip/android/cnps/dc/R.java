package jp.co.fenrovex.oip.android.cnps.dc;

/**
 * Definition of resource
 */
public final class R {
    // Prevent instantiation of this class
    private R() {
        // Nothing to do creating
    }

    /**
     * Definition of drawable
     */
    public static final class drawable {
        // Does nothing
        private drawable() {
            // Nothing to do creating
        }

        /** Icon of this project */
        public static final int ic_launcher = 0x7f08019a;

    }

    /**
     * Definition of string
     */
    public static final class string {
        // Does nothing
        private string() {
            // Nothing to do creating
        }

        /** App name of this project */
        public static final int app_name = 0x7f120098;

    }

    /**
     * Definition of style
     */
    public static final class style {
        // Prevent instantiation of this class
        private style() {
            // Nothing to do creating
        }

        /** Base theme of this project */
        public static final int AppBaseTheme = 0x7f130009;

        /** Theme of this project */
        public static final int AppTheme = 0x7f13000a;

    }
}
