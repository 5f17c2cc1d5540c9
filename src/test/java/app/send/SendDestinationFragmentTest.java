package app.send;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SendDestinationFragmentTest {

    private static String addresses(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "" : ",").append("user").append(i).append("@example.com");
        }
        return sb.toString();
    }

    @Test
    public void anEditThatTakesToAndCcOverOneHundredAddressesIsUndone() {
        Context context = RuntimeEnvironment.getApplication();
        SendDestinationFragment fragment = new SendDestinationFragment();
        fragment.toAddressField = new EditText(context);
        fragment.ccAddressField = new EditText(context);
        fragment.toAddressField.setText(addresses(60));

        // The Cc field before the edit, then one more address: 60 + 41 is over the limit, and the
        // edit is replaced by the text from before it.
        fragment.previousText = addresses(40);
        fragment.ccAddressField.setText(addresses(41));
        Editable edited = new SpannableStringBuilder(addresses(41));
        fragment.afterTextChanged(edited);

        assertEquals(addresses(40), edited.toString());
    }
}
