/*
 * Lets the user set the WebDAV port through a custom dialog with a single text field. A tap opens
 * the dialog, and WebdavDialogListener prefills the field from value and takes over the OK button.
 * OK accepts only whole numbers from 1024 to 65535. An invalid entry shows an alert instead, and
 * the input dialog stays open; dismissing the alert (WebdavPortAlertListener) puts focus back on
 * the port field. When the input dialog closes, the stored text is turned into a plain number
 * string after OK and then reported to the change listener.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import lifecycle.ActivityTracker;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEAlertDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDECustomDialog;
import dialoglistener.BaseDialogListener;

/**
 * WebDAV.
 */
public class CNDEWebdavPreference extends CNDECustomPreference {
    /** WebDAV dialog.*/
    public CNDECustomDialog webdavDialog = null;
    /** Dialog.*/
    public AlertDialog dialog = null;

    /**
     * Constructor.
     *
     * @param context      Context.
     * @param attrs        Attributes.
     * @param defStyleAttr Style attributes.
     */
    public CNDEWebdavPreference(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * This method is called when the preference is clicked.
     */
    @Override
    public void onClick() {
        FragmentManager gFM = ActivityTracker.INSTANCE.getFragmentManager();
        // The tag lookup stops a second port dialog from being added while one is already
        // attached.
        if (gFM != null && gFM.findFragmentByTag("SET003_TAG") == null) {
            this.webdavDialog = CNDECustomDialog.newInstanceById(new WebdavDialogListener(), R.string.gl_WebDAVPortSetting, 0, R.string.gl_Ok,
                    R.string.gl_Cancel, R.layout.set003_webdav_dialog, true);
            this.webdavDialog.addFragmentAllowingStateLoss(gFM, "SET003_TAG");
        }
        // The parent's click handling runs whether or not a dialog was opened.
        super.onClick();
    }

    /**
     * Listener of the WebDAV port number dialog.
     */
    public class WebdavDialogListener extends BaseDialogListener implements CNDECustomDialog.DialogListener {
        @Override
        public void onDialogShown(String tag, AlertDialog gDialog) {
            // The dialog is stored so that the OK handler, the delayed focus task and the alert
            // listener can reach the port field later.
            CNDEWebdavPreference.this.dialog = gDialog;

            final EditText webdav = gDialog.findViewById(R.id.set003_edit_webdav);
            webdav.setText(CNDEWebdavPreference.this.value);

            webdav.selectAll();
            Button ok = gDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // Taking over OK keeps the dialog open when validation fails; only the handler decides
            // whether to dismiss.
            ok.setOnClickListener(this.okClickListener);
            // Focus moves to the port field half a second after showing, on the main thread.
            new Handler(Looper.getMainLooper()).postDelayed(this.focusPortTask, 500L);
        }
        /**
         * Called when the dialog is closed.
         */

        @Override
        public void onDialogDismissed(String tag, int gResult) {
            // Only this dialog's tag is handled, and the value is normalized only when the result
            // is 1 (OK).
            if ("SET003_TAG".equals(tag)) {
                if (gResult == 1) {
                    // Parsing and formatting again removes leading zeros, for example "08080"
                    // becomes "8080". Text that cannot be parsed, or a null value, is left as it
                    // is.
                    try{
                        // To make the numerical value.
                        int port = Integer.valueOf(CNDEWebdavPreference.this.value);
                        // Convert to a string.
                        CNDEWebdavPreference.this.value = String.valueOf(port);
                    } catch(NumberFormatException e) {
                        //No Operation
                    }
                }
                // Called after Cancel as well, with the value left unchanged.
                CNDEWebdavPreference.this.callChangeListener(CNDEWebdavPreference.this.value);
            }
        }

        /**
         * Post delayed function. Focus port.
         */
        public final Runnable focusPortTask = new Runnable() {
            @Override
            public void run() {
                CNDEWebdavPreference.this.focusEditText(CNDEWebdavPreference.this.dialog, R.id.set003_edit_webdav);
            }
        };

        /**
         * Click listener function for the OK button.
         */
        public View.OnClickListener okClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Port.
                String port = null;
                // Dialog.
                AlertDialog dialog = CNDEWebdavPreference.this.dialog;
                if (dialog != null) {
                    // Port.
                    EditText webdav = dialog.findViewById(R.id.set003_edit_webdav);
                    // The port stays null if no dialog is stored, and validation then fails.
                    port = webdav.getText().toString();
                }

                // Check that the port number is within 1024 to 65535.
                boolean b = false;
                // Example: "8080" passes, while "80" and "70000" fail the range check. Empty or
                // non-numeric text throws NumberFormatException, so b stays false.
                try{
                    // To make the numerical value.
                    int val = Integer.valueOf(port);
                    if ( (1024 <= val) && (val <= 65535)) {
                        // OK.
                        b = true;
                    } else {
                        // NG.
                        b = false;
                    }
                } catch(NumberFormatException e) {
                    //No Operation
                }
                Boolean validNumber = b;
                // Range out of range.
                if (!validNumber) {
                    // Without a fragment manager, the handler returns with no alert and the input
                    // dialog stays open.
                    FragmentManager gFM = ActivityTracker.INSTANCE.getFragmentManager();
                    if (gFM == null) {
                        return;
                    }
                    // The alert is added only if one is not already showing, so repeated OK taps
                    // do not stack alerts.
                    Fragment pref = gFM.findFragmentByTag("SET003_ALERT001_TAG");
                    if (pref == null) {
                        // Invalid port number.
                        CNDEAlertDialog dialog2 = CNDEAlertDialog.newInstanceById(
                                new WebdavPortAlertListener(),
                                R.string.ms_IllegalPortNumber, R.string.gl_Ok, 0, true);
                        FragmentTransaction transaction = gFM.beginTransaction();
                        transaction.add(dialog2, "SET003_ALERT001_TAG");
                        transaction.commitAllowingStateLoss();
                    }
                    // Returning here leaves the input dialog open, so the user can correct the
                    // port.
                    return;
                }
                // Close the dialog (OK)
                CNDEWebdavPreference.this.webdavDialog.buttonResult = 1;
                // Dialog.
                Dialog dialog3 = CNDEWebdavPreference.this.webdavDialog.getDialog();
                if (dialog3 != null) {
                    dialog3.dismiss();
                }
                // The reference is cleared once the dialog closes, so a later tap creates a new
                // dialog.
                CNDEWebdavPreference.this.webdavDialog = null;
                // The raw text is stored here; onDialogDismissed normalizes it when the result is
                // OK.
                CNDEWebdavPreference.this.value = port;
            }
        };
    }
    /**
     * Listener of the WebDAV port number alert dialog.
     */
    public class WebdavPortAlertListener extends BaseDialogListener implements CNDEAlertDialog.DialogListener {
        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
        }

        /**
         * Closing the alert puts focus back on the still-open port field, so the user can type
         * again straight away.
         */
        @Override
        public void onDialogDismissed(String tag, int result) {
            /* Set the focus to the dialog. */
            CNDEWebdavPreference.this.focusEditText(CNDEWebdavPreference.this.dialog, R.id.set003_edit_webdav);
        }
    }

    /**
     * Constructor.
     *
     * @param context      Context.
     * @param attrs        Attributes.
     */
    public CNDEWebdavPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor.
     *
     * @param context      Context.
     */
    public CNDEWebdavPreference(Context context) {
        super(context);
    }
}
