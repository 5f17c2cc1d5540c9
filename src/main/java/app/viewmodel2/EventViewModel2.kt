/*
 * Exposes login and logout events as Void LiveData; each public property aliases its mutable
 * field.
 */
package app.viewmodel2

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class EventViewModel2: ViewModel(){
    val loginEventMutable = MutableLiveData<Void>()
    val loginEvent: MutableLiveData<Void> = loginEventMutable

    val logoutEventMutable = MutableLiveData<Void>()
    val logoutEvent: MutableLiveData<Void> = logoutEventMutable

}
