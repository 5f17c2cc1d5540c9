/*
 * Loads a RemoteUiRequest's URL into the WebView of its owning loader. RemoteUiLoader posts it to
 * the main thread after a reachability check succeeds.
 */
package app.printer.ui;

public final class LoadUrlRunnable implements Runnable
{
  public final RemoteUiRequest request;

  public LoadUrlRunnable( RemoteUiRequest request )
  {
    this.request = request;
  }

  @Override
  public void run()
  {
    RemoteUiRequest request = this.request;
    request.owner.webView.loadUrl( request.url );
  }
}
