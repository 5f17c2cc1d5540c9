package cpb.jp.co.canon.oip.android.cms.ui.fragment.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDECustomDialog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

@RunWith(RobolectricTestRunner.class)
public class CNDEWebdavPreferenceTest {

    @Test
    public void onlyAPortFrom1024To65535IsTakenAndItIsNormalisedOnClose() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CNDEWebdavPreference preference = new CNDEWebdavPreference(activity);
        preference.value = "8080";
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(R.layout.set003_webdav_dialog).create();
        dialog.show();
        preference.dialog = dialog;
        CNDEWebdavPreference.WebdavDialogListener listener = preference.new WebdavDialogListener();
        preference.webdavDialog = CNDECustomDialog.newInstanceById(listener, 0, 0, 0, 0, 0, true);
        EditText port = dialog.findViewById(R.id.set003_edit_webdav);

        // 80 is below the range: the dialog stays and the value is kept.
        port.setText("80");
        listener.okClickListener.onClick(null);
        assertNotNull(preference.webdavDialog);
        assertEquals("8080", preference.value);

        // 65536 is above it.
        port.setText("65536");
        listener.okClickListener.onClick(null);
        assertNotNull(preference.webdavDialog);

        // 09100 lies in the range: it is taken as typed and closes the dialog with OK ...
        CNDECustomDialog shown = preference.webdavDialog;
        port.setText("09100");
        listener.okClickListener.onClick(null);
        assertNull(preference.webdavDialog);
        assertEquals(1, shown.buttonResult);
        assertEquals("09100", preference.value);

        // ... and closing with OK stores it without the leading zero.
        listener.onDialogDismissed("SET003_TAG", 1);
        assertEquals("9100", preference.value);
    }
}
