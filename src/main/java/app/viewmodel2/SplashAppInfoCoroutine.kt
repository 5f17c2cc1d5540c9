/*
 * Waits for app info only when the network state is 0 or 4. It then posts null to showLiveData
 * whether or not it waited.
 */
package app.viewmodel2

import app.net.NetworkBinder
import app.tasks3.NetworkHelper

class SplashAppInfoCoroutine(private val viewModel: CloudAppInfoViewModel) {

    suspend fun run() {
        val context = NetworkHelper.appContext
        var connectionType = NetworkBinder.getState(null, context).state
        if (connectionType == 0 ||
            connectionType == 4
        ) {
            viewModel.awaitAppInfo()
        }
        viewModel.showLiveData.postValue(null)
    }
}
