package app.presenter;

import android.view.MenuItem;

import androidx.compose.ui.graphics.colorspace.DoubleFunction;
import androidx.compose.ui.graphics.colorspace.Rgb;
import androidx.compose.ui.graphics.colorspace.TransferParameters;
import androidx.navigation.NavController;
import androidx.navigation.ui.NavigationUI;

import app.navigation.NavigationHost;
import app.print.model.PrinterCommand;
import app.ui.FragmentEventListener;

import functional.Action2;
import functional.Consumer2;

/**
 * Each interface method casts target to its own type: NavController, StatusContext,
 * FragmentEventListener or TransferParameters. A mismatch throws ClassCastException.
 */
public final class TargetActionHandler implements Action2, DoubleFunction, NavigationHost.ItemSelectedListener, Consumer2 {
	public final Object target;

	public TargetActionHandler(Object target) {
		this.target = target;
	}

	@Override
	public boolean onItemSelected(MenuItem t) {
        return NavigationUI.onNavDestinationSelected(t, (NavController) target);
    }
	/**
	 * Needs a StatusContext target; it sets the connector's status to GET_STATUS.
	 */
	@Override
	public void run() {
        ((StatusContext) target).printerStore.status = PrinterCommand.GET_STATUS;
    }
	@Override
	public void accept(Object t) {
        ((FragmentEventListener) target).onEvent(t);
    }
	@Override
	public double invoke(double value) {
        return Rgb.Companion.d((TransferParameters) target, value);
    }
}
