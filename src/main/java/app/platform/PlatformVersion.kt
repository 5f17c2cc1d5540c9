package app.platform

import android.os.Build

object PlatformVersion {
    /**
     * The Android SDK level that the program runs on.
     */
    object Detected {
        @JvmField
        val sdkInt: Int? = Build.VERSION.SDK_INT
    }
}
