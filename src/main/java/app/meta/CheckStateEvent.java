package app.meta;

import androidx.annotation.NonNull;

/**
 * Carries whether a dialog's check box was ticked when the dialog was confirmed.
 */
public final class CheckStateEvent {

	public enum CheckStateValue {
		CHECKED,
		UNCHECKED
	}

	private final CheckStateValue state;

	public CheckStateEvent(boolean checked) {
		this.state = checked ? CheckStateValue.CHECKED : CheckStateValue.UNCHECKED;
	}

	@NonNull
	public CheckStateValue getState() {
		return state;
	}
}
