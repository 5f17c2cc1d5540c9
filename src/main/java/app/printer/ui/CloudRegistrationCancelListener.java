/*
 * Cancel button handler for the cloud registration dialog: it logs a "no" tap to analytics, then
 * dismisses the dialog.
 */
package app.printer.ui;

import android.content.DialogInterface;

import app.analytics.AnalyticsLogger;

public final class CloudRegistrationCancelListener implements DialogInterface.OnClickListener
{
  public final void onClick( DialogInterface dialog, int i )
  {
    AnalyticsLogger.logDialogButtonTap( "CloudRegistration", "no" );
    dialog.dismiss();
  }
}
