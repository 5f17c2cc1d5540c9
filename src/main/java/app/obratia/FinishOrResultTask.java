/*
 * Runnable whose work depends on the int given to the constructor: 0 finishes an
 * ICPPrintingActivity, and any other value makes a DialogFragment2 show an info dialog when
 * isResultValid is true or a failure dialog otherwise. The owner must be of the matching type, or
 * run throws ClassCastException.
 */
package app.obratia;

import icp.ICPPrintingActivity;
import app.qrcode.DialogFragment2;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public final class FinishOrResultTask implements Runnable {
	private final Object target;  // For case 0, it's an ICPPrintingActivity; otherwise a DialogFragment2
	private final int action;    // 0: finish, otherwise: show the QR read result
	public void run ( ) {
		switch ( action ) {
			case 0: ( ( ICPPrintingActivity ) target ).finish ( ); break;
			default: {
				DialogFragment2 dialog = ( DialogFragment2 )target;
				if ( dialog.isResultValid ( ) ) dialog.showInfoDialog ( R.string.finish_or_result_task_text, R.string.cancel, "QR_READ_RESULT_INFO_GETTING_TAG", true );
				else dialog.showFailedDialog ( R.string.device_status_no_connection, "QR_READ_RESULT_FAILED_TAG" );
			  }
			}
		}
	public FinishOrResultTask ( Object owner, int command ) {
		action = command;
		target = owner;
		}
	}
