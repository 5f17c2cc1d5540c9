/*
 * Holds two untyped LiveData slots that any observer can read and any caller can set.
 */
package app.viewmodel2

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class StateViewModel2 : ViewModel() {
    val primaryLiveData = MutableLiveData<Any?>()
    val secondaryLiveData = MutableLiveData<Any?>()
}
