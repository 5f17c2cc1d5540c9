/*
 * Holds one Void MutableLiveData, exposed as two JvmField fields sharing one instance.
 */
package app.viewmodel2

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class VoidLiveDataViewModel : ViewModel() {
    @kotlin.jvm.JvmField
    val voidLiveData = MutableLiveData<Void>()

    @kotlin.jvm.JvmField
    val voidLiveDataRef = voidLiveData
}
