/*
 * Holds one PlatformSupport, created on first access and shared by every caller.
 */
package app.support

import platform.PlatformSupport

object SharedInstanceHolder {
    val helper = PlatformSupport()
}
