/*
 * Navigation listener that sets the tab activity's toolbar title from each new destination, or
 * hides the toolbar where no title applies.
 */
package app.ui.handlers

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.BaseTabActivity

class TabDestinationListener(val activity: BaseTabActivity) : NavController.OnDestinationChangedListener {
    override fun onDestinationChanged(navController: NavController, navDestination: NavDestination, bundle: Bundle?) {
        val baseTabActivity = this.activity
        val id = navDestination.id
        // homeFragment maps to bn_home, printServiceFragment to bn_print and lifeFragment to
        // bn_settings; every other destination gets an empty string.
        val string = if (id != R.id.homeFragment) (if (id != R.id.printServiceFragment) (if (id != R.id.lifeFragment) "" else baseTabActivity.getString(R.string.bn_settings)) else baseTabActivity.getString(R.string.bn_print)) else baseTabActivity.getString(R.string.bn_home)
        // The toolbar is only shown for destinations that have a title
        if (string.length > 0) {
            baseTabActivity.binding.toolbar.setVisibility(0)
            baseTabActivity.binding.toolbar.setTitle(string)
        } else {
            // Visibility 8 is View.GONE, so the hidden toolbar also gives up its layout space.
            baseTabActivity.binding.toolbar.setVisibility(8)
        }
    }
}
