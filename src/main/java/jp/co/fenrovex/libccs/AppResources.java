/*
 * Holds a single constant integer resource identifier for the app name string.
 */
package jp.co.fenrovex.libccs;

public final class AppResources {
    private AppResources() { }

    public static final class string {
        private string() { }

        public static final int app_name = 2131886232;
    } 
}
