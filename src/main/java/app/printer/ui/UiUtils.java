/*
 * Small shared UI helpers: unit conversion, the grid column count, filling a standard list-item
 * row, and toasts and snackbars. Toasts and snackbars are posted to the main looper, so callers on
 * any thread may use them.
 */
package app.printer.ui;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.printer.select2.SnackbarRunnable;
import arc.network.ArcSystemUtils;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;

public final class UiUtils
{
  public static int dpToPx( int dp, Context context )
  {
    float density = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before truncation rounds positive values to the nearest pixel. For example, 10 dp
    // at density 2.625 gives 26.75, stored as 26.
    return (int) (dp * density + 0.5);
  }

  public static int getGridColumns( @NonNull PrinterConnectActivity activity )
  {
    Context appContext = MyApplication.getAppContext();
    // ARC devices on API 28 get 2 columns whatever the activity's resources say, and a null
    // activity also falls back to 2.
    if ( ArcSystemUtils.hasArcFeature( appContext ) && Build.VERSION.SDK_INT == 28 )
    {
      return 2;
    }
    if ( activity == null )
    {
      return 2;
    }
    // Configurations with useSixTileLayout set use 4 columns.
    return activity.getResources().getBoolean( R.bool.useSixTileLayout ) ? 4 : 2;
  }

  public static void setupItemLayout( LinearLayout itemLayout,
      int leftIconRes,
      int rightIconRes,
      int textRes,
      View.OnClickListener listener )
  {
    if ( itemLayout == null )
    {
      return;
    }
    // A negative resource ID hides an icon. Views missing from the layout are skipped, and the
    // click listener is set in either case.
    ImageView leftIcon = itemLayout.findViewById( R.id.icon_left );
    if ( leftIcon != null )
    {
      if ( leftIconRes < 0 )
      {
        leftIcon.setVisibility( View.GONE );
      }
      else
      {
        leftIcon.setVisibility( View.VISIBLE );
        leftIcon.setImageResource( leftIconRes );
      }
    }
    ImageView rightIcon = itemLayout.findViewById( R.id.icon_right );
    if ( rightIcon != null )
    {
      if ( rightIconRes < 0 )
      {
        rightIcon.setVisibility( View.GONE );
      }
      else
      {
        rightIcon.setVisibility( View.VISIBLE );
        rightIcon.setImageResource( rightIconRes );
      }
    }
    TextView textView = itemLayout.findViewById( R.id.text );
    if ( textView != null )
    {
      textView.setText( textRes );
    }
    itemLayout.setOnClickListener( listener );
  }

  public static void showToast( final Context context, final String message )
  {
    // Posting to the main looper lets background threads call this. The toast appears at the top,
    // offset 50 pixels down.
    Handler mainHandler = new Handler( Looper.getMainLooper() );
    mainHandler.post( new Runnable()
    {
      @Override
      public void run()
      {
        Toast toast = Toast.makeText( context, message, Toast.LENGTH_LONG );
        toast.setGravity( Gravity.TOP, 0, 50 );
        toast.show();
      }
    } );
  }

  public static void postSnackbar( @NonNull View view, @NonNull String message )
  {
    Handler mainHandler = new Handler( Looper.getMainLooper() );
    // Posted the same way as showToast, so the snackbar is created on the main thread.
    mainHandler.post( new SnackbarRunnable( 1, view, message ) );
  }
}
