package app.presenter;

import app.print.model.PrinterCommand;
import app.ui.FragmentEventListener;

import functional.Action2;
import functional.Consumer2;

/**
 * Each interface method casts target to its own type: StatusContext or
 * FragmentEventListener. A mismatch throws ClassCastException.
 */
public final class TargetActionHandler implements Action2, Consumer2 {
	public final Object target;

	public TargetActionHandler(Object target) {
		this.target = target;
	}

	/**
	 * Needs a StatusContext target; it sets the connector's status to GET_STATUS.
	 */
	@Override
	public void run() {
        ((StatusContext) target).printerConnector.status = PrinterCommand.GET_STATUS;
    }
	@Override
	public void accept(Object t) {
        ((FragmentEventListener) target).onEvent(t);
    }
}
