package app.eula

import androidx.core.splashscreen.SplashScreen

/**
 * Lets the splash screen go as soon as the first frame is ready.
 */
class SplashKeepCondition : SplashScreen.KeepOnScreenCondition {
    override fun shouldKeepOnScreen(): Boolean = false
}
