/*
 * Runnable that, for command 0, finds an ICPPrintingActivity's largest image by pixel area and
 * stores the resolution limit that the activity's logger gives for that size under
 * MaxImgResolution. For any other command it shows a no-connection message on a PrintController.
 */
package app.obratia;

import android.graphics.BitmapFactory;

import icp.ICPPrintingActivity;

import app.printpreview2.PrintController;
import app.printer.notify.PrinterSettings;
import app.exif.ImageData;
import app.exif.BitmapFiles;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public final class ResolutionTask implements Runnable {
	private final Object target;  // For case 0, ICPPrintingActivity; otherwise PrintController
	private final int action;  // 0: store the maximum image resolution, otherwise: show an error message

	public void run ( ) {
		switch ( action ) {
      case 0: {
          // Lowered to background priority because the bounds of every image are read from its
          // content URI.
          android.os.Process.setThreadPriority ( android.os.Process.THREAD_PRIORITY_BACKGROUND );
          ICPPrintingActivity activity = ( ICPPrintingActivity )target;
          // Find the largest image and store the resolution limit for its size
          int maxWidth = 0;
          int maxHeight = 0;
          for ( ImageData image : activity.getItems ( ) ) {
            int width = 0;
            BitmapFactory.Options options = BitmapFiles.readBounds ( activity.getSavedContentResolver ( ), image.uri );
            if ( options != null ) width = options.outWidth;
            int height = 0;
            // Bounds are read a second time for the height; if either read returns null, that
            // dimension stays 0 and the image's area is 0.
            options = BitmapFiles.readBounds ( activity.getSavedContentResolver ( ), image.uri );
            if ( options != null ) height = options.outHeight;
            // Compares areas: a 4000×3000 image (12,000,000 pixels) replaces a 3000×3000 one
            // (9,000,000).
            if ( maxWidth * maxHeight < width * height ) {
              maxHeight = height;
              maxWidth = width;
              }
            }
          String printQuality = activity.logger.getResolutionLimit ( maxWidth, maxHeight );
          // Stored only when a limit is returned, after passing it through sanitizeName.
          if ( printQuality != null ) activity.logger.store.replaceString ( "MaxImgResolution", PrinterSettings.sanitizeName ( printQuality ) );
          }
        break;
      default:  ( ( PrintController )target ).showMessage ( R.string.device_status_no_connection, true );
			}
		}
	public ResolutionTask ( Object who, int what ) {
		target = who;
		action = what;
		}
	}
