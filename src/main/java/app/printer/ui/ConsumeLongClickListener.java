/*
 * Long-click listener that consumes every long click and does nothing else.
 */
package app.printer.ui;

import android.view.View;

public final class ConsumeLongClickListener implements View.OnLongClickListener
{
  public final boolean onLongClick( View view )
  {
    return true;
  }
}
