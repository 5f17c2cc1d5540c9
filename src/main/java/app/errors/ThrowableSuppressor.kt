/*
 * Attaches one throwable to another as suppressed. The Android SDK level is read once by
 * reflection, and the inherited path is used only below level 19.
 */
package app.errors

open class ThrowableSuppressor : app.support.ThrowableSuppressor() {

    object AndroidVersion {
        @JvmField
        val sdkInt: Int?

        init {
            val version = try {
                Class.forName("android.os.Build\$VERSION")
                    .getField("SDK_INT")
                    .get(null)
            } catch (e: Throwable) {
                null
            }

            // A failed lookup or a non-positive value leaves sdkInt null. A null level selects
            // Throwable.addSuppressed.
            sdkInt = if (version is Int && version > 0) version else null
        }
    }

    final override fun addSuppressed(cause: Throwable, exception: Throwable) {
        val sdkInt = AndroidVersion.sdkInt
        if (sdkInt != null && sdkInt < 19) {
            super.addSuppressed(cause, exception)
        } else {
            cause.addSuppressed(exception)
        }
    }
}
