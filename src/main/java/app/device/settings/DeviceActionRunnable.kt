/*
 * Dispatches on kind to one of three actions built from first and second. Kind 0 starts the
 * sales-service contract status use case in the fragment's view lifecycle scope and observes its
 * LiveData with a DeviceReadyObserver; kind 1 passes both values to ConstraintTracker.a, and every
 * other kind passes them to FragmentStrictMode.b.
 */
package app.device.settings

import androidx.fragment.app.strictmode.FragmentStrictMode
import androidx.fragment.app.strictmode.Violation
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.work.impl.constraints.trackers.ConstraintTracker
import app.salescontract.model.SetArsContractStatusContinuation
import app.salescontract.model.SetSalesServiceContractStatusUseCase
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity
import jp.co.fenrovex.android.cnml.device.CNMLDevice
import kotlinx.coroutines.launch

class DeviceActionRunnable(val kind: Int, val first: Any, val second: Any?) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val fragment = first as LoadingStateBinding
                val useCase =
                    SetSalesServiceContractStatusUseCase((fragment.requireActivity() as MainActivity).printerManagerService)
                val viewLifecycleOwner = fragment.viewLifecycleOwner
                val data = MutableLiveData<Any>()
                // The launch and the observer share viewLifecycleOwner, so both stop when the
                // fragment's view is destroyed; second must be a CNMLDevice here.
                viewLifecycleOwner.lifecycleScope.launch(
                    block = SetArsContractStatusContinuation(useCase, data, null)
                )
                data.observe(viewLifecycleOwner, DeviceReadyObserver(fragment, second as CNMLDevice))
            }
            1 -> {
                ConstraintTracker.a(first as MutableList<Any?>, second as ConstraintTracker<Any?>)
            }
            else -> {
                FragmentStrictMode.b(first as FragmentStrictMode.Policy, second as Violation)
            }
        }
    }
}
