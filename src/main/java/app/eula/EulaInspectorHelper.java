/*
 * Bundles small callbacks and helpers. It provides a splash-screen condition that never holds the
 * splash, and a Consumer2 that casts each value to Throwable and passes it to
 * InAppMessageStreamManager.onError. It also has two static helpers for an inspector property and
 * string joining.
 */
package app.eula;

import androidx.compose.ui.platform.InspectorInfo;
import androidx.compose.ui.platform.ValueElementSequence;
import androidx.core.splashscreen.SplashScreen;

import com.google.firebase.inappmessaging.internal.InAppMessageStreamManager;

import functional.Consumer2;

public final class EulaInspectorHelper implements SplashScreen.KeepOnScreenCondition, Consumer2 {
    @Override
    public boolean shouldKeepOnScreen() {
        return false;
    }

    /**
     * Stores value under name in elements, then returns info's property sequence rather than
     * elements itself.
     */
    public static ValueElementSequence addBooleanProperty(boolean value, ValueElementSequence elements, String name, InspectorInfo info) {
        elements.set(name, value);
        return info.getProperties();
    }

    public static String joinThree(String part1, String part2, String part3) {
        return part1 + part2 + part3;
    }

    @Override // Consumer2
    public void accept(Object arg) {
        // An argument that is not a Throwable fails the cast with ClassCastException before
        // onError is reached.
        InAppMessageStreamManager.onError((Throwable) arg);
    }
}
