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
public class CopiesTextWatcherTest {

    @Test
    public void okIsEnabledOnlyForOneToNinetyNineCopiesWithoutLeadingZero() {
        Button ok = new Button(RuntimeEnvironment.getApplication());
        CopiesTextWatcher watcher = new CopiesTextWatcher(ok);

        watcher.afterTextChanged(new SpannableStringBuilder("99"));
        assertTrue(ok.isEnabled());

        watcher.afterTextChanged(new SpannableStringBuilder("100"));
        assertFalse(ok.isEnabled());

        watcher.afterTextChanged(new SpannableStringBuilder("1"));
        assertTrue(ok.isEnabled());

        watcher.afterTextChanged(new SpannableStringBuilder("07"));
        assertFalse(ok.isEnabled());

        watcher.afterTextChanged(new SpannableStringBuilder(""));
        assertFalse(ok.isEnabled());
    }
}
