/*
 * LiveData observer whose type decides both how the held PrinterConnectActivity is cast and what
 * is done. Type 0 opens a URL string through IJCopyActivity's uriHandler. Type 1 handles a
 * CheckStateEvent on PrinterMainActivity. Any other type makes SearchPrinterActivity's presenter
 * call onSelectMode(-1). If the activity or the value does not match its type, a
 * ClassCastException is thrown.
 */
package app.ui.handlers;

import android.net.Uri;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.meta.CheckStateEvent;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJCopyActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterMainActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;

public final class ActionObserver implements Observer {
	public final int type;
	public final PrinterConnectActivity activity;

	public ActionObserver(final PrinterConnectActivity activity, final int type) {
		this.type = type;
		this.activity = activity;
	}

	@Override
	public void onChanged(final Object t) {
		switch (type) {
			case 0:
				final String url = (String) t;
				((IJCopyActivity) activity).uriHandler.open(Uri.parse(url));
				break;
			case 1:
				final CheckStateEvent event = (CheckStateEvent) t;
				final PrinterMainActivity mainActivity = (PrinterMainActivity) activity;
				// A new LiveData already holds the value of shouldPromptResolution(), so
				// PrinterErrorObserver type 0 receives that value once the activity is active.
				new MutableLiveData<>(mainActivity.viewModel.paperSettingService.shouldPromptResolution())
						.observe(mainActivity, new PrinterErrorObserver(mainActivity, 0));
				// Settings are acknowledged only when the event reports CHECKED. Other states
				// leave them unchanged.
				if (event.getState() == CheckStateEvent.CheckStateValue.CHECKED) {
					mainActivity.viewModel.paperSettingService.onSettingsAcknowledged();
				}
				break;
			default:
				final SearchPrinterActivity searchActivity = (SearchPrinterActivity) activity;
				searchActivity.presenter.onSelectMode(-1);
				break;
		}
	}
}
