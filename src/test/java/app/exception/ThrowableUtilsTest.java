package app.exception;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import io.reactivex.exceptions.CompositeException;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class ThrowableUtilsTest {

    @Test
    public void laterErrorsAreMergedAndASealedHolderRejectsMore() {
        AtomicReference<Throwable> holder = new AtomicReference<>();
        IllegalStateException first = new IllegalStateException("first");

        assertTrue(ThrowableUtils.addThrowable(holder, first));
        assertSame(first, holder.get());
        assertTrue(ThrowableUtils.addThrowable(holder, new IllegalArgumentException("second")));
        assertTrue(holder.get() instanceof CompositeException);
        assertSame(first, ((CompositeException) holder.get()).getExceptions().get(0));

        Throwable taken = ThrowableUtils.takeThrowable(holder);
        assertTrue(taken instanceof CompositeException);
        assertFalse(ThrowableUtils.addThrowable(holder, new RuntimeException("late")));
        assertSame(ThrowableUtils.NO_FURTHER_EXCEPTIONS, ThrowableUtils.takeThrowable(holder));
    }
}
