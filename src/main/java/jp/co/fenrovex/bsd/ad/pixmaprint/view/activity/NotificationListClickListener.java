/*
 * Reacts to taps on rows of the notification list. The tapped entry is read from the list view's
 * adapter by position. A tap on a row's delete button asks for confirmation before removing the
 * notification by its timestamp and reloading the list. Any other tap opens the detail screen for
 * that entry.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;

import app.dialog.AlertDialogBuilder;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import app.printer.notify.NotificationHelper;

public final class NotificationListClickListener implements AdapterView.OnItemClickListener {
    @NonNull
    public final NotificationListActivity activity;

    public NotificationListClickListener(@NonNull NotificationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int viewId, long timestamp) {
        // The third argument of onItemClick is the row position, so getItem returns the entry at
        // that index.
        final NotificationListActivity.NotificationItem item =
                (NotificationListActivity.NotificationItem) activity.listView.getAdapter().getItem(viewId);
        // With no entry at that position there is nothing to delete or open, so the list is only
        // reloaded.
        if (item == null) {
            activity.loadNotifications();
            return;
        }

        // Dispatch is on the clicked view's id, so only the delete button takes the confirmation
        // path.
        switch (view.getId()) {
            case R.id.btn_delete_notification:
                new AlertDialogBuilder(activity).setTitle(null).setMessage(activity.getString(R.string.IDMS_046)).setPositiveButton(R.string.IDMC_034, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // The item is final so this listener can capture it; reloading afterwards
                        // drops the removed row.
                        NotificationHelper.removeByDate(activity, item.timestamp);
                        activity.loadNotifications();
                    }
                }).setNegativeButton(R.string.IDCM_005, new CancelClickListener()).create().show();
                break;
            default:
                Intent intent = new Intent();
                intent.setClass(activity, NotificationDetailActivity.class);
                intent.putExtra("notification_data_key", item.timestamp);
                activity.startActivity(intent);
                break;
        }
    }
}
