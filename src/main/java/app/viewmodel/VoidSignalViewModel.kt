/*
 * ViewModel with one LiveData for events without a payload; signal and signalLiveData are the same
 * object.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class VoidSignalViewModel : ViewModel() {
    val signalLiveData: MutableLiveData<Void?> = MutableLiveData()
    val signal: MutableLiveData<Void?> = signalLiveData
}
