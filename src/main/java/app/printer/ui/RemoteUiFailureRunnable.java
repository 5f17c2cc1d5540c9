/*
 * Posted to the main thread when the reachability check fails; it hides the owning loader's ink
 * status area.
 */
package app.printer.ui;

public final class RemoteUiFailureRunnable implements Runnable
{
  public final RemoteUiRequest request;

  public RemoteUiFailureRunnable( RemoteUiRequest request )
  {
    this.request = request;
  }

  @Override
  public void run()
  {
    this.request.owner.callback.hideInkStatusArea();
  }
}
