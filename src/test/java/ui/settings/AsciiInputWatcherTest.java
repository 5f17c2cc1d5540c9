package ui.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.SpannableStringBuilder;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsciiInputWatcherTest {

    @Test
    public void okIsEnabledOnlyForEmptyOrPrintableAsciiText() {
        Button ok = new Button(RuntimeEnvironment.getApplication());
        AsciiInputWatcher watcher = new AsciiInputWatcher(ok);

        watcher.afterTextChanged(new SpannableStringBuilder("Job 01 ~!"));
        assertTrue(ok.isEnabled());

        watcher.afterTextChanged(new SpannableStringBuilder("Job\u00e901"));
        assertFalse(ok.isEnabled());

        watcher.afterTextChanged(new SpannableStringBuilder("line\tbreak"));
        assertFalse(ok.isEnabled());

        watcher.afterTextChanged(new SpannableStringBuilder(""));
        assertTrue(ok.isEnabled());
    }
}
