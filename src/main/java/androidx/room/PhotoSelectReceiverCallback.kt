/*
 * Handles two events by kind: kind 1 registers a NotificationReceiver on a PhotoSelectActivity,
 * and any other kind moves a SelectFragment's printer pager to the repository's selected index and
 * refreshes its adapter.
 */
package androidx.room

import android.os.Build
import com.google.android.gms.internal.measurement.CompanionAppInstallCallback
import app.webarchive.NotificationReceiver
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PhotoSelectActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

// Runs one of several merged callback bodies, picked by kind.
class PhotoSelectReceiverCallback(val target: Any?, val kind: Int) : (Any?) -> Any? {
    @Override
    override fun invoke(value: Any?): Any? {
        // Kind 1 registers the receiver, and any other value resyncs the printer pager.
        when(this.kind) {
            1 -> {
                val v = value as Void?
                val i = PhotoSelectActivity.DEFAULT_INDEX
                val activity = this.target as PhotoSelectActivity
                // The null check means registration happens at most once per activity instance,
                // and the receiver is stored on the activity before it is registered.
                if (activity.notificationReceiver == null) {
                    val receiver = NotificationReceiver(CompanionAppInstallCallback())
                    activity.notificationReceiver = receiver
                    // 4 is the receiver-not-exported flag, required from API 33 on.
                    if (Build.VERSION.SDK_INT >= 33) {
                        activity.registerReceiver(receiver, NotificationReceiver.intentFilter(), 4)
                    } else {
                        activity.registerReceiver(receiver, NotificationReceiver.intentFilter())
                    }
                }
                return Unit
            }
            else -> {
                // The list cast throws ClassCastException for a non-list argument, and binding!!
                // throws if the fragment's binding is null.
                val list = value as List<*>
                val fragment = target as SelectFragment
                val binding = fragment.binding!!
                // The page is set before notifyDataSetChanged, so the adapter refresh runs with
                // the pager already on the selected index.
                binding.includedLayout.viewPager.setCurrentItem(fragment.mainActivity.printerRepository.getSelectedIndex())
                val adapter = fragment.mPrinterRegionViewPagerAdapter
                adapter.notifyDataSetChanged()
                return Unit
            }
        }
    }
}
