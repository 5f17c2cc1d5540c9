/*
 * Immutable pairing of the loader that asked for a remote UI and the URL to load into its WebView.
 */
package app.printer.ui;

public final class RemoteUiRequest
{
  public final RemoteUiLoader owner;
  public final String url;

  public RemoteUiRequest( RemoteUiLoader owner, String url )
  {
    this.owner = owner;
    this.url = url;
  }
}
