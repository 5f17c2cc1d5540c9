/*
 * Supplies a splash-screen condition that always holds the splash, and a SplashValueSupplier whose
 * get always throws IllegalStateException. It also has a static five-part string concatenation.
 */
package app.eula;

import androidx.core.splashscreen.SplashScreen;

import app.splash.SplashValueSupplier;

public final class SplashConditionHelper implements SplashScreen.KeepOnScreenCondition, SplashValueSupplier {
    /**
     * スプラッシュ画面を保持するため、常に true を返す。
     */
    @Override
    public boolean shouldKeepOnScreen() {
        return true;
    }

    @Override // SplashValueSupplier
    public Object get() {
        throw new IllegalStateException();
    }

    /**
     * Returns the builder rather than a String, so callers can keep appending.
     */
    public static StringBuilder concatFive(String prefix, String part1, String part2, String part3, String part4) {
        return new StringBuilder(prefix).append(part1).append(part2).append(part3).append(part4);
    }
}
