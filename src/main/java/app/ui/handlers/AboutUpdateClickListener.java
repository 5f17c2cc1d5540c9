/*
 * Starts loading the about text in the background. It raises the activity's cloudEulaPending flag,
 * shows the loading message and starts an AboutTextLoader thread that gets a Handler on the main
 * looper.
 */
package app.ui.handlers;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.widget.AlertDialogHelper;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AboutActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AboutTextLoader;

/**
 * 処理中でなければ進捗ダイアログを表示し、別スレッドで読み込みを開始するリスナー。
 */
public final class AboutUpdateClickListener implements View.OnClickListener {
	public final AboutActivity activity;

	public AboutUpdateClickListener(final AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		// While the flag stays true, further clicks do nothing, so only one load runs at a time.
		if (!activity.cloudEulaPending) {
			activity.cloudEulaPending = true;

			// The helper is created on first use and reused on later clicks.
			if (activity.alertDialogHelper == null) {
				activity.alertDialogHelper = new AlertDialogHelper(activity);
			}
			activity.alertDialogHelper.setMessage(activity.getString(R.string.loading));
			activity.alertDialogHelper.show();

			// The Handler is bound to the main looper, so work posted through it runs on the UI
			// thread.
			final Handler handler = new Handler(Looper.getMainLooper());
			new Thread(new AboutTextLoader(activity, handler)).start();
		}
	}
}
