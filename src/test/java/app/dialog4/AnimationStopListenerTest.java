package app.dialog4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import app.viewmodel2.ChatbotSignals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimationStopListenerTest {

    @Test
    public void theButtonStopsTheAnimationAndPostsTheLastSignal() {
        AnimationDrawable animation = new AnimationDrawable();
        animation.addFrame(new ColorDrawable(), 100);
        animation.addFrame(new ColorDrawable(), 100);
        animation.start();
        ChatbotSignals signals = new ChatbotSignals();
        AtomicInteger fired = new AtomicInteger();
        signals.getSignal53().observeForever(v -> fired.incrementAndGet());
        signals.getSignal52().observeForever(v -> fired.addAndGet(100));

        DialogInterface dialog = new DialogInterface() {
            @Override public void cancel() { }
            @Override public void dismiss() { }
        };

        new AnimationStopListener(animation, signals).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(animation.isRunning());
        assertEquals(1, fired.get());
    }
}
