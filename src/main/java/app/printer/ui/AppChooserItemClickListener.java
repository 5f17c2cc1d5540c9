/*
 * Handles a tap in the app chooser list by turning the tapped entry into an explicit intent on the
 * shared ShareHelper, then closing the chooser dialog. The tapped position indexes both targets
 * and targetActions, so those two lists must stay aligned entry for entry.
 */
package app.printer.ui;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import app.dialog3.DialogUtils;

public final class AppChooserItemClickListener implements AdapterView.OnItemClickListener
{
  public final ShareHelper chooser;

  public AppChooserItemClickListener( ShareHelper chooser )
  {
    this.chooser = chooser;
  }

  @Override
  public final void onItemClick( AdapterView<?> parent, View view, int position, long id )
  {
    ShareHelper chooser = this.chooser;
    List targets = chooser.targets;
    // The package is stored on the helper and is also used to build the component below.
    chooser.selectedPackage = ( (ResolveInfo) targets.get( position ) ).activityInfo.packageName;
    String activityName = ( (ResolveInfo) targets.get( position ) ).activityInfo.name;
    String action = (String) chooser.targetActions.get( position );
    Intent intent = new Intent( action );
    chooser.shareIntent = intent;
    intent.setClassName( chooser.selectedPackage, activityName );
    DialogUtils.dismissSafely( chooser.chooserDialog );
  }
}
