/*
 * Shows a printer's remote UI in a WebView once the printer supports it and answers.
 * onConnectionResult first hides the WebView and the ink status area. Then, for a PrinterDevice
 * with WebView support and a stored self-signed certificate agreement, it starts a background
 * thread that calls openRemoteUi. openRemoteUi builds an https URL and runs ReachabilityCheckTask.
 * The task's result posts either LoadUrlRunnable or RemoteUiFailureRunnable to the main-looper
 * handler. The webView, controller and callback fields must be set before onConnectionResult is
 * called.
 */
package app.printer.ui;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.webkit.WebView;

import printer.Printer;
import app.printer.notify.CertAgreementPrefs;
import app.tasks3.NetworkHelper;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.PrinterStatusFetcher;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity;

public final class RemoteUiLoader
{
  /**
   * Shared main-looper handler through which the WebView and ink-area updates are posted.
   */
  public static final Handler mainHandler = new Handler( Looper.getMainLooper() );

  public WebView webView;
  public CertAgreementPrefs controller;
  public PrinterFunctionMenuActivity.InkStatusAreaHider callback;

  // Checks that the printer answers a status request before its remote UI is loaded.
  public static final class ReachabilityCheckTask extends AsyncTask
  {
    public PrinterDevice printer;
    public RemoteUiRequest request;

    public final Object doInBackground( Object[] args )
    {
      PrinterDevice device = this.printer;
      try
      {
        PrinterStatusFetcher.PrintStatusResult status = PrinterStatusFetcher.getPrintStatus( device.getIpAddress(), device.getProtocolGettingStatus(), false, false );
        // A zero status code or a zero print-status result counts as reachable, and any exception
        // counts as unreachable.
        if ( status.statusCode == 0 || status.printStatus.result == 0 )
        {
          return true;
        }
      }
      catch ( Exception e )
      {
      }
      return false;
    }

    public final void onPostExecute( Object result )
    {
      boolean reachable = (Boolean) result;
      RemoteUiRequest request = this.request;
      // Without a request there is nothing to load or report.
      if ( request == null )
      {
        return;
      }
      if ( reachable )
      {
        RemoteUiLoader.mainHandler.post( new LoadUrlRunnable( request ) );
      }
      else
      {
        RemoteUiLoader.mainHandler.post( new RemoteUiFailureRunnable( request ) );
      }
    }
  }

  public static void openRemoteUi( RemoteUiLoader loader, PrinterDevice printer )
  {
    // A null suffix stops here, before the reachability check starts.
    String urlSuffix = printer.getRemoteUiUrlParts( 8 );
    if ( urlSuffix == null )
    {
      return;
    }
    String url = "https://" + printer.getIpAddress() + "/" + urlSuffix;
    RemoteUiRequest request = new RemoteUiRequest( loader, url );
    ReachabilityCheckTask task = new ReachabilityCheckTask();
    task.printer = printer;
    task.request = request;
    task.execute( new Void[0] );
  }

  public final void onConnectionResult( Printer printer )
  {
    // The WebView and the ink area are hidden on every call, before any of the checks that may
    // return early.
    webView.setVisibility( View.GONE );
    mainHandler.post( new Runnable(){
      public final void run()
      {
        callback.hideInkStatusArea();
      }
    });
    if ( !( printer instanceof PrinterDevice ) )
    {
      return;
    }
    PrinterDevice device = (PrinterDevice) printer;
    if ( !device.getShowableWebviewSupport() )
    {
      return;
    }

    CertAgreementPrefs pref = controller;
    // Without the stored certificate agreement, the remote UI, which is served over https, is not
    // opened.
    if ( !pref.preferences.getBoolean( "keySelfSignedCertificateAgreement", false ) )
    {
      return;
    }

    new Thread( new Runnable()
    {
      @Override
      public void run()
      {
        // Priority 10 is the platform's background thread priority.
        Process.setThreadPriority( 10 );
        PrinterDevice dev = device;
        // For connection types other than 2, Wi-Fi is requested under the "resolve_ip_via_wifi"
        // tag around the call. If that request throws, the remote UI is not opened, and the
        // release happens only after openRemoteUi returns.
        if ( dev.getConnectionType() != 2 )
        {
          try
          {
            NetworkHelper.INSTANCE.requestWifi( "resolve_ip_via_wifi" );
          }
          catch ( Exception e )
          {
            return;
          }
          RemoteUiLoader.openRemoteUi( RemoteUiLoader.this, dev );
          NetworkHelper.INSTANCE.releaseWifi( "resolve_ip_via_wifi" );
        }
        else
        {
          RemoteUiLoader.openRemoteUi( RemoteUiLoader.this, dev );
        }
      }
    } ).start();
  }
}
